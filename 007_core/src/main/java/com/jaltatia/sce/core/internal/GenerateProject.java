/*
 * Window action that regenerates the resources of the selected projects. selectionChanged gathers
 * the selected IProject elements into a shared list. It enables the action only when that list is
 * non-empty and each project is open and an OD project. run walks the same list inside a
 * workspace-modify operation shown in a cancelable progress dialog, and the workspace controller
 * generates each project's resources.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class GenerateProject implements IWorkbenchWindowActionDelegate {
    /**
     * Rebuilt on every selection change and read by run, so it holds the projects from the most
     * recent selection.
     */
    private Collection<IProject> projects = new LinkedList<IProject>();

    public void run(IAction action) {

        IRunnableWithProgress operation = new WorkspaceModifyOperation() {

            public void execute(IProgressMonitor monitor) {

                try {
                    // Total work equals the project count, and each project gets a one-unit
                    // sub-monitor split into 100 steps; with three projects the dialog advances a
                    // third per project.
                    monitor.beginTask("Generating Projects", projects.size());

                    for (IProject project : projects) {

                        IWorkspaceController workspaceController = CorePlugin
                                .getDefault().getWorkspaceController();

                        SubProgressMonitor subMon = new SubProgressMonitor(
                                monitor, 1);
                        subMon.beginTask("Generating project: " + '"'
                                + project.getName() + "\".", 100);

                        workspaceController.generateProjectResources(project,
                                subMon);
                    }

                } catch (Exception e) {
                    // A failure ends the loop, so later projects are not generated; the error is
                    // logged and done still runs through finally.
                    Log.logException(e, CorePlugin.getPluginId());
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            Shell shell = CorePlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getShell();
            // Runs forked and cancelable; an error from the operation or an interruption is logged
            // rather than shown.
            new ProgressMonitorDialog(shell).run(true, true, operation);

        } catch (InvocationTargetException e) {
            Log.logException(e, CorePlugin.getPluginId());
        } catch (InterruptedException e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first so that no project from an earlier selection carries over.
        projects.clear();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;

            Object[] tmp = sel.toArray();
            for (Object obj : tmp) {
                if (obj instanceof IProject) {
                    projects.add((IProject) obj);
                }
            }

        }

        if (projects.isEmpty()) {
            action.setEnabled(false);
            return;
        }

        // Only enabled when every selected project is open and an OD project.
        for (IProject p : projects) {
            if (!p.isOpen()) {
                action.setEnabled(false);
                return;
            }
            if (!ProjectUtils.isODProject(p)) {
                action.setEnabled(false);
                return;
            }
        }

        action.setEnabled(true);
        // The label is plural only when more than one project is selected.
        action.setText(projects.size() > 1 ? "Generate Projects"
                : "Generate Project");
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }
}
