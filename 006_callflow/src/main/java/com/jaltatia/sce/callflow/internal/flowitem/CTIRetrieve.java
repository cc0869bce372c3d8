package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Retrieves a held call identified by a single call id variable.
 */
public class CTIRetrieve extends FlowItem {
	
	public static final String PROP_RETRIEVE_CALLID_VAR_ID = "retrieve.callid.var.id";
	
	/** @return The variable resource used by this element */
	public ResourceReference getResourceReference() {
		return getVariableReference( PROP_RETRIEVE_CALLID_VAR_ID );
	}	
	
	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		// Only the call id variable is renamed on paste.
		updatePostPasteVariableReference(pasteOp, PROP_RETRIEVE_CALLID_VAR_ID );
	}
	
}
