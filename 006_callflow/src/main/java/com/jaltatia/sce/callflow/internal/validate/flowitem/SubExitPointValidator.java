/*
 * Reports an error at the parent flow node when a SubExitPoint item has no target node selected.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * SubExitPointValidator is the flow item validator for the SubExitPoint flow item.
 */
class SubExitPointValidator extends AbstractFlowObjectValidator {

	public void validate() {
		this.validateNextFormSet();
	}
	
	private void validateNextFormSet() {
		IFlowObjectReference item = (IFlowObjectReference) this.getFlowObject();
		Object nextObj = item.getReferenceObject();
		// An unset reference shows as a null reference object. Nothing else about the target is
		// checked.
		if (nextObj == null) {
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			final String problemMsg = "The next node to go to in the flow has not been selected";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, this.getFlowObject());
		}
	}
	
}
