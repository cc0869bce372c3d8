package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Represents a DatabaseOperationValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
class DatabaseOperationValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		String location = ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		// An empty name means no operation was chosen and is an error.
		if(this.getFlowObject().getProperty("Name").length() == 0){
			String problemMsg = "Database operation has not been selected";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, this.getFlowObject());
		}
		// The replacement warning is always added, even when the name is set.
		this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", location, "This item should be replaced by the new database connector. Delete and re-add.", this.getFlowObject());
	}

}
