/*
 * Action for the window menu and for object context menus that runs the resource generator over
 * the selected resources. selectionChanged stores the structured selection. It disables the action
 * when the selection is empty or when any selected resource sits in a web project that is none of
 * speech, call control, message flow or data. run visits each selected resource with a single
 * ResourceGeneratorVisitor inside a workspace-modify operation under a cancelable progress dialog.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorVisitor;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class GenerateSelection implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {
	private IStructuredSelection selection;

	public void run(final IAction action) {
		IRunnableWithProgress operation = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				// Skip folders come from the project of the first element only, and the one
				// visitor applies them to every selected resource, even one in another project.
				IResource r = (IResource)selection.getFirstElement ();
				IProject project = r.getProject();

				// Total work is the number of selected elements, and the visitor reports on the
				// same monitor.
				monitor.beginTask("Generating Resources", selection.size ());

				IResourceVisitor visitor = new ResourceGeneratorVisitor("com.jaltatia.sce.core.speechnature",
						com.jaltatia.sce.core.internal.ResourceBuilder.EXTENSIONS_TO_SKIP,
						com.jaltatia.sce.core.internal.ResourceBuilder.getSkipFolders(project),
						monitor);

				Iterator it = selection.iterator ();
				while (it.hasNext ()) {
					// A selected folder or project is visited along with its members.
					IResource res = (IResource)it.next ();
					res.accept (visitor);
				}
			}
		};

		try {
			Shell shell = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			// A CoreException from visiting arrives wrapped in InvocationTargetException; it and
			// any interruption are only logged.
			new ProgressMonitorDialog(shell).run (true, true, operation);

		} catch (InvocationTargetException e) {
			Log.logException(e, CorePlugin.getPluginId());
		} catch (InterruptedException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	/**
	 * A selection that is not structured leaves the stored one in place, and that stored selection
	 * then decides enablement.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection == null) {
			action.setEnabled(false);
			return;
		}

		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		}

		if (this.selection == null) {
			action.setEnabled(false);
			return;
		}

		// Enablement follows whether the selection is empty; the loop below may disable it again.
		action.setEnabled(!this.selection.isEmpty());

		Iterator it = this.selection.iterator ();
		while (it.hasNext ()) {
			Object next = it.next ();
			// Elements that are not resources are passed over and do not affect enablement.
			if (next instanceof IResource) {
				IResource r = (IResource)next;
				IProject project = r.getProject();
				// Resources of plain web projects cannot be generated.
				if (!ProjectUtils.isSpeechProject(project)
						&& !ProjectUtils.isCallControlProject(project)
						&& !ProjectUtils.isMessageFlowProject(project)
						&& !ProjectUtils.isDataProject(project)
						&& ProjectUtils.isWebProject(project)) {
					action.setEnabled (false);
					return;
				}
			}
		}

	}
	public void dispose() { }

	public void init(IWorkbenchWindow window) { }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}
}
