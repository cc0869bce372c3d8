package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.CTIConference;

/**
 * Component which manages the updates to the model when CTIConference document objects are updated, 
 * for example when the variable that is used as the callId variable is renamed or deleted.
 */
public class CTIConferencePCEProcessor extends BaseFlowItemPCEProcessor {

	public CTIConferencePCEProcessor() {
		// There are no field properties here, so variable-field events fall through to the
		// superclass.
		enableVariableProcessing(CTIConference.VARIABLE_REF_PROP_IDS, null);
	}
}
