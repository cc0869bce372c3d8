/*
 * Presents a CTI disconnect flow item, whose only editable property chooses the variable holding
 * the call info of the call to end. The choices are the project variables that have a callid
 * field. addPropertyDescriptors stores their label provider, which the getter and setter then use
 * to convert between the stored name and the combo index, so descriptors must be built first.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CTIDisconnect;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The EditPart for the Disconnect CTI FlowItem
 */
public class CTIDisconnectEditPart extends CTIEditPart {

    /**
     * Variable label provider
     */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;
        
	/**
	 * Default constructor
	 */
	public CTIDisconnectEditPart() {
	    super();
	}
	
	/**
	 * Typical constructor
	 * @param model this edit part's model object
	 */
	public CTIDisconnectEditPart(Object model) {
		super(model);
	}
	
    /**
     * {@inheritDoc}
     * Return the path to the image used to represent this item
     */
	protected String getImagePath() {
	    return "CTIdisconnect.gif";
	}

    /**
     * {@inheritDoc}
     * Add property descriptors for this item
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
	    
		PropertyDescriptor descriptor = null;        
		// With no qualifying variables, the array is empty and the combo offers nothing to pick.
		String[] ctiVariables = getProjectCTIVariables();
        variableLabelProvider = new ComboBoxPropertySourceLabelProvider(
                "", ctiVariables);
       
        {
            String propDisplay = "Call Info Variable";
			descriptor = new ComboBoxPropertyDescriptor(
                    "disconnect.callid.var.id", propDisplay, ctiVariables);
        	descriptor.setLabelProvider(variableLabelProvider);
			descriptor.setAlwaysIncompatible(true);
			descriptor
					.setDescription("The name of the variable that contains the call info for the call to disconnect.");
			list.add(descriptor);	    
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Object getItemPropertyValue(String propId) {
        CTIDisconnect disconnect = (CTIDisconnect)getModel();

        // The stored variable name is turned into its position in the provider's list for the
        // combo editor.
        if (propId.equals("disconnect.callid.var.id")) {
            String varName = disconnect.getProperty(propId);
            return variableLabelProvider.propStringToInteger(varName);
        }

        return disconnect.getProperty(propId);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void setItemPropertyValue(String propId, Object value) {
        CTIDisconnect disconnect = (CTIDisconnect)getModel();
        
        if (propId.equals("disconnect.callid.var.id")) {
            // The index chosen in the combo is turned back into a name before it is stored.
            String varName = variableLabelProvider.propIntToString((Integer) value);
            disconnect.setProperty(propId, varName);
        } else {
            disconnect.setProperty(propId, (String) value);
        }
    }
       
    /**
     * {@inheritDoc}
     */
    public String getText() {
        // The label is fixed and shows none of the item's properties.
        StringBuffer sb = new StringBuffer("Disconnect");
        return sb.toString();
    }
}
