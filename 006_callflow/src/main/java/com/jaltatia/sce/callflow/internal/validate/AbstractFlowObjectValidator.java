package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.flowitem.Data;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

public abstract class AbstractFlowObjectValidator extends AbstractValidator implements IFlowObjectValidator
{
	private IFlowObject flowObject;
	private CallflowValidator callflowValidator;
	private IModuleParam moduleParam = null;
	private Boolean isInputParameter = null;
	
	/**
	 * Answers if the Module Parameter is an Input Parameter
	 * @return
	 */
	protected boolean isInputParameter(){
		// The flag is read once and cached, so a later change to the "IsInput" property is not
		// seen by this validator; a missing property parses as false, meaning output.
		if(isInputParameter == null)
			isInputParameter = Boolean.valueOf(((IFlowItem)getFlowObject()).getProperty("IsInput"));
    	return isInputParameter;
    }
	
	/**
	 * Returns the Target Module parameter
	 * @return Target Module parameter
	 */
	protected IModuleParam getModuleParam(){
		// A null result is not cached, so an unknown module is looked up again on every call.
		if(moduleParam == null){
			IFlowItem flowItem = (IFlowItem)getFlowObject();
			String moduleId = flowItem.getProperty("ModuleTypeID");
			String paramId = flowItem.getProperty("Name");
			
			IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
			IModuleDescriptor module = mgr.getModuleDescriptor(moduleId);
			if(module == null)
				return null;
			
			// Which list is searched depends on isInputParameter(), so the same name can resolve
			// to different parameters.
			moduleParam = isInputParameter() ? module.getInputParameter(paramId) : module.getOutputParameter(paramId);
		}
		
		return moduleParam;
	}

	void setCallflowValidator(CallflowValidator validator) 
	{
		callflowValidator = validator;
	}

	void setFlowObject(IFlowObject flowObject) 
	{
		this.flowObject = flowObject;
	}

	public IFlowObject getFlowObject() 
	{
		return flowObject;
	}
	
	protected IVariableInfo getVariable(String variableName)
	{
		// A name containing "(L)" is resolved against the root Data item, using only the part
		// before the marker; for example "count(L)" looks up "count" there.
		if (variableName.indexOf("(L)") > -1)
		{
			IFlowItem rootItem = ((IFlowItem)getFlowObject()).getRoot();
			if (rootItem instanceof Data)
			{
				int idx = variableName.indexOf("(L)");
				return ((Data)rootItem).getVariable(variableName.substring(0, idx));
			}
		}
		
		// Falls through to project variables when the root is not a Data item.
		IVariableInfo variable = callflowValidator.getVariable(variableName);
		
		// An empty name returns null without a warning; any other unknown name adds a warning
		// marker and still returns null.
		if ((variableName.length() != 0) && (variable == null))
		{
			this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", null, "The variable \""+variableName+"\" does not exist in the project.", getFlowObject());
		}
		
		return variable;
	}
	
	/**
	 * Check if field exists in the var variable.
	 * 
	 * @param var - Parent of the field
	 * @param fieldName - field name
	 * @return field name or null if field does not exists in var.
	 */
	protected String getField(IVariableInfo var, String fieldName)
	{
		if (!fieldExists(var, fieldName))
			return null;

		return fieldName;
	}

	/**
	 * Returns true if field exists in the var variable.
	 * 
	 * @param var - Parent of the field
	 * @param fieldName - field name
	 * @return true if field exists in var, false otherwise
	 */
	protected boolean fieldExists(IVariableInfo var, String fieldName)
	{
		// Non-complex or null variables have no fields, so this answers false rather than failing
		// on the cast below.
		if (var == null || !var.isComplex())
			return false;

		for (String name : ((IComplexVariableInfo)var).getFieldNames())
		{
			if (fieldName.equals(name))
				return true;
		}
	
		return false;
	}
		
	protected boolean resourceExist(String resourceName, String resTypeId)
	{
		return callflowValidator.resourceExist(resourceName, resTypeId);
	}
}
