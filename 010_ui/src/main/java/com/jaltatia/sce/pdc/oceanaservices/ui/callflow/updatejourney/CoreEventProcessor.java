/*
 * Registers the variable and variable-field property ids of every FlowItem.FIELDS entry for the
 * base class's variable processing when constructed.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.updatejourney;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

public class CoreEventProcessor extends DataConnectorProjectEventProcessor {

    public CoreEventProcessor() {
    	for (int i = 0 ; i < FlowItem.FIELDS.length; i++) {
    		 enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId()); 
         }

    }

}
