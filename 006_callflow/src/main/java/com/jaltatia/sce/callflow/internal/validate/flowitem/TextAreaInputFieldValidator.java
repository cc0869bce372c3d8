/*
 * Checks a text-area item's label by passing its textsettext property to the shared textset check,
 * which flags an empty or unknown textset.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

class TextAreaInputFieldValidator extends WebInputFieldValidator {

	@Override
	public void validate() {
        String tsetLabel = getFlowObject().getProperty("textsettext"); //$NON-NLS-1$
        String tsetLabelText = getFlowObject().getProperty("textsettext"); //$NON-NLS-1$
        validateTextset(tsetLabel, tsetLabelText, "Label"); //$NON-NLS-1$
	}
}
