/*
 * Registers the variable and variable-field property pair of every FIELDS entry for the base
 * class's variable processing.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.findcustomerid;

import com.jaltatia.sce.callflow.extension.DataConnectorProjectEventProcessor;

public class CoreEventProcessor extends DataConnectorProjectEventProcessor {

	public CoreEventProcessor() {
		super();

		for (int i = 0; i < FlowItem.FIELDS.length; i++) {
			enableVariableProcessing(FlowItem.FIELDS[i].getVarId(),
					FlowItem.FIELDS[i].getVarFieldId());
		}
	}
}
