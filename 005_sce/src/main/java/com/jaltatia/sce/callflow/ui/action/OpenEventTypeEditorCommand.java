/*
 * Command handler that opens the event type editor page of a project's main call flow. Unlike the
 * editor action delegate, it looks up the active editor through the workbench each time it runs.
 * If that editor shows a flow other than the main flow, the project's flow files are searched and
 * the first main flow found is opened. The page is then opened in whichever call flow editor
 * results.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.CorePlugin;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * This action is invoked from menu selection in Workbench menu.
 */
public class OpenEventTypeEditorCommand extends AbstractHandler implements IHandler {

	/* 
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {
        // The target comes from the workbench's active window, page and editor, not from the
        // execution event, so the result depends only on which editor is active.
        IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
        IEditorPart targetEditor = workbenchPage.getActiveEditor();

        // Nothing happens unless the active editor is a call flow editor.
        if ((targetEditor != null) && (targetEditor instanceof CallFlowEditor)) {
            try {

                // The editor input is adapted to a workspace file, which the controller uses to
                // judge whether it is the main flow.
                IFile file = targetEditor.getEditorInput().getAdapter(IFile.class);
                ICallflowController ctrl = (CallflowPlugin.getDefault()).getCallflowController();

                // For the main flow itself, the search is skipped and the page opens in the active
                // editor.
                if (!ctrl.isProjectMainFlow(file)) {
                    // attempt to find project's main flow, to open associated editor
                    IWorkbenchPage page = targetEditor.getEditorSite().getPage();
                    // Cleared so that it stays null if no main flow is found, and no event type
                    // editor page is then opened.
                    targetEditor = null;
                    // Scans the project's flow files in iterator order; the first one the
                    // controller marks as main is opened and the loop stops.
                    Iterator iterator = ctrl.getProjectFlowFiles(file.getProject()).iterator();
                    while (iterator.hasNext()) {
                        IFile f = (IFile) iterator.next();
                        if (ctrl.isProjectMainFlow(f)) {
                            // May throw PartInitException if the editor cannot be opened; that is
                            // caught and logged below.
                            targetEditor = IDE.openEditor(page, f);
                            break;
                        }
                    }
                }
                // This check covers both paths: the active main flow editor, or the one just
                // opened.
                if (targetEditor != null) {
                    ((CallFlowEditor) targetEditor).openEventTypeEditorPage(true);
                }
            } catch (PartInitException e) {
                // Caught before CoreException because it is a subclass; the reverse order would
                // not compile.
                Log.log(IStatus.ERROR, "Error opening project main callflow.", e, CallflowUiPlugin.getPluginId());
            } catch (CoreException ce) {
                Log.log(IStatus.ERROR, "Error looking up project callflow files.", ce, CallflowUiPlugin.getPluginId());
            }
        }

        // Null is returned on every path; failures are logged rather than rethrown as
        // ExecutionException.
        return null;
	}

}
