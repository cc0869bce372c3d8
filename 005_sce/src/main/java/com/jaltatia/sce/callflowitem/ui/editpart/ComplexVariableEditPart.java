/*
 * Tree edit part for a complex variable held in a local-variables container. The sheet offers only
 * the variable's name. Each edit is checked for a legal resource name and for a duplicate among
 * the sibling variables. A new item receives a generated name when it is added to the tree.
 * getText returns the bare name, which is also the value the LocalReference adapter carries.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.LocalVariables;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.LocalReference;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ComplexVariableEditPart extends FlowItemTreeEditPart {
    
    /**
     * Prefix passed to getUniqueItemName when a new variable has no name yet.
     */
    private static final String DEFAULT_NAME_PREFIX = "newvar";
    
    /**
     * Constructor
     */
    public ComplexVariableEditPart(Object model) {
        super(model);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
     */
    protected String getImagePath() {
        return "complexvariable.gif";
    }

    public boolean supportsBreakPoints() {
        // Breakpoints are not offered on this item.
        return false;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#addPropertyDescriptors(List)
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
        
        // name property
        PropertyDescriptor pd = new TextPropertyDescriptor("Name", "Name");
        pd.setAlwaysIncompatible(true);
        pd.setDescription("Complex Variable Name");
        propertyDescriptors.add(pd);
    }
    
    protected Object getItemPropertyValue(String propId) {
        IFlowItem model = (IFlowItem) getModel();
        // Every property id reads back as its raw string, with no index conversion, which matches
        // the text descriptor.
        String value = model.getProperty(propId);
        return value;
    }

    protected void setItemPropertyValue(String id, Object value) {
        String strValue = (String) value;

        // An illegal name shows the validator's message in an error dialog and leaves the model
        // unchanged.
        if (id.equals("Name")) {
            StringBuffer msg = new StringBuffer();
            if (!LanguageAndNaming.isValidCoreResourceName(strValue, msg)) {
                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal Name", msg.toString());
                return;
            }
        }
        
        
        // The parent is cast to LocalVariables, so this part expects to sit directly under a
        // local-variables item; a value already used as a variable name is rejected with an error
        // dialog as well.
        LocalVariables localVariables = (LocalVariables) ((IFlowItem) getModel()).getParent();
        if (localVariables.variableExists(strValue) == true) {
            MessageDialog.openError(getViewer().getControl().getShell(), "Illegal Name", "Variable named '" + strValue + "' already exists");
            return;
        }
        
        
        
        IFlowItem model = (IFlowItem) getModel();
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
        // Runs after the superclass has hooked the part in; only an empty name is replaced, so
        // items that already have a name keep it, and refreshVisuals updates the label to show the
        // generated name.
        if (flowItem.getProperty("Name").length() == 0) {
            String uniqueName = getUniqueItemName(DEFAULT_NAME_PREFIX);
            flowItem.setProperty("Name", uniqueName);
            this.refreshVisuals();
        }
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#getAdapter
     */
    public Object getAdapter(Class key) {
        if (key.equals(LocalReference.class)) {
            // The reference is built on each call from the current name and is tagged with the
            // localvariableid kind.
            return new LocalReference(getText(), "localvariableid");
        }

        return super.getAdapter(key);
    }
    
    
}
