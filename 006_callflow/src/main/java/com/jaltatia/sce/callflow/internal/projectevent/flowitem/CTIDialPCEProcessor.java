package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.flowitem.CTIDial;

/**
 * Component which manages the updates to the model when CTIDial document objects are updated, 
 * for example when the variable that is used as the callId variable is renamed or deleted.
 */
class CTIDialPCEProcessor extends BaseFlowItemPCEProcessor {

	public CTIDialPCEProcessor() {
		// Field events are handled because CTIDial supplies field property ids alongside its
		// variable properties.
		enableVariableProcessing(CTIDial.VARIABLE_REF_PROP_IDS, CTIDial.VAR_FIELD_PROP_IDS);
	}
}
