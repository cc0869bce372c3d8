package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.VarCollIterator;

/**
 * Project change event processor for VarCollIterator flow item.
 */
public class VarCollIteratorPCEProcessor extends BaseFlowItemPCEProcessor {
    
    /**
     * Constructs a new object of type VarCollIteratorPCEProcessor.
     */
    public VarCollIteratorPCEProcessor() { 
        // Passing null means no field reference properties are tracked, only variables.
        enableVariableProcessing(
        		VarCollIterator.VARIABLE_REF_PROP_IDS, 
                null);
    }
}
