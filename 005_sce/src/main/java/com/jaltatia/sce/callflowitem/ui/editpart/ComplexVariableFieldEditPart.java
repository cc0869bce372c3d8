/*
 * Tree edit part for one field of a complex variable. The sheet offers the field's name and value
 * as text entries, and edits are checked before they are stored. A new field receives a generated
 * name when it enters the tree. getText shows the bare field name.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ComplexVariable;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ComplexVariableFieldEditPart extends FlowItemTreeEditPart {
    
    /**
     * Prefix passed to getUniqueItemName for fields that arrive without a name.
     */
    private static final String DEFAULT_NAME_PREFIX = "newvarfield";
    
    /**
     * Constructor
     */
    public ComplexVariableFieldEditPart(Object model) {
        super(model);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected String getImagePath() {
        return "variablefield.gif";
    }

    public boolean supportsBreakPoints() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(List)
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        
        // name property
        PropertyDescriptor pd = new TextPropertyDescriptor("Name", "Name");
        pd.setAlwaysIncompatible(true);
        pd.setDescription("Complex Variable Field Name");
        propertyDescriptors.add(pd);
        
        // value property
        pd = new TextPropertyDescriptor("value", "Value");        
        pd.setAlwaysIncompatible(true);
        pd.setDescription("Complex Variable Field Value");
        propertyDescriptors.add(pd);
        
    }
    
    protected Object getItemPropertyValue(String propId) {
        IFlowItem model = (IFlowItem) getModel();
        // The name and the value are both plain strings, so the raw property is returned
        // unchanged.
        return model.getProperty(propId);
    }

    protected void setItemPropertyValue(String id, Object value) {
        String strValue = (String) value;

        // Only the Name property goes through the resource-name validator; on failure the message
        // is shown and nothing is stored.
        if (id.equals("Name")) {
            StringBuffer msg = new StringBuffer();
            if (!LanguageAndNaming.isValidCoreResourceName(strValue, msg)) {
                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal Name", msg.toString());
                return;
            }
        }
        
        
        // The parent must be a ComplexVariable; if it already has a field whose name equals the
        // new value, an error dialog is shown and the property stays unchanged.
        ComplexVariable complexVariable = (ComplexVariable) ((IFlowItem) getModel()).getParent();
        if (complexVariable.fieldExists(strValue) == true) {
            MessageDialog.openError(getViewer().getControl().getShell(), "Illegal Name", "Field named '" + strValue + "' already exists");
            return;
        }
        
        
        
        IFlowItem model = (IFlowItem) getModel();
        // Reached only after both checks have passed.
        model.setProperty(id, (String) value);
    }
    
    public String getText() {
        IFlowItem model = (IFlowItem) getModel();
        return model.getProperty("Name");
    }
        
    public void addNotify() {
        super.addNotify();
        // Auto set default property value for this creation tool
        IFlowItem flowItem = this.getFlowItem();
        // Only an empty name is replaced with a unique one built from the prefix, followed by a
        // visual refresh so the tree label shows it.
        if (flowItem.getProperty("Name").length() == 0) {
            String uniqueName = getUniqueItemName(DEFAULT_NAME_PREFIX);
            flowItem.setProperty("Name", uniqueName);
            this.refreshVisuals();
        }
    }
    
    
}
