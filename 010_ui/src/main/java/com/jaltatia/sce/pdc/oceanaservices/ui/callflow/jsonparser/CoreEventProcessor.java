/*
 * Registers the variable and variable-field property pair of every FlowItem.FIELDS entry for
 * variable processing at construction.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonparser;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

/**
 * The core event processor for the JSON Parser operation
 * 
 */
public class CoreEventProcessor extends DataConnectorProjectEventProcessor {

    public CoreEventProcessor(){
        for (int i=0; i<FlowItem.FIELDS.length; i++) {
            this.enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
        }
    }
}
