/*
 * Checks an exit item's iteration threshold and adds a validity marker, located at the root flow
 * node's name, when a complex threshold variable lacks a usable field.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Represents a ExitValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
class ExitValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		this.validateThreshold();
	}

	private void validateThreshold(){
		String varName = "";
		String fieldName = "";
		String prob = "";

		varName = this.getFlowObject().getProperty("threshold.var");
		fieldName = this.getFlowObject().getProperty("threshold.field");
		String constant = this.getFlowObject().getProperty("ActivateIteration");

		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");

		// A non-empty ActivateIteration constant skips the check. Otherwise an unknown or simple
		// threshold.var variable also passes, and only a complex one must have threshold.field set
		// and confirmed by fieldExists.
		if(constant.length() == 0) {
			IVariableInfo var = getVariable(varName);
			if(var != null && var.isComplex()) {
				if(fieldName.length() == 0) {
					prob = "The selected variable is complex, so a field must be selected to provide the threshold.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
				} else if (!fieldExists(var, fieldName)){
					prob = "The field selected as the threshold does not exist in the selected variable.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
                }
			}
		}
	}
}
