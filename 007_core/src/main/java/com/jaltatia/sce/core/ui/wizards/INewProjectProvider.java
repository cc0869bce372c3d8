package com.jaltatia.sce.core.ui.wizards;

import org.eclipse.core.resources.IProject;

/**
 * Implemented to add initial content to a newly created project.
 */
public interface INewProjectProvider {

	/**
	 * Called with the project the wizard has just created.
	 */
	public void configureProject(IProject project);
}
