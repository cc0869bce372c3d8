package com.jaltatia.sce.core;

import org.eclipse.core.resources.IProject;

/**
 * Interface of the project version upgrade manager. Used to check whether any 
 * of the opened project needs to be upgraded to the IDE version.
 *
 */
public interface IProjectVersionUpgradeMgr {

	/**
	 * Check whether IDE version of an opened project is same as the IDE version.
	 * If the IDE version of the project is older, the project will be upgraded.
	 * 
	 * @param projects - Opened projects
	 */
	public void projectIDEUpdateCheck(final IProject[] projects);
}
