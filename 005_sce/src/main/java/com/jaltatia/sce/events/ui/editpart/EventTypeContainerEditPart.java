/*
 * Root tree edit part for an IApplicationFlow, whose children are the flow's event types. It
 * listens directly on the flow and refreshes only when an "EventType" property change arrives. It
 * accepts EventType children and has no properties of its own.
 */
package com.jaltatia.sce.events.ui.editpart;

import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.event.EventType;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart;
import com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem;
import com.jaltatia.sce.events.ui.editpolicies.EventTypeContainerEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventTypeContainerEditPart extends GraphicalTreeEditPart implements
		IGraphicalTreeItem {
	protected void createEditPolicies() {
		installEditPolicy("TreeContainerEditPolicy", new EventTypeContainerEditPolicy());
	}
	
	protected List getModelChildren() {
	    
	    // The list is copied before sorting, so the model's own list keeps its order. The sort
	    // uses case-sensitive String.compareTo on the "Name" property, so "Zeta" comes before
	    // "alpha". Every event type must have a non-null name.
	    List<IEventType> list = new ArrayList<IEventType>(((IApplicationFlow)getModel()).getEventTypes());
	    Collections.sort(list, new Comparator<IEventType>()
        {
            public int compare(IEventType o1, IEventType o2)
            {
                String name1 = o1.getProperty("Name");
                String name2 = o2.getProperty("Name");
                return name1.compareTo(name2);
            }

            public boolean equals(Object obj) { return false; }
        });
	    return list;
	}

	protected IGraphicalTreeItem getTreeItem() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem#canAcceptChildType(java.lang.Class)
	 */
	public boolean canAcceptChildType(Class childItemClass) {
		// Accepts EventType and any subclass of it.
		return EventType.class.isAssignableFrom(childItemClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem#getPropertyChangeSupport()
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		// No support object is returned here; the listener is instead registered on the flow in
		// addListenerToTreeItem.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#addListenerToTreeItem()
	 */
	protected void addListenerToTreeItem() {
		((IApplicationFlow) getModel()).addPropertyChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#removeListenerFromTreeItem()
	 */
	protected void removeListenerFromTreeItem() {
		((IApplicationFlow) getModel()).removePropertyChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Changes to other flow properties are ignored.
		if (evt.getPropertyName().equals("EventType"))
			refresh();
	}
	
	/**
	 * The container has no properties, so these three methods do nothing.
	 */
	protected void addPropertyDescriptors(List list) {
	}

	protected Object getItemPropertyValue(String propId) {
		return null;
	}

	protected void setItemPropertyValue(String propId, Object value) {
	}

}
