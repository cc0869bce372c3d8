/*
 * Checks an external property flow item and adds problem markers against it, each located by the
 * owning flow node's name. validate first requires a non-empty Name and then calls validateValue.
 * validateValue accepts a constant value outright. Without a constant it needs a variable that
 * getVariable resolves, plus an existing field when that variable is complex. Both checks run on
 * every call, so one item can collect more than one marker.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * 
 * Validator for external properties.  
 *
 */
public class ExternalPropertyValidator extends AbstractFlowObjectValidator {

	
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		
		
		// An empty name is reported but does not stop the value check that follows.
		if (getFlowObject().getProperty("Name").length() == 0) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String prob = "The external property name must be set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
		}

		validateValue();
	}

	/**
	 * Performs the value validation.
	 */
	private void validateValue() {
		String varName = getFlowObject().getProperty("prop.varname");
		String fieldName = getFlowObject().getProperty("prop.varfield");
		String constant = getFlowObject().getProperty("prop.value");
		String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		
		// A non-empty constant takes precedence, so the variable and field properties are then
		// ignored and produce no marker.
		if (constant.length() == 0) {
			IVariableInfo var = getVariable(varName);
				
			if (var != null)
			{
				// Only complex variables need a field; an empty field name and a field that
				// fieldExists rejects give two different messages, while a simple variable passes.
				if(var.isComplex())
				{					
					if(fieldName.length() == 0) 
					{
						String prob = "The selected variable is complex, so a field must be selected to provide the threshold.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					}
					else if(!fieldExists(var, fieldName))
					{
						String prob = "The field selected as the threshold does not exist in the selected variable.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
					}
				}
			}
			else 
			{
				// Reached when there is no constant and getVariable returns null for the named
				// variable.
				String prob = "The external property value must be set.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
			}
		}		
	
	}
}
