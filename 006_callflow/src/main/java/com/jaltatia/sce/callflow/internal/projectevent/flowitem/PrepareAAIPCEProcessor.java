/*
 * Only variable processing is enabled, with the variable and field property id lists taken from
 * PrepareAAI; no event method is overridden.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.PrepareAAI;

/**
 * Resource Change Event Processor for <code>PrepareAAI</code> flow item.
 *
 */
public class PrepareAAIPCEProcessor extends BaseFlowItemPCEProcessor
{
    public PrepareAAIPCEProcessor()
    {
        super(); enableVariableProcessing(PrepareAAI.VARIABLE_REF_PROP_IDS, PrepareAAI.FIELD_REF_PROP_IDS);
    }

}
