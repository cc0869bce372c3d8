/*
 * Links a flow item to an event type by storing only the event's name in "event.name". The event
 * is resolved through the flow's getEventType on every call. A listener on the referenced event
 * keeps the stored name in step: a rename copies the new name, and removal clears it and
 * unregisters the listener. A reference loaded with a name already set registers that listener
 * only when establishObjectLinks is called. A non-empty name also yields an events resource
 * reference.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.core.ResourceReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Abstract class for performing event type resolution via references.
 *
 */
public abstract class EventTypeReference extends FlowItem implements IFlowObjectReference {

	/**
     * The event name property.
     */
    public static final String PROP_EVENT_NAME = "event.name"; //$NON-NLS-1$

    /**
     * Event listener for event name changes.
     */
    private PropertyChangeListener eventListener = new PropertyChangeListener() {
    	
        public void propertyChange(PropertyChangeEvent evt) {
        	// Copying the new name keeps the name-based lookup finding the renamed event.
        	if (evt.getPropertyName().equals("Name")) {
                setProperty(PROP_EVENT_NAME, (String) evt.getNewValue());                
            } else if (evt.getPropertyName().equals("structure.remove.post")) {
                // For removal the event's new value is the removed event type itself, so the
                // listener detaches from it before clearing the stored name.
                final IEventType e = (IEventType) evt.getNewValue();
                e.removePropertyChangeListener(this);
                setProperty(PROP_EVENT_NAME, null);
            }
        }

    };   
    	
	/**
     * Registers the event listener on the referenced event type.
     * 
     * @see com.jaltatia.sce.callflow.IFlowObject#establishObjectLinks()
     */
    public void establishObjectLinks() {
        final IFlowObject refObj = getReferenceObject();
        if (refObj != null) {
            refObj.addPropertyChangeListener(eventListener);
        }
    }
    
    /**
     * 
     * @see com.jaltatia.sce.callflow.IFlowObjectReference#getReferenceObjectId()
     */
    public int getReferenceObjectId() {
        // Returns -1 when the item has no flow or no event type matches the stored name.
        final IFlowObject refObj = getReferenceObject();
        if (refObj!=null) {
            return refObj.getFlowObjectId();
        } else {
            return -1;
        }
    }
    
    public String getReferenceObjectName() {
        final IFlowObject refObj = getReferenceObject();
        if (refObj!=null) {
            return refObj.getProperty("Name");
        } else {
            return "";
        }
    }
    
    
    
    /**
     * @return the IEventType associated with this EventReference.
     * 
     * @see com.jaltatia.sce.callflow.IFlowObjectReference#getReferenceObject()
     */
    public IFlowObject getReferenceObject() {
        // Nothing is cached: the event is looked up by name on every call, and the result is null
        // while the item is not in a flow.
        final IApplicationFlow flow = getFlow();
        final String eventName = getProperty(PROP_EVENT_NAME);
        return flow != null ? flow.getEventType(eventName) : null;
    }
    
    

    
    /**
     * @param object the object to be referenced.
     * 
     * @see com.jaltatia.sce.callflow.IFlowObjectReference#setReferenceObject(com.jaltatia.sce.callflow.IFlowObject)
     */
	public void setReferenceObject(IFlowObject object) throws IllegalArgumentException {		
        // A null object maps to the empty name. When the name is unchanged, nothing happens, which
        // avoids registering the listener twice. Example: switching from event A to B removes the
        // listener from A, adds it to B, then stores "B".
        String eventName = "";
        if (object != null) {
            eventName = object.getProperty("Name");
        }
        if (!eventName.equals(getReferenceObjectName())) {
            final IFlowObject old = getReferenceObject();
            if (old != null) {
                old.removePropertyChangeListener(eventListener);
            }
            if (object != null) {
                object.addPropertyChangeListener(eventListener);
            }
            setProperty(PROP_EVENT_NAME, eventName);
        }       
	}
	
    /**
     * @see com.jaltatia.sce.callflow.IFlowObjectReference#getFlowObject()
     */
	public IFlowObject getFlowObject() {
        // The reference item is itself the flow object.
        return this; 
    }

    
    /***********************************************************************************************
     * Methods for resolution and rationalization of design model resources
     */    
    
    /**
     * @see com.jaltatia.sce.callflow.internal.flowitem.FlowItem#getResourceReference()
     */
    public ResourceReference getResourceReference() {
        final String eventName = getProperty(PROP_EVENT_NAME);
        // Without an event name, the base class's reference is used instead.
        if (eventName.length() != 0) {
            return new ResourceReference(eventName, "com.jaltatia.sce.callflow.events");
        } else {
            return super.getResourceReference();
        }
    }   
    
}
