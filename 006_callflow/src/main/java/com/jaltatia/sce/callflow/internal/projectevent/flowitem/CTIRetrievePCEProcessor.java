/*
 * Follows renames and deletions of the variable named in the retrieve call-id property, which has
 * no field property.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class CTIRetrievePCEProcessor extends BaseFlowItemPCEProcessor
{
	public CTIRetrievePCEProcessor()
	{
		enableVariableProcessing("retrieve.callid.var.id", null);
	}
}
