/*
 * Checks a take-picture item's label by reading its textset and text properties and passing them
 * to the shared textset check under the name "Label".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

class TakePictureValidator extends WebInputFieldValidator {

	@Override
	public void validate() {
		String tsetLabel = getFlowObject().getProperty("textset"); //$NON-NLS-1$
        String tsetLabelText = getFlowObject().getProperty("textsettext"); //$NON-NLS-1$
		validateTextset(tsetLabel, tsetLabelText, "Label"); //$NON-NLS-1$
	}
}
