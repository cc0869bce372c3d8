/*
 * Shows a module's input or output parameter in the call-flow tree and lets the user bind it in
 * the property sheet. The parameter definition is looked up from the module manager by the item's
 * "ModuleTypeID" and "Name" properties and cached. The input/output flag read from "IsInput" is
 * cached as well. When the lookup fails, the item shows an error icon, "Invalid Parameter" text
 * and no properties. addPropertyDescriptors creates the two combo label providers that the value
 * getter and setter use, so the variable properties can only be read or written after descriptors
 * have been built.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Module;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Edit Part for the ModuleParameter flow item.
 *
 */
public class ModuleParameterEditPart extends FlowItemTreeEditPart
{
	/**
	 * Converts between variable names and combo indexes; null until addPropertyDescriptors runs,
	 * then rebuilt on every call from the current variable list.
	 */
	private ComboBoxPropertySourceLabelProvider  variableLabelProvider;
	/**
	 * Same conversion for the fields of the variable stored in "InputVariableId" at the time the
	 * descriptors were last built.
	 */
	private ComboBoxPropertySourceLabelProvider  variableFieldLabelProvider;
	/**
	 * Stays null while the lookup finds nothing, so each getModuleParam call repeats the lookup
	 * until it succeeds.
	 */
	private IModuleParam moduleParam=null;
	/**
	 * A Boolean object rather than a primitive, so that null can mean "not read yet".
	 */
	private Boolean isInputParameter=null;

	public ModuleParameterEditPart(Object model)
	{
		super(model);
	}

	protected boolean isInputParameter()
	{
		if(isInputParameter==null) {
			// Boolean.valueOf yields true only for "true" in any letter case; an empty, missing or
			// other value makes the item an output parameter.
			isInputParameter=Boolean.valueOf(((IFlowItem)getModel()).getProperty("IsInput"));
		}
		return isInputParameter;
	}

	protected IModuleParam getModuleParam() 
	{
		if(moduleParam==null) 
		{
			IFlowItem flowItem=(IFlowItem)getModel();
			String moduleId=flowItem.getProperty("ModuleTypeID");
			String paramId=flowItem.getProperty("Name");
	
			IModuleManager mgr=CorePlugin.getDefault().getModuleManager();
			IModuleDescriptor module=mgr.getModuleDescriptor(moduleId);
	
			// Returns without caching, so a module registered later is still found on a following
			// call.
			if(module==null)
			{
				return null;
			}
	
			// The parameter id is looked up among either the input list or the output list, chosen
			// by the item's direction.
			moduleParam=isInputParameter() ?  module.getInputParameter(paramId) : module.getOutputParameter(paramId);
	
		}
		return moduleParam;
	}
	
	@Override
	protected String getImagePath()
	{
		// Any failed lookup switches the icon to the error image.
		if(getModuleParam()!=null)
			return isInputParameter() ? "moduleinput.gif" : "moduleoutput.gif";
		else
			return "flowerror.gif";
	}
	
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
	{
		PropertyDescriptor descriptor = null;
		IModuleParam param=getModuleParam();
		// A missing definition leaves the property sheet empty for this item.
		if(param==null) {
			return;
		}

		String propDisplay = "Name";
		descriptor = new PropertyDescriptor("GUI-ParamName",propDisplay);
		descriptor.setAlwaysIncompatible(false);
		descriptor.setDescription("The parameter name");
		list.add(descriptor);
		
		propDisplay="Description";
		descriptor=new PropertyDescriptor("GUI-ParamDesc",propDisplay);
		descriptor.setAlwaysIncompatible(false);
		list.add(descriptor);
		
		// Only simple input parameters show a default value.
		if(param.isSimple() && isInputParameter()) {
			propDisplay="Default Value";
			descriptor=new PropertyDescriptor("GUI-ParamDefValue",propDisplay);
			descriptor.setAlwaysIncompatible(false);
			descriptor.setDescription("The default value of the parameter");
			list.add(descriptor);
		}
		//inputs
		Module moduleItem=(Module)getParent().getModel();
		// The parent model must be a Module whose flow node is an appflow Module, or these casts
		// throw.
		com.jaltatia.sce.callflow.internal.appflow.Module module=(com.jaltatia.sce.callflow.internal.appflow.Module)moduleItem.getFlowNode();
		// Binding rows appear for every input, but for an output only when the module's call type
		// is Local.
		if(isInputParameter() || (module.getCallType()==com.jaltatia.sce.callflow.internal.appflow.Module.CallType.Local))  {
	
			String[] variables;
			// A non-simple parameter offers only the variables matched against its field list,
			// while a simple one offers all project variables.
			if(!param.isSimple()) { //build a list of the variables with only required fields
				variables=getVariableWithMatchingFields(param.getFieldList());
			} else {
				variables=getProjectVariables();
			}
			String[] varFields=getVariableFields(getFlowItem().getProperty("InputVariableId"));
			variableLabelProvider = new ComboBoxPropertySourceLabelProvider("",variables);
			variableFieldLabelProvider= new ComboBoxPropertySourceLabelProvider("",varFields);
	
			propDisplay = "Variable";  // Display name
			descriptor = new ComboBoxPropertyDescriptor("InputVariableId", propDisplay, variables);
			descriptor.setLabelProvider(variableLabelProvider);
			// Marked always incompatible, so the row is left out when several items are selected
			// together.
			descriptor.setAlwaysIncompatible(true);
			descriptor.setDescription("The name of the variable that contains the input value");
			list.add(descriptor);

			// The field row is offered only for simple parameters, where a single field of a
			// complex variable can supply the value.
			if(param.isSimple())  {
				propDisplay = "Variable Field";  // Display name
				descriptor = new ComboBoxPropertyDescriptor("InputVariableFieldId", propDisplay, varFields);
				descriptor.setLabelProvider(variableFieldLabelProvider);
				descriptor.setAlwaysIncompatible(true);
				descriptor.setDescription("The name of the complex variable field that contains the input value");
				list.add(descriptor);
			}

			// The constant row appears only for simple inputs, which is the same condition as the
			// default value.
			if(param.isSimple() && isInputParameter()) {
				propDisplay = "Constant";  // Display name
				descriptor = new TextPropertyDescriptor("InputConstant",propDisplay);
				descriptor.setAlwaysIncompatible(false);
				descriptor.setDescription("Provides a constant, user-defined value for the input");
				list.add(descriptor);
			}
		}
	}
	
