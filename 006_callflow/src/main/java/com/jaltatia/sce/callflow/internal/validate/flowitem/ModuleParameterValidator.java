/*
 * Reports problem markers for a parameter item attached to a module, covering both input and
 * output parameters. A set variable is checked first, then a set constant. When neither is set,
 * the module's parameter description and call type decide whether the gap is an error, a warning,
 * or nothing. getInorOut fills "input" or "output" into the messages, and every marker is labelled
 * with the Name of the root flow node.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Module;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Checks to see that all assigned parameters have properties set.
 */
class ModuleParameterValidator extends AbstractFlowObjectValidator {
	
	/* set to true to mark an error, false to mark a warning */
	private boolean ERROR = true;
	/**
	 * These two flags are passed to validateMissingValue. Elsewhere the code also writes !ERROR to
	 * mean "no error".
	 */
	private boolean WARNING = false;

	@Override
	public void validate() {
		ModuleParameter param = (ModuleParameter)getFlowObject();
		// This can be null. In that case a parameter with neither a variable nor a constant gets
		// no marker at all, because the third branch requires modParam.
		IModuleParam modParam = getModuleParam();
		
		if( param.getProperty("InputVariableId").length() != 0) {
			validateParameterVariable();
		} else if( param.getProperty("InputConstant").length() != 0) {
			validateUserDefinedValue();
		} else if( param.getProperty("InputVariableId").length() == 0 &&
				   param.getProperty("InputConstant").length() == 0 && 
				   modParam != null) {
			// The error flag starts as true and is cleared in two cases: a simple input parameter,
			// or a parent module whose call type is Subdialog. For example, an unset output
			// parameter on a Subdialog module gets no marker.
			boolean error = ERROR;
			if( modParam.isSimple() && isInputParameter() ){
				error = WARNING;
			} else {
				// This assumes that the parameter's parent is a Module flow item, and that its
				// flow node is the appflow Module class. Either cast fails otherwise.
				Module moduleItem = (Module)param.getParent();
				com.jaltatia.sce.callflow.internal.appflow.Module module =
					(com.jaltatia.sce.callflow.internal.appflow.Module)moduleItem.getFlowNode(); 
				if( module.getCallType() == com.jaltatia.sce.callflow.internal.appflow.Module.CallType.Subdialog ) {
					error = !ERROR; // turn off error
				}
			}
			if( error ) validateMissingValue(ERROR);
			
			// This warning and the error above cannot both fire: this condition requires a simple
			// input parameter, which already cleared the error flag. For example, a simple input
			// with an empty default value gets a single warning.
			if( isInputParameter() && modParam.isSimple() &&
					modParam.getDefaultValue().length() == 0 ) {
				
				validateMissingValue(WARNING);
			}
		}
	}
	
	/**
	 * Returns "input" when isInputParameter is true and "output" otherwise. The value is used only
	 * to word messages.
	 */
	private String getInorOut() {
		String retVal = "output";
		if( isInputParameter() ) {
			retVal = "input";
		}
		return retVal;
	}
	/**
	 * The same message is used in both cases; markWithError only picks the error or the warn
	 * marker type.
	 */
	private void validateMissingValue(boolean markWithError) {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String problemMsg = "No value has been selected as the " + getInorOut() + " parameter";
		if( markWithError ) {
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
					  problemMsg, getFlowObject());
		} else {
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, 
					  problemMsg, getFlowObject());
		}
	}
	
	/**
	 * The same as the variable check in ModuleInParameterValidator, except that a complex variable
	 * with no field selected is only an error when the module parameter is simple. If the module
	 * parameter cannot be found, no field marker is reported.
	 */
	private void validateParameterVariable() {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				
		String varName   = getFlowObject().getProperty("InputVariableId");
		String fieldName = getFlowObject().getProperty("InputVariableFieldId");

		if (varName.length() != 0){
            IVariableInfo variable = getVariable(varName);
            if (variable == null){
            	String problemMsg = "The variable selected as the " + getInorOut() + " parameter " +
            			            "to the nested application does not exist in this project";

            	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
        								   problemMsg, getFlowObject());
            }
            else{
            	if (variable.isComplex()){
            		if (fieldName.length() != 0){   
            			if (fieldExists(variable, fieldName) == false){
                			String problemMsg = "The field selected as the " + getInorOut() + " parameter " +
                								"does not exist in the selected variable.";
                	
                			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
                					  problemMsg, getFlowObject());
                		} 
            		}
            		else{ 
            			IModuleParam modParam = getModuleParam();
            			if( modParam != null && modParam.isSimple() ) { // complex parameter types need no field
	            			String problemMsg = "The variable field has not been selected for the " + 
	            				getInorOut() + " parameter";
	            			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
	            										problemMsg, getFlowObject());
            			}
            		}
            	} // End of complex block
            }
        } else {
        	String problemMsg = "No variable has been selected as the input parameter";
        	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, 
        							  problemMsg, getFlowObject());
        }
	}

	/**
	 * A missing constant is reported only as a warning.
	 */
	private void validateUserDefinedValue() {
		String input = getFlowObject().getProperty("InputConstant");
		if( input.length() == 0 ){
			String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String problemMsg = "No constant value has been set for the input parameter";
			createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, 
					  problemMsg, getFlowObject());
		}
	}

}
