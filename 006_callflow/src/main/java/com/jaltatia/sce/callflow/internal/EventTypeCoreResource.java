package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceType;

import org.eclipse.core.resources.IProject;

/**
 * Resource wrapper for one event type in a project, registered under the type id
 * "com.jaltatia.sce.callflow.eventtype".
 */
public class EventTypeCoreResource extends JaltatiaResourceType {
	public EventTypeCoreResource(String eventTypeName, IProject project) {
		super(project, eventTypeName, "com.jaltatia.sce.callflow.eventtype");
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceType#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Only IProject and IJaltatiaResourceType adapters are answered. Every other adapter request
		// gets null.
		if (adapter.equals(IProject.class)) {
			return getProject();
		} else if (adapter.equals(IJaltatiaResourceType.class)) {
			return this;	
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Event type resources are ordered by name. Any other object makes this one sort first
		// (-1).
		if (o instanceof EventTypeCoreResource) {
			EventTypeCoreResource ev = (EventTypeCoreResource)o;
			return this.getName().compareTo(ev.getName());
		}
		
		return -1;
	}
}
