package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CTIHold;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part for the CTI hold flow item; its one editable property names the call info variable of
 * the call to hold.
 */
public class CTIHoldEditPart extends CTIEditPart {

	// Property Label Providers
	private ComboBoxPropertySourceLabelProvider variableLabelProvider; 
	
	/**
	 * Default ctor
	 */
	public CTIHoldEditPart() {
		super();
	}
	
	/**
	 * Create an editpart tied to a flow item object
	 * 
	 * @param inModel flow item object
	 */	
	public CTIHoldEditPart(Object inModel) {
		super(inModel);
	}
	
	/**
	 * Returns the image shown for this flow item.
	 */
	protected String getImagePath() {
		return "CTIhold.gif";
	}

	/** 
	 * Adds the property sources (displayed in the property view for a flow item)
	 * 
	 * @param list the arraylist to which the property sources will be added.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		String[]           propList = null;
		String             propId = null;
		String             propDisplay = null;

		
		// ***********************************
		// Get supporting data for all combo boxes.
		// ***********************************
		propList =  getProjectCTIVariables();
		// Rebuilt on every descriptor pass, so the get and set methods below depend on this
		// running first; calling them earlier finds the field still null.
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", propList);
		
		// ************************************
		// Call Info Variable
        //
		// ************************************
		propId = "hold.callid.var.id";
		propDisplay = "Call Info Variable";
		// The combo stores an index into propList; the label provider translates between that
		// index and the variable name kept in the model.
		descriptor = new ComboBoxPropertyDescriptor(propId, propDisplay, propList);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the call info for the call to put on hold.");
		list.add(descriptor);

	}

	/** 
	 * Gets the value of the property displayed in the property view for a flow item
	 * 
	 * @param propId unique id of the property to get.
	 *          
	 * @return Object object value of the property
	 */
	protected Object getItemPropertyValue(String propId) {
		String       varName = null;
		CTIHold callEditPart = (CTIHold)getModel();
		
		// Call Info Variable
		if (propId.equals("hold.callid.var.id"))
		{
			varName = callEditPart.getProperty(propId);
			// The model keeps the variable name, but the combo expects an Integer index, so the
			// name is mapped back to its position in propList.
			return variableLabelProvider.propStringToInteger(varName);
		}
		else {
			return callEditPart.getProperty(propId);
		}
	}
	
	/** 
	 * Sets the value of the property for a flow item.
	 *                         
	 * @param propId unique id of the property to set.
	 * @param newValue value of the new property
	 */
	protected void setItemPropertyValue(String propId, Object newValue) {
		String       varName = null;
		CTIHold callEditPart = (CTIHold)getModel();
		
		if (propId.equals("hold.callid.var.id"))
		{
			// The combo hands back an index; it is turned into the variable name before storing,
			// so the model never holds raw indices.
			varName = variableLabelProvider.propIntToString(((Integer)newValue).intValue());
			callEditPart.setProperty(propId, varName);
		} 
		else 
		{
			// Any other property is taken to be a String value and stored as is.
			callEditPart.setProperty(propId, (String)newValue);
		}
	}

	/**
	 * Returns the label that should be displayed in the tree editor.
	 * 
	 * @return String tree label
	 */
	public String getText() 
	{
		StringBuffer sb = new StringBuffer("Hold");
		return sb.toString();
	}
}
