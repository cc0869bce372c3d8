/*
 * Edits a module input parameter through the property sheet: its name, a project variable, a field
 * of that variable, and a constant. The variable and field choices are combo boxes. Their label
 * providers are built in addPropertyDescriptors and then reused to convert between stored strings
 * and combo values in the get and set methods, so the descriptors must be built before any value
 * is read or written. A rename is checked for a valid form and for uniqueness among sibling inputs
 * before the model changes. The tree label prefers the constant over the variable.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleInParameter;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The edit part for rct:module-in flow items. 
 */
public class ModuleInParameterEditPart extends FlowItemTreeEditPart {
	/**
	 * Replaced on every call to addPropertyDescriptors and null before the first call; it is read
	 * by both getItemPropertyValue and setItemPropertyValue.
	 */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
	/**
	 * Set only while a Name change is being handled, so a nested Name change that arrives
	 * meanwhile is ignored.
	 */
	private boolean isRenaming = false;

	/**
	 * Creates a new module-in edit part for a model object
	 * @param model The model to attach
	 */
	public ModuleInParameterEditPart(Object model) {
		super(model);
	}

	protected String getImagePath() {
		return "moduleinput.gif";
	}
	
	/**
	 * Populates a list with IPropertyDescriptor objects
	 * for display in the property sheet.
	 * @param list The list to populate
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		PropertyDescriptor descriptor = null;
		String propDisplay = "Name";
		descriptor = new TextPropertyDescriptor("Name", propDisplay);
		descriptor.setAlwaysIncompatible(false);
		descriptor.setDescription("The parameter name");
		list.add(descriptor);
		
		String[] variables = getProjectVariables();
	    // The field list depends on the variable currently stored in the model, so it is computed
	    // from InputVariableId each time the descriptors are built.
	    String[] varFields = getVariableFields(getFlowItem().getProperty("InputVariableId"));
	    variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables); 
	    variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);

	    // Input Variable
	    propDisplay = "Variable";
	    descriptor = new ComboBoxPropertyDescriptor("InputVariableId", propDisplay, variables);
	    descriptor.setLabelProvider(variableLabelProvider);
	    descriptor.setAlwaysIncompatible(true);
	    descriptor.setDescription("The name of the variable that contains the input value");
	    list.add(descriptor);

	    // Input Field
	    propDisplay = "Variable Field";
	    descriptor = new ComboBoxPropertyDescriptor("InputVariableFieldId", propDisplay, varFields);
	    descriptor.setLabelProvider(variableFieldLabelProvider);
	    descriptor.setAlwaysIncompatible(true);
	    descriptor.setDescription("The name of the complex variable field that contains the input value");
	    list.add(descriptor);
	    
	    // Input Value (constant)
	    propDisplay = "Constant";
	    descriptor = new TextPropertyDescriptor("InputConstant", propDisplay);
	    descriptor.setAlwaysIncompatible(false);
	    descriptor.setDescription("Provides a constant, user-defined value for the input");
	    list.add(descriptor);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.Object)
	 */
	protected Object getItemPropertyValue(String propId) {
		ModuleInParameter flowItem = (ModuleInParameter) getModel();
		if (propId.equals("Name")) {		
			return flowItem.getProperty(propId);
		} else if (propId.equals("InputVariableId")) {		
			// Converts the stored variable name into the Integer the combo descriptor works with,
			// using the provider built in addPropertyDescriptors.
			return variableLabelProvider.propStringToInteger(flowItem.getProperty(propId));
		} else if (propId.equals("InputVariableFieldId")) {
			String fieldName = flowItem.getProperty(propId);
			return variableFieldLabelProvider.propStringToInteger(fieldName);
		} else if (propId.equals("InputConstant")) {
			return flowItem.getProperty(propId);
		}
		// Any other property id yields null.
		return null;
	}


    /* Sets the flow item's property identified by	propId to value.*/
	protected void setItemPropertyValue(String propId, Object	value)	{
		ModuleInParameter flowItem = (ModuleInParameter) getModel();
		if (propId.equals("Name")) {
			if (!isRenaming) {
				try {
					isRenaming = true;
					StringBuffer sb = new StringBuffer();
					// An invalid name shows the reason collected in sb and leaves the model
					// unchanged; the finally block still clears isRenaming.
					if (LanguageAndNaming.isValidCoreResourceName((String)value, sb) == false) {
						MessageDialog.openError(getViewer().getControl().getShell(), "Error", sb.toString());										
						return;
					}
					// Compares the new name against every other module input under the same parent
					// and skips siblings of other kinds. For example, renaming to count while a
					// sibling input is already named count shows an error and keeps the old name.
					for (Iterator it = flowItem.getParent().childIterator(); it.hasNext(); ) {
						IFlowItem child = (IFlowItem) it.next();
						if (child instanceof ModuleInParameter && child != flowItem) {
							if (child.getProperty("Name").equals(value)) {
								MessageDialog.openError(getViewer().getControl().getShell(), "Error", "There is already a parameter named \"" + value + "\".  " +
										"Please provide a unique name for this input");
								return;
							}
						}
					}
					flowItem.setProperty(propId, (String)value);
				} finally {
					isRenaming = false;
				}
			}
		} else if(propId.equals("InputVariableId")) {
			// The field and constant property ids are passed along with the chosen variable, so
			// the inherited helper is given the related properties as well.
			variableSelected(variableLabelProvider, variableFieldLabelProvider, propId, 
					(Integer)value, "InputVariableFieldId", "InputConstant" );
		} else if (propId.equals("InputVariableFieldId")) {
			variableFieldSelected(variableFieldLabelProvider, propId, (Integer)value);
		} else 	if (propId.equals("InputConstant")) {
			// A constant entry passes the variable and field property ids, mirroring the variable
			// case above.
			constantSelected(propId, (String) value, "InputVariableId", "InputVariableFieldId");
		}
	}

	public String getText() {
		StringBuffer sb = new StringBuffer("Module Input <name=\"");
		IFlowItem item = (IFlowItem) getModel();
		if (item.getProperty("Name").length() != 0) {
			sb.append(item.getProperty("Name"));
		} else {
			sb.append("not set");
		}
		sb.append("\" value=\"");
		
		// constant values take precedence
		if (item.getProperty("InputConstant").length() != 0) {
			sb.append(item.getProperty("InputConstant"));
		} else if (item.getProperty("InputVariableId").length() != 0) {
			 sb.append(item.getProperty("InputVariableId"));
			 String fieldName = item.getProperty("InputVariableFieldId");
			 if (fieldName.length() != 0) {
				 sb.append(':');
				 sb.append(fieldName);
			 }
		}
		
		sb.append("\">");
		return sb.toString();
	}
}