	@Override
	protected Object getItemPropertyValue(String propId)
	{
		// Every property reads as null when the definition is missing.
		IModuleParam param=getModuleParam();
		if(param==null) {
			return null;
		}

		ModuleParameter flowItem=(ModuleParameter)getModel();
		if (propId.equals("GUI-ParamName")) {
			return param.getName();
		}
		if (propId.equals("GUI-ParamDesc")) {
			return param.getDescription();
		}
		if (propId.equals("GUI-ParamDefValue")) {
			return param.getDefaultValue();
		}
		
		if (propId.equals("InputVariableId")) {
			// Turns the stored variable name into the combo index through the provider built in
			// addPropertyDescriptors.
			return variableLabelProvider.propStringToInteger(flowItem.getProperty(propId));
		} else if (propId.equals("InputVariableFieldId")) {
			String  fieldName = flowItem.getProperty(propId);
			return variableFieldLabelProvider.propStringToInteger(fieldName);
		} else if (propId.equals("InputConstant")) {
			return flowItem.getProperty(propId);
		}
		
		return null;
	}
	
	@Override
	protected void setItemPropertyValue(String propId, Object value)
	{
		// The casts match the descriptor types: the combo rows deliver Integer indexes and the
		// constant row delivers a String.
		if (propId.equals("InputVariableId")) {
			variableSelected(variableLabelProvider,variableFieldLabelProvider,propId, (Integer) value, "InputVariableFieldId","InputConstant");
		} else  if (propId.equals("InputVariableFieldId")) {
			variableFieldSelected(variableFieldLabelProvider,propId, (Integer) value);
		} else if (propId.equals("InputConstant")) {
			constantSelected(propId, (String) value, "InputVariableId","InputVariableFieldId");
		}
	}
	
	/**
	 * Does not call the superclass, so this part has no policies except the null entries installed
	 * here.
	 */
	@Override
	protected void createEditPolicies()
	{
		// disallows the removal of this edit part from its parent
		installEditPolicy(EditPolicy.COMPONENT_ROLE, null);

		// no creation or reordering of child model elements
		installEditPolicy(EditPolicy.CONTAINER_ROLE, null);
		installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE,null);

		// disallows dragging of the associated model element
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, null);
	}
	
	@Override
	public String getText()
	{
		// Builds text such as Module Input <name="count" value="variable (order:qty)">. A bound
		// variable wins over a constant, and a constant wins over a simple input's default. When
		// none of them applies, the value is left empty as value="".
		ModuleParameter flowItem = (ModuleParameter) getModel();
		
		IModuleParam param=getModuleParam();
		if(param==null) {
			return ("Invalid Parameter <name=\"" + flowItem.getName() +  "\">");
		}
		
		StringBuffer sb = new StringBuffer("Module ");
		sb.append(isInputParameter() ? "Input" : "Output");
		sb.append(" <name=\"" + param.getName());
		
		Module moduleItem=(Module)getParent().getModel();
		com.jaltatia.sce.callflow.internal.appflow.Module module=(com.jaltatia.sce.callflow.internal.appflow.Module)moduleItem.getFlowNode();
		// Outputs of modules that are not Local show only the name.
		if(isInputParameter() || (module.getCallType()==com.jaltatia.sce.callflow.internal.appflow.Module.CallType.Local))  {
	
			sb.append("\" value=\"");
			if (flowItem.getProperty("InputVariableId").length() != 0) {
				sb.append("variable (");
				String varName=flowItem.getProperty("InputVariableId"); 
				sb.append( varName);
				String fieldName=flowItem.getProperty("InputVariableFieldId");
				if(fieldName.length()!=0) {
					sb.append(':');
					sb.append(fieldName);
				}
				sb.append(')');
			} else 	if (flowItem.getProperty("InputConstant").length() != 0) { 
				sb.append("constant (");
				sb.append(flowItem.getProperty("InputConstant"));
				sb.append(')');
			} else 	if (isInputParameter() && param.isSimple()) { 
				sb.append("default (");
				sb.append(param.getDefaultValue());
				sb.append(')');
			}
		}
		sb.append("\">");
		return sb.toString();
	}
}
