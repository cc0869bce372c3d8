/*
 * Reports problem markers for an output parameter item. A missing Description is reported as a
 * warning. The value must come from exactly one source, either a project variable (with an
 * optional field when complex) or an expression. Each marker is labelled with the Name of the root
 * flow node.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validate an output parameter
 */
class OutputParameterValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		// The description warning is checked first and never stops the variable checks that
		// follow.
		validateHasDescription();
		validateVariableSet();
	}

	private void validateVariableSet() {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String varName      = getFlowObject().getProperty("OutputVariableID");
		String fieldName    = getFlowObject().getProperty("OutputVariableFieldID");
        String expression   = getFlowObject().getProperty("expr");

		// A set variable is always checked, even when an expression is also set. So the "both"
		// error can be raised together with a missing-variable or bad-field error.
		if (varName.length() != 0)
        {
            if (expression.length() != 0){
            	String problemMsg = "An output parameter must be either a variable or an ECMAScript " +
                                    "expression; it cannot use both.";
                
            	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location,problemMsg, getFlowObject());
            }

            IVariableInfo var = getVariable(varName);
            if (var != null){
                // Unlike module parameters, a complex variable passes here with no field; a field
                // is only checked if one is given.
                if (var.isComplex()){
                    // a field is not required
                    if (fieldName.length() != 0){
                    	if (fieldExists(var,fieldName) == false){
                            String problemMsg = "The selected field of the complex variable " +
                               	                "does not exist in the variable.";
                            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location,problemMsg, getFlowObject());
                        } 
                    }
                }
            } else {
                String problemMsg = "The selected variable does not exist in the application.";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
            }
        } else {
            // An expression alone passes without any further check of its content.
            if (expression.length() == 0){
            	String problemMsg = "The variable that will contain the value that is " +
            	                    "returned from this application has not been set.";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, getFlowObject());
            }
        }
    }

	/**
	 * A missing description is reported with the warn marker type rather than the error type.
	 */
	private void validateHasDescription() {
		if( getFlowObject().getProperty("Description").length() == 0 ) {
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "The output description has not been set.  This is helpful for " +
								"projects that reference this application.";
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, 
									  problemMsg, getFlowObject());
		}
	}
}
