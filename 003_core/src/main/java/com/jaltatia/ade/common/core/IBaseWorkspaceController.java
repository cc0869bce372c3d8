/*
 * Contract for a workspace controller that registers project change and project delete listeners,
 * posts events to them, picks a project from the current selection and closes a file's editor.
 */
package com.jaltatia.ade.common.core;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;

public interface IBaseWorkspaceController {
	public abstract void addProjectChangeListener(IProjectChangeListener listener);

	public abstract void removeProjectChangeListener(IProjectChangeListener listener);

	/**
	 * Array, collection and single-event forms are offered for posting change events.
	 */
	public abstract void postProjectChangedEvents(ProjectChangeEvent[] events);

	public abstract void postProjectChangedEvents(Collection<ProjectChangeEvent> events);

	public abstract void postProjectChangedEvent(ProjectChangeEvent event);

	public abstract IProject getProjectFromSelection(String message);

	public abstract void addProjectDeleteListener(IProjectDeleteListener listener);

	public abstract void removeProjectDeleteListener(IProjectDeleteListener listener);

	/**
	 * Takes the raw Eclipse event, matching what IProjectDeleteListener.projectDeleted receives.
	 */
	public abstract void postProjectDeleteEvent(IResourceChangeEvent event);

	public abstract void closeFileEditor(IFile f);
}
