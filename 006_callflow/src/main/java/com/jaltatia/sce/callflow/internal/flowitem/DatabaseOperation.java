package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * A class representing a database operation.
 *
 */
public class DatabaseOperation extends FlowItem {

    /**
     * Override super class to facilitate extraction of this value in the
     * design model reference resolution algorithm.  
     * 
     * @return returns a resource reference of type database operation if the 
     *         "Name" property is set; otherwise the reference returned by the
     *         super class.
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReference() 
     */
    @Override
    public ResourceReference getResourceReference() {
    	// Gives a database-operation reference only when "Name" is non-empty; an empty name falls
    	// back to the parent class.
    	String name = getProperty("Name");
    	if (name.length() != 0) {
    		return new ResourceReference(name, "com.jaltatia.sce.databaseoperations");
    	}
    	else {
    		return super.getResourceReference();
    	}
    }

    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
     */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// After a paste, "Name" is replaced by the name the paste operation assigned to this
		// reference, which may differ when a rename was needed.
		if (pasteOperation != null) {
			ResourceReference reference = getResourceReference();
			if (reference != null) {
				setProperty("Name", pasteOperation.getResourceName(reference));
			}
		}
	}
}
