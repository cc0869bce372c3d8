/*
 * Enables the base class's variable processing for every parameter's variable-name and
 * variable-field property pair in FlowItem.FIELDS.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.createcontextschema;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

public class CoreEventProcessor extends DataConnectorProjectEventProcessor {

	public CoreEventProcessor() {
		super();
		for(int i = 0; i < FlowItem.FIELDS.length; i++) {
			enableVariableProcessing(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
		}
	}

}
