/*
 * Keeps the dtmf variable and field properties in step with variable renames and deletions.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class ChoicePCEProcessor extends BaseFlowItemPCEProcessor
{
	public ChoicePCEProcessor()
	{
		enableVariableProcessing("dtmf.var", "dtmf.field");
	}
}
