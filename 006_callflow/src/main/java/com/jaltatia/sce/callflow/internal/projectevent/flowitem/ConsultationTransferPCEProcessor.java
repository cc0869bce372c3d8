/*
 * Keeps ConsultationTransfer's variable and field properties in step with renamed or deleted
 * variables, using the id arrays it declares.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.ConsultationTransfer;

class ConsultationTransferPCEProcessor extends BaseFlowItemPCEProcessor
{
	public ConsultationTransferPCEProcessor()
	{
		enableVariableProcessing(ConsultationTransfer.VARIABLE_REF_PROP_IDS, ConsultationTransfer.FIELD_REF_PROP_IDS);
	}
}
