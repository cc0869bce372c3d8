/*
 * Workbench action that refreshes the context of one selected project and recreates its
 * WEB-INF/web.xml when that file is absent. selectionChanged stores the first selected element in
 * the project field when it is an IProject. It enables the action only for an open project that
 * ProjectUtils.isODProject accepts. run then reads that field inside an operation executed by a
 * progress dialog, which calls the workspace controller's updateContext before any web.xml
 * recreation.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 *  This is an action to invoke Workspace Controller to just update context for the project. If web.xml
 *  is missing, it is re-created as well.
 */
public class UpdateContext implements IWorkbenchWindowActionDelegate {

    /**
     * Written by selectionChanged and read by the operation in run, which executes on the dialog's
     * forked thread; null when the selection holds no project.
     */
    private IProject project = null;

    public void dispose() {

    }

    public void init(IWorkbenchWindow window) {

    }

    public void run(IAction action) {

        IRunnableWithProgress localOperation = new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) {
                        try {

                            int taskCount = 1; // will get greater in case of creation of web.xml

                            IFile webXmlFile = getWebXmlFile(project);
                            if (!webXmlFile.exists()) {
                                taskCount += 1;
                            }

                            // Total work is 1, or 2 when web.xml must be recreated; the file is
                            // checked before beginTask so the count is known up front.
                            monitor.beginTask("Updating Context", taskCount);
                            // Cast to WorkspaceController to reach reCreateWebXml, which is needed
                            // below.
                            WorkspaceController wsc = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();
                            wsc.updateContext(project);
                            monitor.worked(1);
                            // Need to create web.xml
                            if (taskCount == 2) {
                                wsc.reCreateWebXml(project, monitor);
                            }
                            monitor.worked(1);
                            // Holds the dialog open a further half second after the work
                            // completes.
                            Thread.sleep(500L);
                            monitor.done();
                        } catch(Throwable th) {
                            // if something goes wrong, log it.
                            Exception e = (th instanceof Exception) ? (Exception) th : new Exception(th);
                            // Any Throwable, including Errors, is wrapped as an Exception when
                            // needed and logged, so nothing escapes the runnable into the dialog.
                            Log.logException(e, CorePlugin.getPluginId());
                        }
                    } // run(monitor)
                }; // new IRunnable...

        try {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                    com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell());
            // fork=true runs the operation off the UI thread and cancelable=true shows a Cancel
            // button; exceptions the dialog itself throws are logged here.
            dialog.run(true, true, localOperation);
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }

    }


    public void selectionChanged(IAction action, ISelection selection) {

        project = null;
        if (selection instanceof IStructuredSelection) {

            IStructuredSelection sel = (IStructuredSelection) selection;

            Object obj = sel.getFirstElement();

            if ((obj != null) && (obj instanceof IProject)) {
                project = (IProject) obj;
            }
        }

        action.setEnabled(true);

        // Enablement is set to true first, then each of the two checks can only switch it off.
        if (project == null || !project.isOpen()) {
            action.setEnabled(false);
        }
        if (!ProjectUtils.isODProject(project)) {
            action.setEnabled(false);
        }
    }


    private IFile getWebXmlFile(IProject project) {
        return project.getFile("WEB-INF/web.xml");
    }
}
