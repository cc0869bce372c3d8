package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getservicemap;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

/**
 * Core Event Processor implementation class.
 * The constructor enables the management of variable references for each field.
 */
public class CoreEventProcessor  extends DataConnectorProjectEventProcessor{
    /**
     * The constructor enables the processing of variable references.
     */
    
    public CoreEventProcessor(){
        // Each field's variable and variable field property pair is registered so variable
        // references are tracked for the whole FIELDS array, including the Result output.
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
        }
    }
}
