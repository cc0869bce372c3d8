/*
 * Workbench action that validates the callflow file selected in a viewer or navigator. For window
 * contributions the shell comes from init, and for object contributions it comes from
 * setActivePart. selectionChanged stores the current selection. run then loads the flow from the
 * selection's first element, gets a validator from the plugin's callflow controller and runs it
 * inside a modal progress dialog. Failures are logged rather than shown to the user.
 */
package com.jaltatia.sce.callflow.internal.actions;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ICallflowValidator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

public class ValidateAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	private ISelection selection;
	private Shell shell;

	public void init(IWorkbenchWindow window) {
		if (null != window) {
			this.shell = window.getShell();
		}
	}

	public void dispose() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		if (null != targetPart) {
			this.shell = targetPart.getSite().getShell();
		}
	}

    public void run(IAction action) {
    	IRunnableWithProgress validateOp = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
                // Relies on the stored selection being an IStructuredSelection whose first element
                // is an IFile.
                IFile flowFile = (IFile)((IStructuredSelection)selection).getFirstElement();
                ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
                IApplicationFlow flow = null;
                try {
                    // The flow is created and a validator is obtained for that flow and file
                    // before validation runs; each of these two phases reports one unit of
                    // progress.
                    monitor.beginTask("Validating callflow", 3);
                    flow = ctrlr.createApplicationFlow(flowFile);
                    ICallflowValidator validator = ctrlr.getCallflowValidator(flow, flowFile);
                    monitor.worked(1);
                    validator.validate();
                    monitor.worked(1);
                    monitor.done();
                } catch (Exception e) {
                	// Any failure, including one thrown by the validator, is wrapped as a
                	// CoreException; WorkspaceModifyOperation then passes it to the dialog as an
                	// InvocationTargetException.
                	throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), IStatus.OK, "Error validating callflow", e));
                }
            }
    	};
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
		try {
			// Runs in the UI thread (fork false) with no cancel button (cancelable false).
			dlg.run(false, false, validateOp);
		} catch (Exception e) {
			// Validation errors reach this point and are only written to the log.
			Log.log(IStatus.ERROR, "Error validating callflow.", e, CallflowPlugin.getPluginId());
		}
    }

    public void selectionChanged(IAction action, ISelection selection) {
		if (null == selection || selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			action.setEnabled(false);
		}
		this.selection = selection;
    }

}
