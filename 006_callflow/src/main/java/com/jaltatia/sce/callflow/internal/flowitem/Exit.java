package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Call flow item class that represents the exit point of a control block.
 * 
 */
public class Exit extends FlowItem {
	
	/** The threshold variable name. */
    public static final String PROP_THRESHOLD_VAR_NAME = "threshold.var";
    
    /** The threshold field name. */
    public static final String PROP_THRESHOLD_VAR_FIELD_NAME = "threshold.field";

    /** The activate on iteration property. */
    public static final String PROP_ACTIVATEONITERATE = "ActivateIteration";
    
    /**
     * Override super class to facilitate extraction of this value in the
     * design model reference resolution algorithm.  
     * 
     * @return returns a resource reference to the threshold variable.
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReference() 
     */
    public ResourceReference getResourceReference() {
    	// The threshold variable name is the only resource this item refers to.
    	return getVariableReference(PROP_THRESHOLD_VAR_NAME);
    }

    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// Remaps the threshold variable to the name chosen for it by the paste.
		updatePostPasteVariableReference(pasteOperation, PROP_THRESHOLD_VAR_NAME);
	}
}
