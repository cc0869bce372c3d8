/*
 * Declares a base class for flow items that link to another flow object by numeric ID, stored as a
 * string property. The target node is found through the owning flow on each lookup, and a listener
 * on the target keeps this item in step with it. Target renames are passed on as PROP_LINKED_NODE
 * change events, and a change to the target's ID rewrites the stored ID. establishObjectLinks must
 * run once the item is placed in a flow, so that the listener is attached to the target or a stale
 * ID is cleared.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Abstract base class for objects which can link to other arbitrary flow objects
 */
public abstract class LinkableFlowItem extends FlowItem implements IFlowObjectReference {

	/**
	 * ID of linked node
	 */
    public static final String PROP_LINKED_NODE_ID = "LinkedNodeID";
    
	/**
	 * Name of linked node
	 */
    public static final String PROP_LINKED_NODE = "LinkedNode";
    
    
	
	/**
	 * A single listener instance is shared, so exactly the same object can be removed from the old
	 * target when the link moves.
	 */
	private PropertyChangeListener linkedNodeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("Name")) {
				firePropertyChange(PROP_LINKED_NODE, 
						evt.getOldValue(), evt.getNewValue());
			}
			else if (evt.getPropertyName().equals("prop.flowObjectID")) {
				LOGGER.debug("Linked node ID changed from "+evt.getOldValue()+" to "+evt.getNewValue());
				setProperty(LinkableFlowItem.PROP_LINKED_NODE_ID,
						String.valueOf(evt.getNewValue()));
			}
	    }
	};
	
	/**
	 * If the stored ID is 12 but the flow has no node 12, the ID is not -1, so
	 * setReferenceObject(null) runs and stores "-1".
	 */
	public void establishObjectLinks() {
		IFlowObject refNode = getReferenceObject();
		
		if (refNode != null) {
			refNode.addPropertyChangeListener(linkedNodeListener);
		}
		else if (getReferenceObjectId() != -1) {
			setReferenceObject(null);
		}		
	}

	public int getReferenceObjectId() {
		String tmp = getProperty(PROP_LINKED_NODE_ID);
		// An empty property gives -1, meaning no link. Text that is not an integer makes parseInt
		// throw NumberFormatException.
		return (tmp.length() != 0) ? Integer.parseInt(tmp) : -1;
	}
	
	public IFlowObject getReferenceObject() {
		IApplicationFlow flow = getFlow();
		// Gives null while the item is not attached to a flow, even if an ID is stored.
		return (flow != null) ? flow.getNode(getReferenceObjectId()) : null;
	}

	public void setReferenceObject(IFlowObject object) 
		throws IllegalArgumentException {
		
		// A null target is stored as -1, the same value that getReferenceObjectId uses for "no
		// link".
		int nodeId = (object != null) ? object.getFlowObjectId() : -1;
		
		// Setting the same target again does nothing, which avoids attaching the listener twice.
		if (getReferenceObjectId() != nodeId) {
			// The old target is looked up while the old ID is still stored, so its listener can be
			// removed before the ID is overwritten.
			IFlowObject old = getReferenceObject();
			if (old != null) {
				old.removePropertyChangeListener(linkedNodeListener);
			}
			if (object != null) {
				object.addPropertyChangeListener(linkedNodeListener);
			}
			setProperty(PROP_LINKED_NODE_ID, String.valueOf(nodeId));
		}
	}

	/**
	 * The item is itself the flow object that the reference belongs to.
	 */
	public IFlowObject getFlowObject() {
		return this;
	}

}
