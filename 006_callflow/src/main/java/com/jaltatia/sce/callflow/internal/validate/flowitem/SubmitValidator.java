/*
 * Reports an error at the parent flow node when a Submit item has no next node selected.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * SubmitValidator is the flow item validator for the Submit flow item.
 */
class SubmitValidator extends AbstractFlowObjectValidator {

	public void validate() {
		IFlowObjectReference item = (IFlowObjectReference) this.getFlowObject();
		Object nextObj = item.getReferenceObject();
		// Only the presence of the reference is checked. A non-null target passes whatever it is.
		if (nextObj == null) {
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			final String problemMsg = "The next node in the flow has not been selected";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, this.getFlowObject());
		}
	}
}
