package com.jaltatia.sce.designer.jobs;

import static com.jaltatia.sce.designer.jobs.EditorJobs.ui;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.commands.CreateConnectionCommand;
import com.jaltatia.sce.callflow.internal.flowitem.Choice;
import com.jaltatia.sce.callflow.internal.flowitem.DatabaseOperation;
import com.jaltatia.sce.callflow.internal.flowitem.Field;
import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.internal.flowitem.Prompt;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;

/**
 * Validation, code generation and project documentation of a speech project, run as the user runs them:
 * the project from the New Speech Project wizard (ProjectJobs), the flow drawn in its call flow editor and saved, the builders run by
 * a workspace build, the actions as their menus register them. JDK types in and out.
 */
public class GenerateJobs {

	/**
	 * In the main flow's open editor: an Announce form with a prompt, a data node with a database operation and a
	 * return node, joined start to end (unless joined is false), then saved as the user saves.
	 */
	public static String drawFlow(String project, boolean joined) throws Exception {
		return ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart editor = page.getActiveEditor();
			IApplicationFlow flow = editor.getAdapter(IApplicationFlow.class);
			IAppFlowNode root = flow.findFlowNodeByName("AppRoot");
			IAppFlowNode announce = node(flow, "Form", "Announce");
			Prompt prompt = new Prompt();
			prompt.setProperty("Name", "Welcome");
			announce.getNodeDetails().addChild(prompt);
			announce.getNodeDetails().addChild(new Submit());
			IAppFlowNode data = node(flow, "Data", "Lookup");
			DatabaseOperation lookup = new DatabaseOperation();
			lookup.setProperty("Name", "lookup");
			data.getNodeDetails().addChild(0, lookup);
			IAppFlowNode done = node(flow, "Return", "Done");
			connect(flow, root, root.getNodeDetails(), announce);
			connect(flow, announce, child(announce, Submit.class), data);
			if (joined) {
				connect(flow, data, child(data, com.jaltatia.sce.callflow.internal.flowitem.Next.class), done);
			}
			editor.doSave(new NullProgressMonitor());
			return editor.getTitle();
		});
	}

	/**
	 * In the main flow's open editor: a Menu "Choose" playing menuPrompt, whose choice "order" (key 1) leads to a Form
	 * "Order" whose Field "number" plays fieldPrompt and takes input with the grammar, submitted to a return node "Done";
	 * saved.
	 */
	public static String drawMenuAndField(String project, String menuPrompt, String fieldPrompt, String grammar) throws Exception {
		return ui(() -> {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			IApplicationFlow flow = editor.getAdapter(IApplicationFlow.class);
			IAppFlowNode root = flow.findFlowNodeByName("AppRoot");
			IAppFlowNode menu = node(flow, "Menu", "Choose");
			Prompt prompt = new Prompt();
			prompt.setProperty("Name", menuPrompt);
			menu.getNodeDetails().addChild(prompt);
			Choice choice = new Choice();
			choice.setProperty("Name", "order");
			choice.setProperty("ActivateDTMF", "1");
			menu.getNodeDetails().addChild(choice);
			IAppFlowNode order = node(flow, "Form", "Order");
			Field field = new Field();
			field.setProperty("Name", "number");
			order.getNodeDetails().addChild(field);
			Prompt ask = new Prompt();
			ask.setProperty("Name", fieldPrompt);
			field.addChild(ask);
			Grammar digits = new Grammar();
			digits.setProperty("Name", grammar);
			field.addChild(digits);
			order.getNodeDetails().addChild(new Submit());
			IAppFlowNode done = node(flow, "Return", "Done");
			connect(flow, root, root.getNodeDetails(), menu);
			connect(flow, menu, choice, order);
			connect(flow, order, child(order, Submit.class), done);
			editor.doSave(new NullProgressMonitor());
			return editor.getTitle();
		});
	}

	static IAppFlowNode node(IApplicationFlow flow, String type, String name) throws Exception {
		IAppFlowNode node = (IAppFlowNode) Class.forName("com.jaltatia.sce.callflow.internal.appflow." + type).getConstructor().newInstance();
		node.setProperty("Name", name);
		// the editor's edit part gives a data node its details as it shows it
		flow.addNode(node);
		if (node.getNodeDetails() == null) {
			node.setNodeDetails((IRootFlowItem) Class.forName("com.jaltatia.sce.callflow.internal.flowitem." + type).getConstructor().newInstance());
		}
		return node;
	}

	static IFlowItem child(IAppFlowNode node, Class<?> type) {
		for (IFlowItem item : node.getNodeDetails().getChildren()) {
			if (type.isInstance(item)) {
				return item;
			}
		}
		throw new IllegalStateException(type.getSimpleName() + " missing in " + node.getNodeDetails().getChildren());
	}

	static void connect(IApplicationFlow flow, IAppFlowNode from, IFlowItem terminal, IAppFlowNode to) {
		CreateConnectionCommand command = new CreateConnectionCommand();
		command.setFlow(flow);
		command.setSource(from);
		command.setTarget(to);
		command.setSourceTerminalId(terminal.getFlowObjectId());
		command.execute();
	}

	/** Writes a file into the project (what another of the user's editors or connectors would have written). */
	public static void putFile(String project, String path, String content) throws Exception {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			org.eclipse.core.resources.IContainer parent = file.getParent();
			java.util.Deque<org.eclipse.core.resources.IFolder> missing = new java.util.ArrayDeque<>();
			while (parent instanceof org.eclipse.core.resources.IFolder && !parent.exists()) {
				missing.push((org.eclipse.core.resources.IFolder) parent);
				parent = parent.getParent();
			}
			for (org.eclipse.core.resources.IFolder folder : missing) {
				folder.create(true, true, null);
			}
			file.create(in, true, null);
		}
	}

	/**
	 * The workspace build that the last save started (Build Automatically, the IDE's default), joined: the project's
	 * builders in the order of its build spec, the Java builder compiling into WEB-INF/classes.
	 */
	public static Map<String, String> build(String project) throws Exception {
		// the code generation that the flow's save started (family "<project>;") sleeps a moment before it runs
		Job.getJobManager().join(project + ";", null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		Map<String, String> files = new LinkedHashMap<String, String>();
		p.accept(resource -> {
			if (resource instanceof IFile && (resource.getName().endsWith(".java") || resource.getName().equals("web.xml"))) {
				try (java.io.InputStream in = ((IFile) resource).getContents()) {
					files.put(resource.getProjectRelativePath().toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return true;
		});
		return files;
	}

	/** Runs the action registered under the id (popup object contributions and action sets) on the selected resource. */
	public static void runAction(String actionId, String project, String path) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		IResource selected = path == null ? p : p.findMember(path);
		IConfigurationElement action = null;
		for (String point : new String[] { "org.eclipse.ui.popupMenus", "org.eclipse.ui.actionSets" }) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
				for (IConfigurationElement child : element.getChildren("action")) {
					if (child.getAttribute("id").equals(actionId)) {
						action = child;
					}
				}
			}
		}
		IConfigurationElement found = action;
		ui(() -> {
			Object delegate = found.createExecutableExtension("class");
			Action proxy = new Action() {
			};
			if (delegate instanceof IObjectActionDelegate) {
				((IObjectActionDelegate) delegate).setActivePart(proxy,
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
			}
			if (delegate instanceof IWorkbenchWindowActionDelegate) {
				((IWorkbenchWindowActionDelegate) delegate).init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			}
			org.eclipse.ui.IActionDelegate d = (org.eclipse.ui.IActionDelegate) delegate;
			d.selectionChanged(proxy, new StructuredSelection(selected));
			d.run(proxy);
			return null;
		});
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
	}

	/** Problem markers of the project's flows: "type: message", once the flow validations that saves started are done. */
	public static List<String> markers(String project) throws Exception {
		ExportJobs.join("Validate Callflow");
		ExportJobs.join("Callflow Validation");
		List<String> found = new ArrayList<String>();
		for (IMarker marker : ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFolder("flow")
				.findMarkers(null, true, IResource.DEPTH_INFINITE)) {
			found.add(marker.getType() + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
		}
		return found;
	}

}
