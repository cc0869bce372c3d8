package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Defines the Throw flow item in the Call Flow.
 */
public class Throw extends EventTypeReference {

    /**
     * Property ID of the activate-on-iteration setting.
     */
    public static final String PROP_ACTIVATEONITERATE = "ActivateIteration";

    /**
     * Property ID of the event message that should be associated with the
     * event.
     */
    public static final String PROP_EVENT_MESSAGE = "message";

    /**
     * Property ID of the name of the variable used to specify the message that
     * should be associated with the event.
     */
    public static final String PROP_EVENT_MESSAGE_VAR = "message.var";

    /**
     * Property ID of the name of the struct field of the variable specified by
     * {@link #PROP_EVENT_MESSAGE_VAR} that should be used as the message.
     */
    public static final String PROP_EVENT_MESSAGE_FIELD = "message.field";

    /**
     * Property ID of the name of the variable that contains the IVRThreshold
     * value when using the Error Checking threshold.
     */
    public static final String PROP_THRESHOLD_VAR_NAME = "threshold.var";

    /**
     * Property ID of the name of the variable field that contains the
     * IVRThreshold value when using the Error Checking threshold.
     */
    public static final String PROP_THRESHOLD_VAR_FIELD_NAME = "threshold.field";

    /**
     * The order of entries matches FIELD_REF_PROP_IDS, so the variable at index i owns the field
     * at index i; change both arrays together.
     */
    public static final String[] VARIABLE_REF_PROP_IDS = { PROP_THRESHOLD_VAR_NAME, PROP_EVENT_MESSAGE_VAR };

    public static final String[] FIELD_REF_PROP_IDS = { PROP_THRESHOLD_VAR_FIELD_NAME, PROP_EVENT_MESSAGE_FIELD };
    
    /**
     * @see FlowItem#getResourceReferences()
     */
    public Set<ResourceReference> getResourceReferences() {
    	// References are taken from the threshold and message variables only; the field properties
    	// name struct members of those variables and are not themselves resources.
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }
    
    /**
	 * @see FlowItem#updatePostPasteReferences(PasteOperation)
	 */
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// Paste remapping covers the same variable properties that getResourceReferences reports,
		// so the two sets stay consistent.
		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
	}

}
