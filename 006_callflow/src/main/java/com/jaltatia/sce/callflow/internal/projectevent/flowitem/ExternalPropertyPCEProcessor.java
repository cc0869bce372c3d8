package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

/**
 * Component which manages the updates to the model when ExternalProperty document objects are updated or deleted,
 * for example when a variable is renamed or deleted.
 */
class ExternalPropertyPCEProcessor extends BaseFlowItemPCEProcessor {
	
	public ExternalPropertyPCEProcessor() {
		// The variable and field properties form a pair that is cleared together when the variable
		// is deleted.
		enableVariableProcessing("prop.varname", "prop.varfield");
	}
}
