/*
 * Checks a CTI call-info item's call id variable unless the item is set to return the initial
 * call, then always adds a replacement warning. So even a fully valid item leaves one warning
 * marker, labelled "<root Name>->callinfo".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

public class CTICallInfoValidator extends AbstractFlowObjectValidator {

	public CTICallInfoValidator() {
	}

	public void validate() {
		validateCallInfo();
		
		createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker"
				, getLocationString(), 
				"This item should be replaced by the new AES connector items. Delete and re-add."
				, getFlowObject());
	}

	private void validateCallInfo() {
		// Boolean.parseBoolean is true only for "true" in any letter case; anything else, null
		// included, means the variable checks below run.
		boolean initialCall = Boolean.parseBoolean( getFlowObject().getProperty("callid.RETURN_INITIAL_CALL") );
		if(initialCall) {
			return;
		}
		
		IVariableInfo var = getVariable(getFlowObject().getProperty("callid.callid.var.id"));
		
		// A simple variable passes as is; a complex one needs a selected field that exists in it.
		if(var == null) {
			String prob = "No variable selected for callid.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
		else if(var.isComplex()) {
			String fieldName = getFlowObject().getProperty("callid.callid.var.field.id");
			if (fieldName.length() == 0) {					
				String prob = "The selected variable is complex, so a field must be selected to provide the call id.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			} else if (!fieldExists(var, fieldName)) {
				String prob = "The field selected call id does not exist in the selected variable.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());				
			}	
		} 
	}

	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->callinfo";
	}
}
