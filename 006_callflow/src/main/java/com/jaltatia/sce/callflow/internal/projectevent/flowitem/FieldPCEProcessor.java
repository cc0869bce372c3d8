package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * Component which manages the updates to the model when Field document objects are updated, 
 * for example when the n-best result variable is renamed or deleted.
 */
class FieldPCEProcessor extends SlotChangePCEProcessor
{
	
	public FieldPCEProcessor()
	{
		// The n-best result variable and its field are registered as a single pair.
		enableVariableProcessing("NBestVariableId", "NBestVariableFieldId");
	}
}
