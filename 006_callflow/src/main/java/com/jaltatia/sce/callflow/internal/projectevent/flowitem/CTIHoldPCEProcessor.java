package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * Component which manages the updates to the model when CTIHold  document objects are updated, 
 * for example when the variable that is used as the callId variable is renamed or deleted.
 */
class CTIHoldPCEProcessor extends BaseFlowItemPCEProcessor
{
	public CTIHoldPCEProcessor()
	{
		// Only the callId variable is tracked; with no field property, field events are not
		// handled here.
		enableVariableProcessing("hold.callid.var.id", null);
	}
}
