package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder;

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
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
        }
    }
}
