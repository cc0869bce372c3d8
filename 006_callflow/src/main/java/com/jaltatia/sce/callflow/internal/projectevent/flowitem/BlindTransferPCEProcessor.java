/*
 * Keeps BlindTransfer's variable and field properties in step with renamed or deleted variables,
 * using the id arrays it declares.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.BlindTransfer;

class BlindTransferPCEProcessor extends BaseFlowItemPCEProcessor
{
	public BlindTransferPCEProcessor()
	{
		enableVariableProcessing(BlindTransfer.VARIABLE_REF_PROP_IDS, BlindTransfer.FIELD_REF_PROP_IDS);
	}
}
