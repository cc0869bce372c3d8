package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * GoTo flow object
 */
public class GoTo extends LinkableFlowItem {

	/**
	 * CaptureExpression is the only child type a GoTo accepts.
	 */
	private static final Class[] SUPPORTED_CHILD_TYPES = new Class[]{CaptureExpression.class};
	
    /**
     * ActivateOnThreshold property
     */
    public static final String PROP_ACTIVATEONITERATE = "ActivateIteration";

    /**
     * Property: name of threshold variable to check in the prompt
     */
    public static final String PROP_THRESHOLD_VAR_NAME = "threshold.var";
    /**
     * Property: name of field inside the threshold variable
     */
    public static final String PROP_THRESHOLD_VAR_FIELD_NAME = "threshold.field";

	protected Class[] getSupportedChildTypes() {
		return SUPPORTED_CHILD_TYPES;
	}    
	
    /**
     * The threshold variable is the only reported reference. The threshold field name is not a
     * reference of its own.
     */
    public ResourceReference getResourceReference() {
    	return getVariableReference(PROP_THRESHOLD_VAR_NAME);
    }    
    
    /**
     * Keeps the threshold variable name in step with renames made by the paste.
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
    	updatePostPasteVariableReference(pasteOperation, PROP_THRESHOLD_VAR_NAME);
    }    
}
