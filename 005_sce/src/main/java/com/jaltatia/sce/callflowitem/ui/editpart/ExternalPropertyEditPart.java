/*
 * Shows an external-property flow item in the call-flow tree and maps its name, constant value,
 * value variable, variable field and hex-encode flag to property-sheet entries.
 * addPropertyDescriptors must run before the variable or field entries are read or written,
 * because it is where the two combo label providers used by getItemPropertyValue and
 * setItemPropertyValue are assigned. Those providers translate between the names stored on the
 * flow item and the combo indexes the property sheet works with. The constant value and the value
 * variable are alternatives: setting either one goes through an inherited helper that also
 * receives the ids of the other, and getText shows whichever is set.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ExternalPropertyEditPart extends FlowItemTreeEditPart {
	/**
	 * Index 0 is "false" and index 1 is "true", so combo index 1 selects "true" for
	 * prop.hex.encode.
	 */
	private final static String[] HEX_ENCODE = new String[] { "false", "true" };
	/**
	 * Both providers are rebuilt on every addPropertyDescriptors call, so their option lists match
	 * the project variables at that moment.
	 */
	private ComboBoxPropertySourceLabelProvider variableLabelProvider;
	private ComboBoxPropertySourceLabelProvider valueVarFieldLabelProvider;
  
	public ExternalPropertyEditPart(Object model) {
		super(model);
	}
	
	protected String getImagePath(){
		return "extproperty.gif";
	}
	
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list){

		String[] variables = getProjectVariables();
		// The field choices come from the variable stored right now, so choosing another variable
		// only changes this list the next time descriptors are built.
		String[] valueVarFields = getVariableFields(getFlowItem().getProperty("prop.varname"));
		variableLabelProvider = new ComboBoxPropertySourceLabelProvider(variables);
		valueVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider(valueVarFields);
		
		String propDisplay = null;
		PropertyDescriptor descriptor = null;
		// Name property
		propDisplay = "Name";
		// The id and the label are both "Name", which is the same key that getText reads from the
		// flow item.
		descriptor = new TextPropertyDescriptor(propDisplay, propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The property name.");
		list.add(descriptor);
		// Constant value property
		propDisplay = "Value";
		descriptor = new TextPropertyDescriptor("prop.value", propDisplay);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The property value (constant)");
		list.add(descriptor);
		// Variable name property
		propDisplay = "Value Variable";
		descriptor = new ComboBoxPropertyDescriptor("prop.varname", propDisplay, variables);
		descriptor.setLabelProvider(variableLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable that contains the property value.");
		list.add(descriptor);
		// Variable field name property
		propDisplay = "Value Variable Field";
		descriptor = new ComboBoxPropertyDescriptor("prop.varfield", propDisplay, valueVarFields);
		descriptor.setLabelProvider(valueVarFieldLabelProvider);
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the variable field that contains the property value if the variable is a complex variable.");
		list.add(descriptor);
		// hex-encode property
		addEnumPropertyDescriptor(list, "prop.hex.encode", HEX_ENCODE, "Hex-encode Value",
			"Hex-encode the value of the property");
		
	}
	
	protected Object getItemPropertyValue(String propId){
		// If this is the variable property, translate the variable name to an
		// index into the variables array.
		if(propId.equals("prop.varname")){
			String varName = getFlowItem().getProperty(propId);
			// The property sheet expects a combo index here, not the stored name.
			return variableLabelProvider.propStringToInteger(varName);
		}else if(propId.equals("prop.varfield")){
			String fieldName = getFlowItem().getProperty(propId);
			return valueVarFieldLabelProvider.propStringToInteger(fieldName);
		}else if(propId.equals("prop.hex.encode")){
			// The hex-encode flag is left to the superclass, matching the enum descriptor added
			// through addEnumPropertyDescriptor.
			return super.getItemPropertyValue(propId);
		}else{
			// Return the property value.
			return getFlowItem().getProperty(propId);
		}
	}

	protected void setItemPropertyValue(String id, Object value){
		// If this is the value property, clear the variable name and the variable
		// field name.
		if(id.equals("prop.value")){
			constantSelected(id, (String)value, "prop.varname", "prop.varfield");
		}else if(id.equals("prop.varname")){
			// Here value is the selected combo index; the field id and the constant id are passed
			// so the helper can handle the dependent settings.
			variableSelected(variableLabelProvider, valueVarFieldLabelProvider, id, (Integer)value, 
				"prop.varfield", "prop.value");
		// If this is the variable field name, convert the drop-down index
		// into the variable field name.
		}else if(id.equals("prop.varfield")){
			variableFieldSelected(valueVarFieldLabelProvider, id, (Integer)value);
		// If this is the hex-encode property, use the super method
		}else if(id.equals("prop.hex.encode")){
			super.setItemPropertyValue(id, value);
		// Otherwise set the property value.
		}else{
			// Reached for "Name", whose text descriptor supplies a String.
			getFlowItem().setProperty(id, (String)value);
		}
	}

	public String getText() {
		StringBuilder sb = new StringBuilder("External Property <name=\"");
		String tmp = getFlowItem().getProperty("Name");
		if(tmp.length() == 0)
			sb.append("not set");
		else
			sb.append(tmp);
		sb.append("\" value=\"");
		// Example: Name "x", empty prop.value and empty prop.varname give External Property
		// <name="x" value="not set">.
		if(getFlowItem().getProperty("prop.value").length() == 0 && getFlowItem().getProperty("prop.varname").length() == 0){
			sb.append("not set");			
		}else{
			// Reached when either the constant or the variable is set; the inherited helper
			// decides what is appended between the quotes.
			appendVarOrConstantToLabel(sb, "prop.value", "prop.varname", "prop.varfield");
		}
		sb.append("\">");
		return sb.toString();
	}
	
}
