package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * Component which manages the updates to the model when Exit document objects are updated, 
 * for example when the threshold variable is renamed or deleted.
 */
class ExitPCEProcessor extends BaseFlowItemPCEProcessor
{
	
	public ExitPCEProcessor()
	{
		// Tracks the threshold variable together with its field.
		enableVariableProcessing("threshold.var", "threshold.field");
	}
}
