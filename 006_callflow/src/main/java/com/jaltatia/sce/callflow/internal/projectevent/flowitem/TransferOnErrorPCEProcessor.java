package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.TransferOnError;

/**
 * Project change event processor for TransferOnError flow item.
 */
class TransferOnErrorPCEProcessor extends BaseFlowItemPCEProcessor {
    
    /**
     * Constructs a new object of type TransferOnErrorPCEProcessor.
     */
    public TransferOnErrorPCEProcessor() { 
        // Variable handling only; property ids come from the TransferOnError item so both stay in
        // step.
        enableVariableProcessing(
                TransferOnError.VARIABLE_REF_PROP_IDS, 
                TransferOnError.VARIABLE_FIELD_REF_PROP_IDS);
    }
}
