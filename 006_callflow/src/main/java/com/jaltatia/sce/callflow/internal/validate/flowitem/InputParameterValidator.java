package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validation for InputParameter items.
 *
 */
class InputParameterValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		validateHasDescription();
		validateHasDefaultValue();
	}

	/**
	 * Validates that the default value of the Input flow item has been set.  Only needed if the
	 * variable is simple or a field of it has been selected.
	 */
	private void validateHasDefaultValue() {
		// Only a warning. A complex variable with no field selected skips it, because there is no
		// single value to default.
		if (getFlowObject().getProperty("Default value").length() == 0)
		{
			String varName = getFlowObject().getProperty("InputVariableID");
			String fieldName = getFlowObject().getProperty("InputVariableFieldID");
			if (varName.length() != 0)
			{
				IVariableInfo variable = getVariable(varName);
				
				if (variable != null && (variable.isSimple()||fieldName.length() != 0))
				{ 
					String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
					String problemMsg = "The default value of the input has not been set.";
					createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, problemMsg, getFlowObject());
				}
			}
		}
	}
	/**
	 * Validates that the input item has a proper description of the function.  This is recommended
	 * if the input item is used by another project.
	 */
	private void validateHasDescription() {
		// Only a warning, because a missing description does not stop the flow from running.
		if (getFlowObject().getProperty("Description").length() == 0) {
			String location = ((IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The description of the input has not been set.  This is helpful for projects that reference the application.";
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, problemMsg, getFlowObject());
		}
	}
}
