package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.MissingFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * This validator is used for generating an error marker on the "MissingFlowItem"
 * representing a flow item that was unable to be loaded.
 *
 */
class MissingFlowItemValidator extends AbstractFlowObjectValidator {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	@Override
	public void validate() {
		MissingFlowItem item = (MissingFlowItem) getFlowObject();
		String location = item.getRoot().getFlowNode().getProperty("Name");
		// The type ID is included so the user can tell which item type or plug-in could not be
		// loaded.
		String problemMsg = new StringBuilder("Call flow item is not valid.  Either the type no longer exists, or the plug-ins that define the item type are not installed.  Type: ").append(item.getTypeID()).toString();
		createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, problemMsg, item);
		
	}

}
