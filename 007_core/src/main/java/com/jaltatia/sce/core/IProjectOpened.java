package com.jaltatia.sce.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Implemented classes are intended to provide processing of opened projects.
 */
public interface IProjectOpened {
	
   /**
    * Definition of the project open extension point ID.
    */
    String PROJECT_OPENED_EXTENSION_POINT_ID = "com.jaltatia.sce.core.ddprojectopened";
	
   /**
    * Called when Projects are opened.
    * @param projects array of projects that have just been opened.
    * @throws CoreException Thrown on unspecified error.
    */
   public void projectsOpened(IProject[] projects) throws CoreException;

}
