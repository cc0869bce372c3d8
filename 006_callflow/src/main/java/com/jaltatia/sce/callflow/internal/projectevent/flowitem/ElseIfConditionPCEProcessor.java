package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.ElseIfCondition;

/**
 * Component which manages the updates to the model when ElseIfCondition document objects are updated,
 * for example when a variable is renamed or deleted and the ElseIfCondition references that variable.
 */
class ElseIfConditionPCEProcessor extends BaseFlowItemPCEProcessor {
	public  ElseIfConditionPCEProcessor() {
		// The variable property arrays and field property arrays from ElseIfCondition must be the
		// same length.
		enableVariableProcessing(ElseIfCondition.VARIABLE_REF_PROP_IDS, ElseIfCondition.FIELD_PROP_IDS);
	}
}
