package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CTIRetrieve;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part for the CTI retrieve flow item; it mirrors the hold edit part, with its own property
 * id.
 */
public class CTIRetrieveEditPart extends CTIEditPart {

	// Property Label Providers
	private ComboBoxPropertySourceLabelProvider variableLabelProvider; 
	
	/**
	 * Default ctor
	 */
	public CTIRetrieveEditPart() {
		super();
	}
	
	/**
	 * Create an editpart tied to a flow item object
	 * 
	 * @param inModel flow item object
	 */	
	public CTIRetrieveEditPart(Object inModel) {
		super(inModel);
	}
	
	/**
	 * Returns the image shown for this flow item.
	 */
	protected String getImagePath() {
		return "CTIretrieve.gif";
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
		// Must run before the get and set methods, which dereference this provider; it is rebuilt
		// on each descriptor pass.
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", propList);
		
		// ************************************
		// Call Info Variable
        //
		// ************************************
		propId = "retrieve.callid.var.id";
		propDisplay = "Call Info Variable";
		// The combo keeps an index into propList, and the label provider maps it to and from the
		// stored variable name.
		descriptor = new ComboBoxPropertyDescriptor(propId, propDisplay, propList);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the call info for the call to retrieve from hold.");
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
		CTIRetrieve callEditPart = (CTIRetrieve)getModel();
		
		// Call Info Variable
		if (propId.equals("retrieve.callid.var.id"))
		{
			varName = callEditPart.getProperty(propId);
			// Returns the combo index for the stored name, since the combo editor works in
			// Integers, not Strings.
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
		CTIRetrieve callEditPart = (CTIRetrieve)getModel();
		
		if (propId.equals("retrieve.callid.var.id"))
		{
			// Turns the chosen index back into the variable name; the model only ever stores
			// names.
			varName = variableLabelProvider.propIntToString(((Integer)newValue).intValue());
			callEditPart.setProperty(propId, varName);
		} 
		else 
		{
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
		StringBuffer sb = new StringBuffer("Retrieve");
		return sb.toString();
	}
}
