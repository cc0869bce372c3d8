package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CTITransfer;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part for the CTI transfer flow item, which names two call info variables: the held call and
 * the active call.
 */
public class CTITransferEditPart extends CTIEditPart {

	// Property Label Providers
	private ComboBoxPropertySourceLabelProvider variableLabelProvider; 
	
	/**
	 * Default ctor
	 */
	public CTITransferEditPart() {
		super();
	}
	
	/**
	 * Create an editpart tied to a flow item object
	 * 
	 * @param inModel flow item object
	 */	
	public CTITransferEditPart(Object inModel) {
		super(inModel);
	}
	
	/**
	 * Returns the image shown for this flow item.
	 */
	protected String getImagePath() {
		return "CTItransfer.gif";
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
		// One provider serves both combos because both list the same CTI variables; it must exist
		// before the get or set methods run.
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", propList);
		
		// ************************************
		// Held Call ID Variable
        //
		// ************************************
		propId = "held.callid.var.id";
		propDisplay = "Held Call Info Variable";
		descriptor = new ComboBoxPropertyDescriptor(propId, propDisplay, propList);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the held number callinfo variable.");
		list.add(descriptor);
		
		// ************************************
		// Active Call ID Variable
        //
		// ************************************
		propId = "active.callid.var.id";
		propDisplay = "Active Call Info Variable";
		// Reuses propList, so an index means the same variable in both combos.
		descriptor = new ComboBoxPropertyDescriptor(propId, propDisplay, propList);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the active number callinfo variable.");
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
		CTITransfer callEditPart = (CTITransfer)getModel();
		
		// Held Call Info Variable
		if (propId.equals("held.callid.var.id"))
		{
			varName = callEditPart.getProperty(propId);
			// Both call id properties take the same name-to-index mapping through the shared
			// provider.
			return variableLabelProvider.propStringToInteger(varName);
		}
		
		// Active Call Info Variable
		else if (propId.equals("active.callid.var.id"))
		{
			varName = callEditPart.getProperty(propId);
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
		CTITransfer callEditPart = (CTITransfer)getModel();
		
		if (propId.equals("held.callid.var.id"))
		{
			varName = variableLabelProvider.propIntToString(((Integer)newValue).intValue());
			callEditPart.setProperty(propId, varName);
		} 
		else if (propId.equals("active.callid.var.id"))
		{
			// The index is changed back into a variable name, the same way as for the held call.
			varName = variableLabelProvider.propIntToString(((Integer)newValue).intValue());
			callEditPart.setProperty(propId, varName);
		}
		else 
		{
			// Properties other than the two call ids are stored as Strings with no mapping.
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
		// Builds a label such as Transfer <held="a" active="b">, and each empty variable shows as
		// not set.
		StringBuffer sb = new StringBuffer("Transfer <held=\"");
		
		// Pick up Call ID Variable name
		CTITransfer callEditPart = (CTITransfer)getModel();
		String       callData = callEditPart.getProperty("held.callid.var.id");
		if (callData.length() != 0) {
			sb.append(callData);
		} 
		else {
			sb.append("not set");
		}
		
		sb.append("\" active=\"");

		callData = callEditPart.getProperty("active.callid.var.id");
		if (callData.length() != 0) {
			sb.append(callData);
		} 
		else {
			sb.append("not set");
		}

		sb.append("\">");
		return sb.toString();
	}
}
