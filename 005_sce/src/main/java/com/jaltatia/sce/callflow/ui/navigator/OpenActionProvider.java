/*
 * Contributes an "Open" action to the common navigator, both as the global OPEN handler and in the
 * context menu's open group. When run, the action takes the first element of the current
 * structured selection. If that element is an EventEditorNavigatorItem whose main flow file can be
 * resolved, it opens that file in the workbench page. It then runs OpenEventTypeEditorAction
 * against the editor that was opened. Each fill call creates a new action instance.
 */
package com.jaltatia.sce.callflow.ui.navigator;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.action.OpenEventTypeEditorAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * An action provider that allows users to open the main.flow files
 * via the event editor navigator item
 *
 */
public class OpenActionProvider extends CommonActionProvider {
    /* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
	 */
    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);

        // Registering under ICommonActionConstants.OPEN routes the navigator's open command for
        // the selection to this action.
        actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, new OpenEventEditorAction());
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
    public void fillContextMenu(IMenuManager menu) {
        super.fillContextMenu(menu);

        menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, new OpenEventEditorAction());
    }

    private class OpenEventEditorAction extends Action {
        public OpenEventEditorAction() {
            super("Open");
        }

        public void run() {
            // The selection is read from the provider's context when the action runs, not when the
            // menu is built.
            ISelection selection = getContext().getSelection();
            if (!(selection instanceof IStructuredSelection)) {
                return;
            }

            IStructuredSelection sel = (IStructuredSelection) selection;
            // Only the first selected element is considered; any further elements of a
            // multi-selection are ignored.
            Object obj = sel.getFirstElement();
            if (obj instanceof EventEditorNavigatorItem) {
                EventEditorNavigatorItem eventEd = (EventEditorNavigatorItem) obj;
                IFile file = eventEd.getFlowFile();
                // getFlowFile can return null when no main flow file is found; the action then
                // does nothing.
                if (file != null) {
                    try {
                        ICommonViewerSite viewSite = getActionSite().getViewSite();
                        // Only a workbench-hosted viewer site exposes a page, so on any other site
                        // nothing is opened.
                        if (viewSite instanceof ICommonViewerWorkbenchSite) {
                            IWorkbenchPage page = ((ICommonViewerWorkbenchSite) viewSite).getPage();
                            IEditorPart editor = IDE.openEditor(page, file);
                            OpenEventTypeEditorAction action = new OpenEventTypeEditorAction();
                            // The editor has to be set before run, because the event type action
                            // works on that editor.
                            action.setActiveEditor(this, editor);
                            action.run(this);
                        }
                    } catch (PartInitException e) {
                        // The failure is logged and not rethrown; the event type action is skipped
                        // because the exception is raised before it is created.
                        Log.log(IStatus.ERROR, "Error opening callflow event editor.", e, CallflowUiPlugin
                            .getPluginId());
                    }
                }
            }
        }
    }
}
