/*
 * Registers each FlowItem field's variable and variable-field property pair with the base class's
 * variable processing, once, in the constructor.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getcustomerhistory;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

public class CoreEventProcessor extends DataConnectorProjectEventProcessor {
    public CoreEventProcessor() {
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
        }
    }

}
