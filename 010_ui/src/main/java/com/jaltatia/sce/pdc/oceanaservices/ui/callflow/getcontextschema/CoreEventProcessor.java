package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

/**
 * Registers variable tracking for every field this flow item uses.
 */
public class CoreEventProcessor extends DataConnectorProjectEventProcessor {

    /**
     * Enables variable processing for the variable and variable field of
     * every field of this flow item.
     */
    public CoreEventProcessor() {
        super();
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i]
                    .getVarFieldId());
        }
    }
}
