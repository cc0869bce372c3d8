/*
 * Links the item's "Name" property to a web-service-operation resource, and after a paste rewrites
 * that name to what the paste operation reports for the same reference.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Defines a WebServiceOperation flow item.
 *
 */
public class WebServiceOperation extends FlowItem  {
     
	/**
	 * @see FlowItem#getResourceReference()
	 */
	@Override
	public ResourceReference getResourceReference() {
		String name = getProperty("Name");
		// An empty name falls back to the superclass reference instead of building one.
		if (name.length() != 0) {
			return new ResourceReference(name, "com.jaltatia.sce.webserviceoperations");
		} else {
			return super.getResourceReference();
		}
	}

	/**
	 * @see FlowItem#updatePostPasteReferences(PasteOperation)
	 */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		
		if (pasteOperation == null)
			return;
			
		// The reference comes from the current "Name", so pasting maps the old name to its new
		// one.
		ResourceReference res = getResourceReference();
		if (res != null)
			setProperty("Name", pasteOperation.getResourceName(res));
	}
    
}
