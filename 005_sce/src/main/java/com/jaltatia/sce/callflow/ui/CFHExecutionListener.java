package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.IExecutionListener;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.core.CorePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * A {@link IExecutionListener} that provides the listener for the call flow
 * project to bring the appropriate callflow into use as the state of the
 * callflow executions change.
 */
public class CFHExecutionListener implements IExecutionListener
{
	private static final Logger LOGGER = Logger.getLogger(CFHExecutionListener.class);

	/**
	 * Each event schedules its work on the display thread and returns at once, so the flow editor
	 * is opened later and events are handled in the order they were posted.
	 */
	public void stateChanged(final ExecutionEvent event)
	{
		// run the UI operations asynchronously on the display thread
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// Check for valid project
				String projectName = event.getProjectName();
				// An empty project name means there is nothing to open, so the event is dropped
				// without a log entry.
				if (projectName.length() == 0)
				{
					// No project to process
					return;
				}

				// Get the project
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot workspaceRoot = workspace.getRoot();
				IProject project = workspaceRoot.getProject(projectName);
				if (project == null || !project.exists())
				{
					LOGGER.warn("Callflow project execution listner: Invalid Project: \"" + projectName + "\".");
					return;
				}

				// Get the name of the servlet and derive flow document name
				String servletName = event.getServletName();
				// The flow name is the servlet name up to the first dash; with no dash the "main"
				// flow is used. Example: "billing-Start" gives "billing", "Start" gives "main".
				int dashIndex = servletName.indexOf("-");
				String baseFlowName = null;
				if (dashIndex == -1)
				{
					baseFlowName = "main";
				}
				else
				{
					baseFlowName = servletName.substring(0, dashIndex);
				}

				// Have the callflow controller fetch the flow document
				IFile flow = CallflowPlugin.getDefault().getCallflowController().getProjectFlowFile(project, baseFlowName);
				if (flow == null || !flow.exists())
				{
					LOGGER.warn("Callflow project execution listner: Error loading flow document \"" + baseFlowName + " in project \"" + projectName + "\".");
					return;
				}

				// Request the editor associated with the flow document
				IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				IEditorPart callflowEditor = null;
				// With no active window or page, for example while the workbench is starting or
				// closing, the event is dropped without a log entry.
				if (workbenchWindow != null)
				{
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					if (workbenchPage != null)
					{
						// Open the call flow editor
						try
						{
							// The editor id is passed explicitly so the flow file opens in the
							// call flow editor whatever the default editor for that file type is,
							// and the final true activates it.
							callflowEditor = IDE.openEditor(workbenchPage, flow, "com.jaltatia.sce.callflow.ui.CallFlowEditor", true);
						}
						catch (PartInitException e)
						{
							LOGGER.error("Callflow project execution listner: Error opening Call Flow Designer.", e);
							callflowEditor = null;
						}
						if (callflowEditor != null)
						{
							// The editor passes the event on to its own execution listener when it
							// provides one; an editor with no such adapter gets no event.
							IExecutionListener listener = callflowEditor.getAdapter(IExecutionListener.class);
							if (listener != null)
							{
								listener.stateChanged(event);
							}

						}
						else
						{
							LOGGER.error("Callflow project execution listner: Invalid editor for Call Flow event.");
						}
					}
				}
			}
		});
	}

}
