package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.CTIConferenceParty;

/**
 * Component which manages the updates to the model when CTIConferenceParty document objects are updated, 
 * for example when the variable is renamed or deleted.
 */
class CTIConferencePartyPCEProcessor extends BaseFlowItemPCEProcessor {

	public CTIConferencePartyPCEProcessor() {
		// Each variable property in CTIConferenceParty is paired with a field property in the same
		// position.
		enableVariableProcessing(CTIConferenceParty.VARIABLE_REF_PROP_IDS, CTIConferenceParty.VARFIELD_REF_PROP_IDS);
	}
}
