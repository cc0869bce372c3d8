package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Disconnects the call identified by a single call id variable.
 */
public class CTIDisconnect extends FlowItem {
	
	public static final String PROP_DISCONNECT_CALLID_VAR_ID = "disconnect.callid.var.id";
	
	/** @return The variable resource used by this element */
	public ResourceReference getResourceReference() {
		return getVariableReference( PROP_DISCONNECT_CALLID_VAR_ID );
	}	
	
	/** updates the references to variables and variable fields in this element after a paste operation.
	 *  @param pasteOp will tell us how the resource names have changed
	 */
	public void updatePostPasteReferences(final PasteOperation pasteOp) {
		// Only the call id variable is renamed; the item defines no implicit variable.
		updatePostPasteVariableReference(pasteOp, PROP_DISCONNECT_CALLID_VAR_ID );
	}
	
}
