package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Defines the TransferOnError flow item in the Call Flow
 */
public class TransferOnError extends FlowItem {
    
    /**
     * Property ID of the destination phone number if the call is transferred
    */
    public static final String PROP_DESTINATIONNUM_CONST = "DestinationNumberConst";
    		
    /**
     * Property ID of the ID of the  variable for destination number if the call is transferred
     */    
    public static final String PROP_DESTINATIONNUM_VAR_ID = "DestinationNumberVarID";
    
    /**
     * Property ID of struct field of the variable for destination number if the call is transferred
     */    
    public static final String PROP_DESTINATIONNUM_VAR_FIELD_ID = "DestinationNumberVarFieldID";
    
    /**
     * Property ID of the constant AAI value
     */
    public static final String PROP_AAI_CONST = "xfer.aai.const";
    
    /**
     * Property ID of the variable holding the AAI value
     */
    public static final String PROP_AAI_VARIABLE = "xfer.aai.var";

    /**
     * Property ID of the struct field of the variable holding the AAI value
     */
    public static final String PROP_AAI_VARIABLE_FIELD = "xfer.aai.var.field";

    /**
     * Property ID of the activate-on-iteration setting
     */
    public static final String PROP_ACTIVATEONITERATE = "ActivateIteration";

    /**
     * Property ID of the name of the variable that contains the IVRThreshold value
     */
    public static final String PROP_THRESHOLD_VAR_NAME = "threshold.var";

    /**
     * Property ID of the name of the variable field that contains the IVRThreshold value
     */
    public static final String PROP_THRESHOLD_VAR_FIELD_NAME = "threshold.field";

    /**
     * Prompt is the only child type this flow item accepts.
     */
    private static final Class[] SUPPORTED_CHILD = new Class[] {Prompt.class};

    /**
     * The index order matches VARIABLE_FIELD_REF_PROP_IDS: destination number, AAI, then
     * threshold. Keep both arrays aligned.
     */
    public static final String[] VARIABLE_REF_PROP_IDS = { PROP_DESTINATIONNUM_VAR_ID, PROP_AAI_VARIABLE, PROP_THRESHOLD_VAR_NAME };

    public static final String[] VARIABLE_FIELD_REF_PROP_IDS = { PROP_DESTINATIONNUM_VAR_FIELD_ID, PROP_AAI_VARIABLE_FIELD, PROP_THRESHOLD_VAR_FIELD_NAME };    
    
    /**
     * @see FlowItem#getSupportedChildTypes()
     */
    @Override
	protected Class[] getSupportedChildTypes() {
        return SUPPORTED_CHILD;
    }
   
    /**
     * @see FlowItem#getResourceReferences()
     */
    public Set<ResourceReference> getResourceReferences() {
    	// Constant destination and AAI values are not resources, so only the three variable
    	// properties are reported.
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }
	/**
	 * @see FlowItem#updatePostPasteReferences(PasteOperation)
	 */
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
	}
}
