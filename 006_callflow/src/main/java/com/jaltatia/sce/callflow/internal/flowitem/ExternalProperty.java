package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Maintains the external property data.
 * 
 *
 */
public class ExternalProperty extends FlowItem {

    /** Property. */
    public static final String PROP_VALUE = "prop.value";

    /** Property. */
    public static final String PROP_VARNAME = "prop.varname";
    
    /** Property. */
    public static final String PROP_VARFIELD = "prop.varfield";
        
    /** Hex encode result of operation */
    public static final String PROP_HEX_ENCODE = "prop.hex.encode";
    
    /**
     * Override super class to facilitate extraction of this value in the
     * design model reference resolution algorithm.  
     * 
     * @return returns a resource reference of type variable.
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReference() 
     */
    @Override
    public ResourceReference getResourceReference() {
    	// Only the variable named in PROP_VARNAME is reported as a reference; the field name is
    	// not reported separately.
    	return getVariableReference(PROP_VARNAME);
    }

    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// Remaps the variable name after a paste, matching the reference reported above.
		updatePostPasteVariableReference(pasteOperation, PROP_VARNAME);
	}
}
