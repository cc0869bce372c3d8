/*
 * Reacts to variable changes only, with property id lists taken from ReplaceAAIData; no event
 * method is overridden here.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.ReplaceAAIData;

/**
 * Resource Change Event Processor for <code>ReplaceAAIData</code> flow item.
 *
 */
public class ReplaceAAIDataProcessor extends BaseFlowItemPCEProcessor
{
	public ReplaceAAIDataProcessor()
	{
		super(); enableVariableProcessing(ReplaceAAIData.VARIABLE_REF_PROP_IDS, ReplaceAAIData.FIELD_REF_PROP_IDS);
	}

}
