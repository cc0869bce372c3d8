/*
 * Declares a link flow item that may hold Grammar, Throw and GoTo children, with Throw and GoTo
 * mutually exclusive. It also references a DTMF variable, which is reported and updated after a
 * paste.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Link flow object
 */
public class Link extends FlowItem {

	private static final Class[] ALLOWED_CHILDREN = new Class[]{Grammar.class, Throw.class, GoTo.class};
		
	/**
	 * Indexes 0 and 1 are read directly by acceptChild, so this array must hold exactly these two
	 * types.
	 */
	private static final Class[] MUTUAL_EXCLUSIVE_CHILDREN = new Class[] {Throw.class, GoTo.class};
	
	protected Class[] getSupportedChildTypes() {
		return ALLOWED_CHILDREN;
	}

	/**
	 * If either a Throw or a GoTo is already present, both are refused. For example, with one GoTo
	 * child the counts are {0,1}, so adding a Throw returns false.
	 */
	public boolean acceptChild(Class childClass) {
		if (childClass.equals(MUTUAL_EXCLUSIVE_CHILDREN[0]) ||
				childClass.equals(MUTUAL_EXCLUSIVE_CHILDREN[1])) {
			int[] count = childCountByType(MUTUAL_EXCLUSIVE_CHILDREN, false);
			
			for (int i = 0; i < count.length; i++) {
				if (count[i] != 0) {
					return false;
				}
			}
			return true;
		}
		else {
			// Grammar and any other type are decided by the inherited rule.
			return super.acceptChild(childClass);
		}
	}
	
    /**
     * ActivateOnDTMF property ( ("true" or "false") )
     */
    public static final String PROP_ACTIVATEDTMF = "ActivateDTMF";

    /**
     * Property: name of DTMF variable to check in the prompt
     */
    public static final String PROP_DTMF_VAR = "dtmf.var";
    
    /**
     * Property: name of field inside the DTMF variable
     */
    public static final String PROP_DTMF_FIELD = "dtmf.field";

    
    public ResourceReference getResourceReference()
    {
    	// The reference comes from the DTMF variable property; the field property is not part of
    	// it.
    	return getVariableReference(PROP_DTMF_VAR);
    }

    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
		updatePostPasteVariableReference(pasteOperation, PROP_DTMF_VAR);
    }
}
