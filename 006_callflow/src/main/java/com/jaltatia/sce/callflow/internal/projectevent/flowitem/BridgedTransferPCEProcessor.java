/*
 * Registers BridgedTransfer's variable and field reference property ids for variable processing,
 * on top of the SlotChangePCEProcessor base.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.BridgedTransfer;

class BridgedTransferPCEProcessor extends SlotChangePCEProcessor
{
	public BridgedTransferPCEProcessor()
	{
		enableVariableProcessing(BridgedTransfer.VARIABLE_REF_PROP_IDS, BridgedTransfer.FIELD_REF_PROP_IDS);
	}
}
