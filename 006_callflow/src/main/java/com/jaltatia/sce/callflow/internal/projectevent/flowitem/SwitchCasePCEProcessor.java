package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * SwitchCase flow item processor for variable add, delete and rename events.
 * <p>
 * This processor is mainly responsible for maintaining the synchronicity of 
 * various aspects of the application flow, application project, and floia 
 * flow model during event processing.
 */
class SwitchCasePCEProcessor extends BaseFlowItemPCEProcessor {

	/**
     * Enables variable processing for the case variable and field properties.
     * @see com.jaltatia.sce.callflow.internal.projectevent.flowitem.BaseFlowItemPCEProcessor#BaseFlowItemPCEProcessor()
     */
	public SwitchCasePCEProcessor() {
		super();
		// These property keys name the variable and field that the base processor updates on
		// variable events.
		enableVariableProcessing(
				"case.var",
				"case.field");
	}
}
