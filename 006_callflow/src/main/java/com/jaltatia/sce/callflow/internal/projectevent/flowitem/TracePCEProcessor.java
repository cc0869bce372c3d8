/*
 * Enables base class variable processing for the "trace.varId" and "trace.fieldId" properties.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class TracePCEProcessor extends BaseFlowItemPCEProcessor {
    
    public TracePCEProcessor() { 
        enableVariableProcessing("trace.varId", "trace.fieldId");
    }

}
