package com.jaltatia.ade.common.core;

/**
 * An interface to be implemented by
 * any interested listener needing to be notified 
 * of project change events.
 */
public interface IProjectChangeListener {
	/**
	 * Events arrive as an array, so one call can carry several changes.
	 */
	public void projectChanged(ProjectChangeEvent[] projectChangeEvents);
}
