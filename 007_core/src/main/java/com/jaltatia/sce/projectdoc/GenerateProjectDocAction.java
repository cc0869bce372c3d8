/*
 * Generates the selected project's documentation by running each contributor registered on the
 * documentation extension point against the project's doc folder. The workbench first calls
 * selectionChanged and setActivePart to record the project and the part, and run then uses them.
 * Run creates the folder and calls the contributors in registry order. It stops at the first one
 * that does not report Success and shows an error dialog; if all succeed, it refreshes the folder
 * so the workspace sees the new files.
 */
package com.jaltatia.sce.projectdoc;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Writes the documentation of the selected project: every contributor to the extension point
 * com.jaltatia.sce.core.projectDocGeneration writes its pages into the project's doc folder.
 */
public class GenerateProjectDocAction implements IObjectActionDelegate {

	private static final Logger LOGGER = Logger.getLogger(GenerateProjectDocAction.class);

	private static final String EXTENSION_POINT_ID = "com.jaltatia.sce.core.projectDocGeneration";

	/**
	 * Project of the first selected element, or null when that element adapts to no resource; it
	 * is reset on every selection change.
	 */
	private IProject project;

	private IWorkbenchPart part;

	public void run(IAction action) {
		if (project == null)
			return;
		// The folder is resolved through the project's file system location, so the contributors
		// write plain files outside the workspace API.
		File destDir = project.getLocation().append("doc").toFile();
		destDir.mkdirs();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			String result;
			try {
				// A contributor returning null also fails the check below and is reported as
				// "null".
				result = ((IProjectDocGeneration) element.createExecutableExtension("class")).generate(project, destDir);
			} catch (CoreException e) {
				LOGGER.error("Unable to load the project documentation generator of " + element.getNamespaceIdentifier(), e);
				result = e.getMessage();
			}
			// Any text other than exactly Success, including the message of a load failure, aborts
			// the remaining contributors and skips the refresh.
			if (!"Success".equals(result)) {
				// With no active part the dialog gets a null parent shell.
				MessageDialog.openError(part != null ? part.getSite().getShell() : null, "Project Documentation",
						"The project documentation of " + project.getName() + " was not generated: " + result);
				return;
			}
		}
		try {
			// The files were written outside the workspace API, so this refresh is needed before
			// they show in the workspace; a refresh failure is only logged.
			project.getFolder("doc").refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			LOGGER.error("Unable to refresh " + destDir, e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		project = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).getFirstElement() instanceof IAdaptable) {
			IResource resource = ((IAdaptable) ((IStructuredSelection) selection).getFirstElement()).getAdapter(IResource.class);
			if (resource != null)
				project = resource.getProject();
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}
}
