package com.jaltatia.sce.callflow;

import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import java.util.Collection;

/**
 * Interface for flow objects to implement so they can be kept updated due to project changes.
 * 
 */
public interface IProjectChangeEventProcessor {
	/**
	 * Handle the list of project change events by updating any settings, etc. that this flow object has.
	 * @param ev
	 */
	public void processResourceChangeEvent(Collection<ProjectChangeEventEx> ev);
}
