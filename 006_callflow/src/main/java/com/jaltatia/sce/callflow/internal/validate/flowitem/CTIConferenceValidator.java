/*
 * Reuses all checks inherited from CTITransferValidator and only relabels its markers with "<root
 * Name>->conference".
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;

public class CTIConferenceValidator extends CTITransferValidator {

	public CTIConferenceValidator() {
	}

	@Override
	protected String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name") + "->conference";
	}
}
