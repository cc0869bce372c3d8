package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.BooleanExpression;

/**
 * Component which manages the updates to the model when BooleanExpression document objects are 
 * updated, for example when a variable is renamed or deleted and the condition expressions reference
 * that variable.
 */
public class BooleanExpressionPCEProcessor extends BaseFlowItemPCEProcessor
{
	public BooleanExpressionPCEProcessor()
	{
		// Each variable property in BooleanExpression is paired with a field property, so renames
		// and deletions update whole condition references.
		enableVariableProcessing(BooleanExpression.VARIABLE_REF_PROP_IDS, BooleanExpression.FIELD_PROP_IDS);
	}
}
