package com.jaltatia.sce.core.internal;

import org.eclipse.core.resources.IProject;

/**
 * Checks app source versions of projects against the runtime.
 */
public interface IRuntimeVersionCheck {
	    
	/**
	 * Checks to see if the runtime supports all the app source versions that are associated
	 * with the projects.
	 * 
	 * @param projects : The projects to check the app versions from
     * 
     * @return True if all versions are compatible with the runtime.
	 */
	public boolean checkVersions(IProject[] projects);
	
	/**
	 * Gets the String representation of the app source version for the specified project.
	 * 
	 * @param project : The project to get the app source version for.
	 * 
	 * @return The app source version
	 */
	public String getProjectVersion(IProject project);
	
}
