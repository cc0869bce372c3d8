package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * Component which manages the updates to the model when CaptureExpression document objects are updated or deleted,
 * for example when a variable is renamed or deleted.
 */
class CaptureExpressionPCEProcessor extends BaseFlowItemPCEProcessor {
	
	public CaptureExpressionPCEProcessor() {
		// The "varname" and "varfield" properties form a variable and field pair.
		enableVariableProcessing("varname", "varfield");
	}
}
