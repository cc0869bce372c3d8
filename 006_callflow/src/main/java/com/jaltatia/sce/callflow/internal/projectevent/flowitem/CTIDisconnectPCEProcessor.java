/*
 * Follows renames and deletions of the variable named in the disconnect call-id property, which
 * has no field property.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class CTIDisconnectPCEProcessor extends BaseFlowItemPCEProcessor
{
	public CTIDisconnectPCEProcessor()
	{
		enableVariableProcessing("disconnect.callid.var.id", null);
	}
}
