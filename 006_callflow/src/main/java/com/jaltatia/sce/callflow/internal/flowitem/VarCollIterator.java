package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Defines the VarCollection Iterator flow item in the Call Flow
 */
public class VarCollIterator extends FlowItem {

    public static final String PROP_VAR_ID = "varid";

    /**
     * Wraps the single variable property as an array for getVariableReferences.
     */
    public static final String[] VARIABLE_REF_PROP_IDS = { PROP_VAR_ID };

    
    /**
     * @see FlowItem#getSupportedChildTypes()
     */
    @Override
    protected Class[] getSupportedChildTypes() {
        return Data.CHILD_TYPES;
    }

    
    /**
     * @see FlowItem#getResourceReferences()
     */
    public Set<ResourceReference> getResourceReferences() {
    	// The iterated collection variable is the only resource reference; this class has no
    	// post-paste override.
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }
}
