/*
 * Flags a boolean operator item that has no child operations or expressions; one or more children
 * pass, and the marker is labelled with the root node's Name.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

public class BooleanOperatorValidator extends AbstractFlowObjectValidator {

	public BooleanOperatorValidator() {
	}

	public void validate() {
		if (((IFlowItem)this.getFlowObject()).getNumChildren() < 1) {
			String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			String prob = "Boolean operator items must have one or more operation or expression added to it";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, getFlowObject());
		}
	}
}
