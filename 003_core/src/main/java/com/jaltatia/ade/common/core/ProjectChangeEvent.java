package com.jaltatia.ade.common.core;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.NullJaltatiaResource;

import org.eclipse.core.resources.IProject;

public class ProjectChangeEvent {		
	
	public enum ChangeType{ RESOURCE_MOVED, RESOURCE_RENAMED, RESOURCE_NEW_OR_COPIED, RESOURCE_OVERWRITTEN, RESOURCE_DELETED, RESOURCE_CONTENTCHANGED, RESOURCE_METACHANGED, RESOURCE_ATTR_CHANGED };
	
	/**
	 * Prefers the added resource's project and falls back to the removed one. It throws an
	 * AssertionError, even with assertions disabled, when neither side has a project.
	 */
	public static IProject getProject(ProjectChangeEvent event) {
		IProject project = event.getAdded().getProject();		
		if (project == null) {
			project = event.getRemoved().getProject();
			if (project == null) {
				throw new AssertionError("No valid project found on project change event"); //$NON-NLS-1$
			}
		}
		return project;
	}
	
	/**
	 * A null added or removed is replaced with a NullJaltatiaResource, so getAdded and getRemoved
	 * never return null.
	 */
	public ProjectChangeEvent(	ChangeType change, IJaltatiaResource added, 
								IJaltatiaResource removed) {
		type = change;
		this.added = added;
		this.removed = removed;
		if (this.added == null) {
			this.added = new NullJaltatiaResource();
		}
		if (this.removed == null) {
			this.removed = new NullJaltatiaResource();
		}
	}
	
	/**	
	*  Returns the resource added to 
	*  the associated project.  
	*/
	public IJaltatiaResource getAdded(){
		return added;
	}
	
	/**	
	*  Returns the resources removed from 
	*  the associated project.  
	*/
	public IJaltatiaResource getRemoved(){
		return removed;
	}
	
	/** 
	 * Returns a description of the type of change that occurred.
	 */
	public ChangeType getChange(){
		return type;
	}
	
	/**
	 * Returns a string representation of this event
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("**************** ProjectChangeEvent ****************"); //$NON-NLS-1$
		sb.append("\n\t"); //$NON-NLS-1$
		sb.append("change:    "); //$NON-NLS-1$
		sb.append(this.getChange());		
		sb.append("\n\t"); //$NON-NLS-1$
		sb.append("added:     "); //$NON-NLS-1$
		sb.append(getAdded());
		sb.append("\n\t"); //$NON-NLS-1$
		sb.append("removed:   "); //$NON-NLS-1$
		sb.append(getRemoved());
		sb.append("\n*********************************************************"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * Checks the added resource first, then the removed one. Returns null when neither adapts to
	 * IJaltatiaResourceType.
	 */
	public static String getResourceTypeId(ProjectChangeEvent event) {
		IJaltatiaResourceType type = event.getAdded().getAdapter(IJaltatiaResourceType.class);
		if (type != null) {
			return type.getId();
		}
		type = event.getRemoved().getAdapter(IJaltatiaResourceType.class);
		if (type != null) {
			return type.getId();
		}
		return null;
	}
	
	/**
	 * These fields are package-private. Assigning null to them directly gets past the
	 * constructor's NullJaltatiaResource substitution.
	 */
	ChangeType type;
	IJaltatiaResource added;
	IJaltatiaResource removed;
}
