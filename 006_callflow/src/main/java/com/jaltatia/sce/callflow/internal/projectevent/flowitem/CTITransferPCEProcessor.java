package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.CTITransfer;

/**
 * Component which manages the updates to the model when CTITransfer document objects are updated, 
 * for example when the variable that is used as the callId variable is renamed or deleted.
 */
class CTITransferPCEProcessor extends BaseFlowItemPCEProcessor {

	public CTITransferPCEProcessor() {
		// With a null field array, deleting a variable clears only the variable properties.
		enableVariableProcessing(CTITransfer.VARIABLE_REF_PROP_IDS, null);
	}
}
