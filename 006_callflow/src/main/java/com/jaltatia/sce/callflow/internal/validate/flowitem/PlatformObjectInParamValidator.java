package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validate that the in parameter either uses a constant, 
 * variable, or expression
 */
class PlatformObjectInParamValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		String location = ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
	
		IFlowItem item = (IFlowItem)getFlowObject();
		// A constant or an expression is enough by itself, and then the variable is not checked at
		// all. Their content is not validated here.
		if( item.getProperty("param.value.constant").length() == 0 &&
			item.getProperty("param.value.expr").length() == 0 ) {
		
			/* validate on the variable */
			IVariableInfo var = getVariable(getFlowObject().getProperty("param.value.varname"));
	        // A null lookup covers both an unset variable name and a name that does not resolve to
	        // a variable, so both give the same message.
	        if (var == null){
	            String prob = "A parameter value must be a constant, an expression, or a variable.";
	            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
	        } else if (var.isComplex()){
	        	String fieldName = getFlowObject().getProperty("param.value.var.fieldname");
	        	if( fieldName.length() == 0 ){
		            String prob = "The selected variable is complex, so a field must be selected for the parameter.";
		            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
	        	} else if( !fieldExists(var, fieldName) ){
		            String prob = "The field selected as the parameter does not exist in the selected variable";
		            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
	          } // end of field exists check
			} // end of variable check
		} // end of constant and expression check
	} // end of validate
}
