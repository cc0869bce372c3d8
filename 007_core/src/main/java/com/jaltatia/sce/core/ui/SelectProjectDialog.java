package com.jaltatia.sce.core.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Check-list dialog that lets the user pick some of the given projects. All projects start
 * checked.
 */
public class SelectProjectDialog extends ListSelectionDialog {

	public SelectProjectDialog(Shell parentShell, IProject[] projects, String title, String message) {
		super(parentShell, projects, ArrayContentProvider.getInstance(),
				WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), message);
		setTitle(title);
		// The cast hands over the array itself as the selection list, so every project starts
		// checked.
		setInitialSelections((Object[]) projects);
	}

	/**
	 * @return the projects checked when the dialog was closed with OK, or an empty array
	 */
	public IProject[] getSelectedProjects() {
		Object[] result = getResult();
		// The result is null when the dialog was cancelled or never opened.
		if (result == null) {
			return new IProject[0];
		}
		IProject[] projects = new IProject[result.length];
		// Copying rather than casting is needed because the result is an Object[]; any element
		// that is not an IProject makes arraycopy throw ArrayStoreException.
		System.arraycopy(result, 0, projects, 0, result.length);
		return projects;
	}
}
