package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;

/**
 * The Symbolic flow node represents a link to an existing flow node which may exist outside the current flow.
 *
 */
public class SymbolicNode extends FlowNode implements IFlowObjectReference {
	private static final Logger LOGGER = Logger.getLogger(SymbolicNode.class);

	//--
	//-- Static constants
	//--

	public static final String PROP_REFERENCED_NODE_ID = "ReferencedNodeID";	//$NON-NLS-1$
	
	/** 
	 * The property name which (internal-use-only) contains the name of the linked node.  
	 * This is used solely for UI purposes to display the name of the node on the canvas 
	 */
	public static final String PROP_LINKED_NODE = "LinkedNode";	//$NON-NLS-1$

	
	//--
	//-- Member variables
	//--
	private PropertyChangeListener referenceNodeListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent evt) {			
			// A rename of the referenced node is re-fired as a LinkedNode change so the canvas
			// label follows it.
			if (evt.getPropertyName().equals("Name")) {					//$NON-NLS-1$
				firePropertyChange(PROP_LINKED_NODE, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getPropertyName().equals("prop.flowObjectID")) {	//$NON-NLS-1$
				LOGGER.debug("Symbolic node reference ID change: " + evt.getOldValue() + "->" + evt.getNewValue());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				setProperty(PROP_REFERENCED_NODE_ID, String.valueOf(evt.getNewValue()));
			}
		}	
	};
		
	//--
	//-- Methods
	//--
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.appflow.FlowNode#isNavigable()
	 */
	public boolean isNavigable() {
		return false;
	}
	
	/**
	 * Establish any links required to IFlowObjects referenced by this object.
	 * This method is used to establish links between objects and their
	 * references (inter-flow objects) after a complete object graph has been
	 * loaded.  This method should be called after all objects have had their state
	 * set (via ISO.setState()).  It should perform tasks such as calling
	 * ISO.setReferenceObject() on any properties it might have which reference
	 * other flow objects.
	 */
	public void establishObjectLinks() {
		// Run only after the whole graph is loaded, since the referenced node is looked up by ID
		// in the flow.
		IFlowObject refNode = getReferenceObject();
		if (refNode != null) {
			refNode.addPropertyChangeListener(referenceNodeListener);					
			((ApplicationFlow) getFlow()).addSymbolicReference((IAppFlowNode) refNode, this);
		}
		else {
		    // When the copy came from the same file, an unresolved ID is kept rather than cleared;
		    // otherwise a dangling ID is reset to -1.
		    boolean sameFile = Boolean.parseBoolean( getFlow().getProperty("copy.sameFile"));
		    if (!sameFile && getReferenceObjectId() != -1) {
		        LOGGER.debug("Symbolic node was referencing a node (id=" + getReferenceObjectId() + ") that does not exist in the current flow.  Clearing the reference.");                 //$NON-NLS-1$ //$NON-NLS-2$
		        setReferenceObject(null);
		    }
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowObjectReference#getReferenceObject()
	 */
	public IFlowObject getReferenceObject() {		
		// A self-reference would make the node its own target, so it is logged as corruption and
		// treated as no reference.
		if (getReferenceObjectId() == getFlowObjectId()) { // a symbolic node must not reference itself
			Log.log(IStatus.ERROR, "A symbolic node cannot reference itself! (id=" + getFlowObjectId() + ").  " + 			//$NON-NLS-1$ //$NON-NLS-2$
					"This indicates a corrupted flow which may need to be manually edited to change the referenced node ID.", 	//$NON-NLS-1$
					null, CallflowPlugin.getPluginId());
			return null;
		}		
		return (getFlow() != null) ?	(IFlowObject) getFlow().getNode(getReferenceObjectId()) : null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowObjectReference#getReferenceObjectId()
	 */
	public int getReferenceObjectId() {			
		// An empty property means no reference and yields -1; a non-numeric value makes parseInt
		// throw NumberFormatException.
		String tmp = getProperty(PROP_REFERENCED_NODE_ID);
		if (tmp.length() != 0) {			
			return Integer.parseInt(tmp);
		}		
		return -1;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowObjectReference#setReferenceObject(com.jaltatia.sce.callflow.IFlowObject)
	 */
	public void setReferenceObject(IFlowObject object) throws IllegalArgumentException {		
		int nodeId = (object != null) ? object.getFlowObjectId() : -1;	
		// Nothing changes when the ID is already the same, so listeners are never added twice for
		// one target.
		if (getReferenceObjectId() != nodeId) {			
			// The old target is detached before the new one is attached, and the ID is written
			// last, because getReferenceObject reads the stored ID to find the old node.
			IFlowObject old = getReferenceObject();
			if (old != null) {
				old.removePropertyChangeListener(referenceNodeListener);
				((ApplicationFlow) getFlow()).removeSymbolicReference((IAppFlowNode)old, this);
			}
			if (object != null) {
				object.addPropertyChangeListener(referenceNodeListener);
				((ApplicationFlow) getFlow()).addSymbolicReference((IAppFlowNode)object, this);
			}			
			setProperty(PROP_REFERENCED_NODE_ID, String.valueOf(nodeId));			
		}		
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IFlowObjectReference#getFlowObject()
	 */
	public IFlowObject getFlowObject() {
		return this;
	}
	
}
