package com.jaltatia.sce.designer.jobs;

import static com.jaltatia.sce.designer.jobs.EditorJobs.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.debug.DebugListener;
import com.jaltatia.sce.core.debug.ui.views.ExecutionPathView;

/**
 * Debugging a call flow in the running workbench: a breakpoint set from the flow editor, the launch of the flow
 * launch configuration type, the suspended call as the debug model shows it, stepping and resuming, and the execution
 * path view. JDK types in and out.
 */
public class DebugJobs {

	/**
	 * Draws the main flow of the project in its open editor as 001_flow has it: a data node joined to the application's
	 * start, its Default exit joined to a return node; saved and built (the build generates the nodes' Java).
	 */
	public static void drawFlow(String project, String data, String exit) throws Exception {
		ui(() -> {
			// The active editor must be the project's main flow editor; nothing here checks that.
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			IApplicationFlow flow = editor.getAdapter(IApplicationFlow.class);
			IAppFlowNode root = flow.findFlowNodeByName("AppRoot");
			IAppFlowNode dataNode = GenerateJobs.node(flow, "Data", data);
			IAppFlowNode returnNode = GenerateJobs.node(flow, "Return", exit);
			// AppRoot's node details are the start of its connection, the data node's Next child
			// its exit.
			GenerateJobs.connect(flow, root, root.getNodeDetails(), dataNode);
			GenerateJobs.connect(flow, dataNode, GenerateJobs.child(dataNode, Next.class), returnNode);
			editor.doSave(null);
			return null;
		});
		GenerateJobs.build(project);
		// the build that makes the node's Java may start only after the save's own jobs (descriptors, validation)
		IFile java = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("WEB-INF/src/flow/" + data + ".java");
		// Rebuilds every 100 ms for at most 300 tries, about 30 seconds; returns without error if
		// the Java never appears.
		for (int i = 0; i < 300 && !java.exists(); i++) {
			Thread.sleep(100);
			GenerateJobs.build(project);
		}
	}

	/**
	 * Selects the node in the project's main flow editor and runs its Add Breakpoint action, as the user does.
	 *
	 * @return the enabled breakpoint ids, or null when the action is not enabled for the node
	 */
	public static List<String> addBreakpoint(String project, String node) throws Exception {
		return ui(() -> {
			IFile flow = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
			IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), flow);
			editor.getSite().getPage().activate(editor);
			GraphicalViewer viewer = editor.getAdapter(GraphicalViewer.class);
			for (Object part : viewer.getContents().getChildren()) {
				if (((EditPart) part).getModel() instanceof IAppFlowNode
						&& node.equals(((IAppFlowNode) ((EditPart) part).getModel()).getProperty("Name"))) {
					// select replaces the selection, so of several nodes with this name the last
					// one is selected.
					viewer.select((EditPart) part);
				}
			}
			IAction action = editor.getAdapter(ActionRegistry.class).getAction("setbreakpoint");
			((UpdateAction) action).update();
			if (!action.isEnabled()) {
				return null;
			}
			action.run();
			// A copy, so the caller's list does not change with later breakpoints.
			return new ArrayList<String>(BreakpointManager.getInstance().getBreakpointList());
		});
	}

	/**
	 * Launches a new configuration of the flow launch type in debug mode, dirty editors saved without asking.
	 *
	 * @return host and port the debug target listens on
	 */
	public static String launch(String name) throws Exception {
		// Run/Debug > Launching: save required dirty editors before launching: always
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.save_dirty_editors_before_launch", "always");
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunch launch = manager.getLaunchConfigurationType("com.jaltatia.sce.core.flowLaunch").newInstance(null, name)
				.launch(ILaunchManager.DEBUG_MODE, null);
		// The flow launch type's target is a DebugListener, which knows the address it listens on.
		DebugListener target = (DebugListener) launch.getDebugTarget();
		return target.getLocalHost() + ":" + target.getLocalPort();
	}

	/**
	 * Waits for a suspended call.
	 *
	 * @return thread, frame, breakpoint count and the frame's variables (name to value, fields as name:field), or
	 *         null on time-out
	 */
	public static Map<String, String> suspended(long timeoutMillis) throws Exception {
		// Polls every 100 ms; the first suspended thread found is reported.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			for (IThread thread : DebugListener.getInstance().getThreads()) {
				if (thread.isSuspended()) {
					Map<String, String> state = new LinkedHashMap<String, String>();
					state.put("thread", thread.getName());
					state.put("frame", thread.getTopStackFrame().getName());
					state.put("breakpoints", String.valueOf(thread.getBreakpoints().length));
					// Nested values are flattened into the same map, see variables().
					for (IVariable variable : thread.getTopStackFrame().getVariables()) {
						variables(variable, variable.getName(), state);
					}
					return state;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Only leaf values are stored; a nested field's key joins the path with colons, e.g. a:b:c.
	 */
	private static void variables(IVariable variable, String name, Map<String, String> state) throws Exception {
		if (!variable.getValue().hasVariables()) {
			state.put(name, variable.getValue().getValueString());
			return;
		}
		for (IVariable field : variable.getValue().getVariables()) {
			variables(field, name + ":" + field.getName(), state);
		}
	}

	/** Steps the suspended call over its node (step) or lets it run on (resume). */
	public static void go(boolean step) throws Exception {
		// Every suspended thread is stepped or resumed, not just one.
		for (IThread thread : DebugListener.getInstance().getThreads()) {
			if (thread.isSuspended()) {
				if (step) {
					thread.stepOver();
				} else {
					thread.resume();
				}
			}
		}
	}

	/** The rows of the Execution Path view once the Debug view shows the call (empty after the time-out). */
	public static List<String> executionPathView(long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		List<String> rows = new ArrayList<String>();
		// Sleeps before each look, and stops at the first non-empty table or at the deadline.
		while (rows.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
				ExecutionPathView view = (ExecutionPathView) page.showView("com.jaltatia.sce.core.debug.ExecutionPathView");
				view.selectionChanged(null, null);
				for (TableItem item : ((TableViewer) view.getViewer()).getTable().getItems()) {
					rows.add(item.getText());
				}
				return null;
			});
		}
		return rows;
	}

	/** Closes the dialogs other than wizards as they open (as the user closing their window does), while the workbench runs. */
	public static void closeDialogs() throws InterruptedException {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Returns only once the display is disposed, so the caller must run it on a thread of its
		// own.
		while (!display.isDisposed()) {
			// Shells may be read and closed only on the UI thread, hence syncExec.
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// Wizards stay open because tests drive them page by page.
					if (shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof WizardDialog)) {
						shell.close();
					}
				}
			});
			Thread.sleep(200);
		}
	}

	/** The nodes the calls passed, latest first, as the debug target keeps them. */
	public static List<String> callPath() {
		// List.of rejects null entries, so the call path must hold none; the list returned cannot
		// be changed.
		return List.of((String[]) DebugListener.getInstance().getCallPath());
	}
}
