/*
 * Updates the call-id variable property and its field property when that variable is renamed or
 * deleted.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class CTICallInfoPCEProcessor extends BaseFlowItemPCEProcessor
{
	public CTICallInfoPCEProcessor()
	{
		enableVariableProcessing("callid.callid.var.id", "callid.callid.var.field.id");
	}
}
