/*
 * Opens the event type editor page of a project's main call flow from a workbench menu item. The
 * workbench hands over the active editor through setActiveEditor, and run uses it. If that editor
 * is not showing the main flow, the project's flow files are searched, the first main flow found
 * is opened, and the page is shown in that editor instead. Selection changes are ignored.
 */
package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * This action is delegate command associated with menu selection in Workbench menu.
 *
 */
public class OpenEventTypeEditorAction implements IEditorActionDelegate
{
	/* currently active main flow editor */
	private IEditorPart targetEditor;

    /* 
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
		// Kept for run, which may replace it with the main flow's editor; later runs then target
		// that editor until the workbench calls this method again.
		this.targetEditor = targetEditor;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
    	// Only call flow editors are handled; for any other editor, or none, run does nothing.
    	if ((targetEditor != null) && (targetEditor instanceof CallFlowEditor))
    	{
    		try
    		{
    			IFile file = targetEditor.getEditorInput().getAdapter(IFile.class);
    			ICallflowController ctrl = (CallflowPlugin.getDefault()).getCallflowController();

    			// When the open flow is already the main flow, the search is skipped and the page
    			// opens in the current editor.
    			if (!ctrl.isProjectMainFlow(file))
    			{
    				// attempt to find project's main flow, to open associated editor
        			IWorkbenchPage page = targetEditor.getEditorSite().getPage();
        			// Stays null if no main flow is found; the active editor is then kept and
        			// nothing is opened.
        			IEditorPart mainEditor = null;
        			// Flow files of the edited file's project are checked in iterator order, and
        			// only the first one the controller marks as main is opened.
        			Iterator iterator = ctrl.getProjectFlowFiles(file.getProject()).iterator();
  					while (iterator.hasNext())
  					{
  						IFile f = (IFile) iterator.next();
  						if(ctrl.isProjectMainFlow(f))
  						{
  							// Opens or activates an editor for the main flow and may throw
  							// PartInitException, which is logged below.
  							mainEditor = IDE.openEditor(page, f);
  							break;
  						}
  					}
  					if (mainEditor == null)
  					{
  						return;
  					}
  					// The field is overwritten, so the cast and page opening below act on the
  					// newly opened main flow editor.
  					targetEditor = mainEditor;
    			}
    			((CallFlowEditor)targetEditor).openEventTypeEditorPage(true);
    		}
    		catch(PartInitException e)
    		{
    			// This catch must come before CoreException because PartInitException is a
    			// subclass of it; in the reverse order the code would not compile.
    			Log.log(IStatus.ERROR, "Error opening project main callflow.", e, CallflowUiPlugin.getPluginId());
    		}
    		catch(CoreException ce)
    		{
    			// Any other CoreException from the flow file lookup is logged, and no page is
    			// opened.
    			Log.log(IStatus.ERROR, "Error looking up project callflow files.", ce, CallflowUiPlugin.getPluginId());
    		}
    	}
    }

    /* 
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

}
