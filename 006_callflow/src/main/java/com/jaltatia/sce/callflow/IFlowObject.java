package com.jaltatia.sce.callflow;

import com.jaltatia.ade.common.core.utils.IPropertyProvider;
import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.beans.PropertyChangeSupport;
import java.util.Set;

/**
 * Base interface for all those objects making up a <strong>call.flow</strong>.
 * 
 */
public interface IFlowObject extends IXMLSerializable, IPropertyProvider {
	// The Name property
	public static final String PROP_NAME = "Name";
	
	/**
	 * The id of the flow object
	 * @return
	 */
	public int getFlowObjectId();
	
	/**
	 * Return the top level flow object for this sub tree
	 * @return
	 */
	public IApplicationFlow getFlow();

	/**
	 * @return The property change support for this flow object.
	 */
	public PropertyChangeSupport getPropertyChangeSupport();

    /**
     * Collect all references that the flow item requires in order to operate.
     * These delegated to the flow object to prevent a flow item having same reference added twice.
     */
    public Set<ResourceReference> getResourceReferences();

    /**
     * 
     * Allow the flow object to update any properties that contain ResourceReference IDs after after having been pasted.
     * @param pasteOperation
     */
    public void updatePostPasteReferences( PasteOperation pasteOperation );

}
