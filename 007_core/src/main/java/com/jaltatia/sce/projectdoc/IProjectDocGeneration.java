package com.jaltatia.sce.projectdoc;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * A contributor of project documentation pages.
 */
public interface IProjectDocGeneration {

	/**
	 * Writes this contributor's pages of the project's documentation.
	 *
	 * @param project the documented project
	 * @param destDir the folder the pages are written to
	 * @return "Success" or a failure text
	 */
	String generate(IProject project, File destDir);
}
