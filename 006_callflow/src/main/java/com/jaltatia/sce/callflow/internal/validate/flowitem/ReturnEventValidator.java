package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Validator for ReturnEvent flow items.
 */
class ReturnEventValidator extends AbstractFlowObjectValidator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
		this.validateThreshold();
	}

	/**
	 * Check the threshold assignment.
	 */
	private void validateThreshold() {
		String varName = this.getFlowObject().getProperty("threshold.var");
		String fieldName = this.getFlowObject().getProperty("threshold.field");
		String constant = this.getFlowObject().getProperty("ActivateIteration");
		final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name"); 
		
		// A non-empty ActivateIteration constant supplies the threshold, so the variable and field
		// are not checked at all.
		if (constant.length() == 0 ) {
			// get the variable for this item
			IVariableInfo var = this.getVariable(varName);
			
			// A missing or simple variable gets no marker; only a complex variable needs a field,
			// and that field must exist in it.
			if (var == null || !var.isComplex()) {
				// not a complex variable so nothing more to check
				return;
			}
			
			if (fieldName.length() == 0) {
				// variable selected was complex but no field was selected
				final String prob = "The selected variable is complex, so a field must be selected to provide the threshold.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
			}
			else {
				if (!this.fieldExists(var, fieldName)) {
					// Field selected does not exist in the variable
					final String prob = "The field selected as the threshold does not exist in the selected variable.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());			
				}
			}
			
		}
	}
}
