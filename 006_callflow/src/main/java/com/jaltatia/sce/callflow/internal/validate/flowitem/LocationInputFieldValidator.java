/*
 * Validates a location input field by passing its textset and textsettext properties to the
 * inherited validateTextset under the label "Label"; the overridden validate of
 * WebInputFieldValidator is not invoked.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

/**
 * Validation for LocationInputField items.
 *
 */
class LocationInputFieldValidator extends WebInputFieldValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		String tsetLabel = getFlowObject().getProperty("textset");
		String tsetLabelText = getFlowObject().getProperty("textsettext");
		
		validateTextset(tsetLabel, tsetLabelText, "Label");
	}

}
