package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatecontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

/**
 * The core event processor for the Update Context and Schema operation
 * 
 */
public class CoreEventProcessor extends DataConnectorProjectEventProcessor{

    /**
     * Registers each variable and field pair so the framework tracks the variables this item uses.
     */
    public CoreEventProcessor(){

        for (int i=0; i<FlowItem.FIELDS.length; i++) {

            this.enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
        }
    }
}
