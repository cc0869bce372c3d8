package com.jaltatia.sce.designer.jobs;

import static com.jaltatia.sce.designer.jobs.EditorJobs.center;
import static com.jaltatia.sce.designer.jobs.EditorJobs.click;
import static com.jaltatia.sce.designer.jobs.EditorJobs.setProperty;
import static com.jaltatia.sce.designer.jobs.EditorJobs.tool;
import static com.jaltatia.sce.designer.jobs.EditorJobs.ui;
import static com.jaltatia.sce.designer.jobs.StartJobs.labels;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.internal.actions.ValidateAction;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorUIExtension;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.search.TreeMatchElement;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.vp.admin.variables.ExportAdminVar;
import com.jaltatia.vp.admin.variables.ui.AdminVariable;
import com.jaltatia.sce.core.search.internal.Match;
import com.jaltatia.sce.core.search.internal.SearchQuery;
import com.jaltatia.sce.core.search.internal.SearchResult;

/**
 * Resource jobs of the designer run inside the workbench: copy/paste across projects, search, configurable
 * variables, the Oceana services connector. JDK types in and out.
 */
public class ResourceJobs {

	/** Dialogs the closer saw ("title: labels"), in order. */
	private static final List<String> DIALOGS = new ArrayList<String>();

	private static Thread closer;

	/** Creates a speech project as the user does: the New Speech Project wizard from the registry, Finish. */
	public static String speechProject(String name) throws Exception {
		// Window/Preferences/Tomcat: the Tomcat home (the wizard only checks that one is set)
		java.io.File tomcat = new java.io.File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getParentFile(), "tomcat");
		new java.io.File(tomcat, "lib").mkdirs();
		new java.io.File(tomcat, "webapps").mkdirs();
		org.eclipse.jface.preference.IPreferenceStore prefs = com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin.getDefault().getPreferenceStore();
		prefs.setValue("tomcatDir", tomcat.getPath());
		prefs.setValue("tomcatVersion", "tomcatV8");
		return ui(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			INewWizard wizard = (INewWizard) workbench.getNewWizardRegistry()
					.findWizard("com.jaltatia.sce.core.ui.wizards.NewSpeechProject").createWizard();
			wizard.init(workbench, null);
			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			IWizard w = wizard;
			((Text) find(w.getStartingPage().getControl(), Text.class)).setText(name);
			// the language page of a fresh installation: package name, then the first of each language list
			Composite languages = (Composite) w.getPages()[w.getPageCount() - 1].getControl();
			((Text) find(languages, Text.class)).setText("English");
			for (Control control : languages.getChildren()) {
				// Only combos still empty get their first entry. The Modify notification lets the
				// page react as if the user had chosen it.
				if (control instanceof Combo && ((Combo) control).getText().isEmpty()) {
					((Combo) control).select(0);
					control.notifyListeners(SWT.Modify, null);
				}
			}
			// performFinish runs only when the wizard says it can finish.
			boolean done = w.canFinish() && w.performFinish();
			dialog.close();
			// On failure this returns a diagnostic string: each page's name, whether it is
			// complete, and its error message.
			if (!done) {
				StringBuilder why = new StringBuilder("not finished:");
				for (org.eclipse.jface.wizard.IWizardPage page : w.getPages()) {
					why.append(' ').append(page.getName()).append('=').append(page.isPageComplete()).append('/')
							.append(((org.eclipse.jface.wizard.WizardPage) page).getErrorMessage());
				}
				return why.toString();
			}
			return ResourcesPlugin.getWorkspace().getRoot().getProject(name).getName();
		});
	}

	public static String read(String project, String path) throws Exception {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		// The file is refreshed at depth zero, so content written outside the workspace API, such
		// as by the export, is seen. A missing file gives null.
		file.refreshLocal(0, null);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = file.getContents()) {
			// The content is decoded as UTF-8 whatever charset the file declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Opens the Search dialog on the designer's page, types the pattern, presses Search as the user does and
	 * waits for the query.
	 *
	 * @return "node/item [type]" of each match
	 */
	public static List<String> search(String pattern, String type) throws Exception {
		SearchQuery query = runSearch(pattern, type);
		List<String> matches = new ArrayList<String>();
		SearchResult result = (SearchResult) query.getSearchResult();
		for (Object element : result.getElements()) {
			for (Object match : result.getMatches(element)) {
				// Each match of each element gives one entry, named parent/name of its tree
				// element.
				TreeMatchElement tree = (TreeMatchElement) ((Match) match).getElement();
				matches.add(tree.getParent().getName() + "/" + tree.getName());
			}
		}
		return matches;
	}

	/**
	 * For unused items: the search as above with "Search for unused items" checked, then its results as the Search
	 * view shows them, every level expanded.
	 *
	 * @return the labels of the view's tree, "parent/child" below the top level
	 */
	public static List<String> searchUnused(String pattern, String type) throws Exception {
		runSearch(pattern, type, "Search for unused items");
		return ui(() -> {
			Object view = searchUI("getSearchResultView");
			Object page = view.getClass().getMethod("getActivePage").invoke(view);
			// getViewer is declared on the direct superclass of the active page and is not public.
			// That is why it is looked up there and made accessible.
			java.lang.reflect.Method getViewer = page.getClass().getSuperclass().getDeclaredMethod("getViewer");
			getViewer.setAccessible(true);
			org.eclipse.jface.viewers.TreeViewer viewer = (org.eclipse.jface.viewers.TreeViewer) getViewer.invoke(page);
			// Without expanding, deeper levels may have no TreeItems yet and only the top level
			// would be listed.
			viewer.expandAll();
			List<String> shown = new ArrayList<String>();
			shown(viewer.getTree().getItems(), "", shown);
			return shown;
		});
	}

	/** The element types the designer's search page offers (its check boxes), by label. */
	public static List<String> searchTypes() {
		List<String> labels = new ArrayList<String>();
		for (com.jaltatia.sce.core.search.SearchUIManager.SearchElementType type : com.jaltatia.sce.core.search.SearchUIManager
				.getInstance().getSearchElements()) {
			labels.add(type.getLabel());
		}
		return labels;
	}

	/**
	 * This walks depth first, a parent before its children. Each label is prefixed with the path
	 * of its ancestors, e.g. "a/b/c".
	 */
	private static void shown(org.eclipse.swt.widgets.TreeItem[] items, String parent, List<String> shown) {
		for (org.eclipse.swt.widgets.TreeItem item : items) {
			shown.add(parent + item.getText());
			shown(item.getItems(), parent + item.getText() + "/", shown);
		}
	}

	/** Opens the Search dialog on the designer's page, types the pattern, checks the boxes, presses Search, waits for the query. */
	private static SearchQuery runSearch(String pattern, String... checks) throws Exception {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// The query count is taken before the dialog opens, so a query left from an earlier search
		// is not taken for this one.
		int before = ((Object[]) searchUI("getQueries")).length;
		// asyncExec returns at once, so this thread can go on to poll for the dialog while the UI
		// thread has it open.
		display.asyncExec(() -> {
			try {
				searchUI("openSearchDialog", PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
						"com.jaltatia.sce.search.ui.SearchPage");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		boolean pressed = false;
		// This polls up to 100 times, 100 ms apart (10 s), for a visible shell titled "Search". If
		// none turns up, pressed stays false and the query wait below still runs.
		for (int i = 0; i < 100 && !pressed; i++) {
			Thread.sleep(100);
			pressed = ui(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && "Search".equals(shell.getText())) {
						((Combo) find(shell, Combo.class)).setText(pattern);
						for (String label : checks) {
							check(shell, label);
						}
						// press answers true for a disabled Search button too, which ends the loop
						// without a click.
						return press(shell, "Search");
					}
				}
				return false;
			});
		}
		SearchQuery query = null;
		// the query runs as a background job: wait until it has been started and has ended
		for (int i = 0, idle = 0; i < 300 && idle < 20; i++) {
			Thread.sleep(100);
			Object[] queries = (Object[]) searchUI("getQueries");
			// The first entry of getQueries is taken as the newest. It only counts once the number
			// of queries has grown past the recorded count.
			query = queries.length > before ? (SearchQuery) queries[0] : null;
			// A poll counts as idle only while a query newer than the recorded count exists and is
			// not running. Twenty idle polls of 100 ms in a row (2 s) end the wait, and so does
			// the cap of 300 polls (30 s). If no new query ever appears, this returns null.
			idle = query == null || (Boolean) searchUI("isQueryRunning", query) ? 0 : idle + 1;
		}
		return query;
	}

	/**
	 * Adds a Data node holding one item of a data connector (as the palette makes them) to a flow and saves it.
	 */
	public static void addDataNode(String project, String flow, String node, String connectorItem, String itemName)
			throws Exception {
		ICallflowController controller = CallflowPlugin.getDefault().getCallflowController();
		IFile file = project(project).getFile("flow/" + flow + ".flow");
		ui(() -> {
		// Every lease is paired with a release in finally, and the flow is serialized before the
		// release.
		IApplicationFlow appFlow = controller.leaseApplicationFlow(file);
		try {
			IAppFlowNode data = (IAppFlowNode) CallflowPlugin.getDefault()
					.newInstance("com.jaltatia.sce.callflow.internal.appflow.Data", null, null);
			data.setProperty("Name", node);
			IRootFlowItem details = (IRootFlowItem) CallflowPlugin.getDefault().newInstance(
					FlowNodeItemMap.getInstance().getItemClassName(data.getClass().getName()), null, null);
			data.setNodeDetails(details);
			IFlowItem item = DataConnectorExtension.getDataConnectorExtension(connectorItem).createModel();
			item.setProperty("ext.type.id", connectorItem);
			item.setProperty("Name", itemName);
			details.addChild(item);
			appFlow.addNode(data);
			((com.jaltatia.sce.callflow.internal.appflow.FlowNode) data).initializeNodeDetailObjectIDs();
			controller.serializeApplicationFlow(appFlow, file, null);
		} finally {
			controller.releaseApplicationFlow(appFlow, file);
		}
		return null;
		});
	}

	/**
	 * In the main flow's editor a Data node joined from the AppRoot to a Return node (as GenerateJobs draws
	 * them); in the Data node's page each item's palette entry clicked, then the node's row, and the new item's
	 * properties set in the property sheet ({entry, property, value, ...}); saved.
	 */
	public static void placeItems(String project, String node, String[][] items) throws Exception {
		CallFlowEditor editor = (CallFlowEditor) EditorJobs.open(project, "flow/main.flow");
		ui(() -> {
			IApplicationFlow flow = (IApplicationFlow) editor.getAdapter(IApplicationFlow.class);
			IAppFlowNode root = flow.findFlowNodeByName("AppRoot");
			IAppFlowNode data = GenerateJobs.node(flow, "Data", node);
			GenerateJobs.connect(flow, root, root.getNodeDetails(), data);
			GenerateJobs.connect(flow, data, GenerateJobs.child(data, Next.class), GenerateJobs.node(flow, "Return", "Done"));
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			((EditPart) viewer.getEditPartRegistry().get(data)).performRequest(new Request(RequestConstants.REQ_OPEN));
			GraphicalViewer page = editor.getEditor(editor.getActivePage()).getAdapter(GraphicalViewer.class);
			// The first child of the page's contents is taken as the node's row.
			EditPart details = (EditPart) page.getContents().getChildren().get(0);
			for (String[] item : items) {
				// Children present before the click are remembered, so properties go only to the
				// item the click added.
				List<Object> before = new ArrayList<Object>(details.getChildren());
				tool(page, item[0]);
				click(page, center(details));
				for (Object child : details.getChildren()) {
					// Each items row must have an odd length, {entry, property, value, ...}.
					// Otherwise item[i + 1] runs past the end.
					for (int i = 1; i < item.length && !before.contains(child); i += 2) {
						setProperty(page, (EditPart) child, item[i], item[i + 1]);
					}
				}
			}
			editor.doSave(new NullProgressMonitor());
			return null;
		});
	}

	/**
	 * Validation of a flow as its popup menu runs it (Validate Call Flow).
	 *
	 * @return the messages of the error markers on the flow
	 */
	public static List<String> validate(String project, String flow) throws Exception {
		IFile file = project(project).getFile("flow/" + flow + ".flow");
		ui(() -> {
			ValidateAction validate = new ValidateAction();
			org.eclipse.jface.action.Action action = new org.eclipse.jface.action.Action() {
			};
			validate.selectionChanged(action, new org.eclipse.jface.viewers.StructuredSelection(file));
			validate.run(action);
			return null;
		});
		// This waits for manual builds and then 1 s more for the markers to be written.
		org.eclipse.core.runtime.jobs.Job.getJobManager().join(org.eclipse.core.resources.ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		Thread.sleep(1000);
		List<String> problems = new ArrayList<String>();
		// Subtypes of the marker type are included. Depth 0 reads only the flow file itself.
		for (org.eclipse.core.resources.IMarker marker : file.findMarkers("com.jaltatia.sce.core.validmarker", true, 0)) {
			problems.add(marker.getAttribute(org.eclipse.core.resources.IMarker.MESSAGE, ""));
		}
		return problems;
	}

	/** Adds a sub-flow reference node (to an existing sub-flow of the project) to a flow and saves it. */
	public static void addSubflowRef(String project, String flow, String node, String subflow) throws Exception {
		ICallflowController controller = CallflowPlugin.getDefault().getCallflowController();
		IFile file = project(project).getFile("flow/" + flow + ".flow");
		ui(() -> {
			IApplicationFlow appFlow = controller.leaseApplicationFlow(file);
			try {
				IAppFlowNode ref = (IAppFlowNode) CallflowPlugin.getDefault()
						.newInstance("com.jaltatia.sce.callflow.internal.appflow.SubFlowRef", null, null);
				ref.setProperty("Name", node);
				ref.setProperty("flowID", subflow);
				appFlow.addNode(ref);
				controller.serializeApplicationFlow(appFlow, file, null);
			} finally {
				controller.releaseApplicationFlow(appFlow, file);
			}
			return null;
		});
	}

	/**
	 * Copies nodes of a flow (as the Copy action writes them to the clipboard) and pastes them into a flow of
	 * another project (as the Paste command runs the flow's paste, with the resource copy processors from the
	 * registry).
	 *
	 * @return the problems the paste reported, then "nodes: ..." of the target flow
	 */
	public static List<String> copyPaste(String source, String sourceFlow, String target, String targetFlow,
			String... nodes) throws Exception {
		ICallflowController controller = CallflowPlugin.getDefault().getCallflowController();
		IFile from = project(source).getFile("flow/" + sourceFlow + ".flow");
		IFile to = project(target).getFile("flow/" + targetFlow + ".flow");
		return ui(() -> {
			IApplicationFlow sourceModel = controller.leaseApplicationFlow(from);
			IApplicationFlow targetModel = controller.leaseApplicationFlow(to);
			try {
				org.w3c.dom.Document dom = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.newDocument();
				org.w3c.dom.Element clip = (org.w3c.dom.Element) dom.appendChild(dom.createElement("ClipboardData"));
				clip.setAttribute("sourceProject", source);
				clip.setAttribute("sourceFile", sourceFlow);
				clip.setAttribute("sourcePackage", sourceModel.getProperty("Package"));
				clip.setAttribute("mode", CallflowConstants.CopyMode.COPY.toString());
				// Nodes are copied in the source flow's order. Names that match no node are
				// ignored.
				for (Object node : sourceModel.getNodes()) {
					if (java.util.Arrays.asList(nodes).contains(((IAppFlowNode) node).getProperty("Name"))) {
						((IAppFlowNode) node).writeToXML(dom, clip);
					}
				}
				IApplicationFlow.IPasteResults results = targetModel.pasteObjects(from, to, clip,
						CallflowConstants.CopyMode.COPY, true, new org.eclipse.core.runtime.NullProgressMonitor());
				List<String> out = new ArrayList<String>();
				// Problems are flattened one level: each message, then its children's messages.
				for (org.eclipse.core.runtime.IStatus problem : results.getProblems()) {
					out.add(problem.getMessage());
					for (org.eclipse.core.runtime.IStatus child : problem.getChildren()) {
						out.add(child.getMessage());
					}
				}
				// The paste is written before the names are listed, so the list shows the target
				// as saved.
				controller.serializeApplicationFlow(targetModel, to, null);
				StringBuilder names = new StringBuilder("nodes:");
				for (Object node : targetModel.getNodes()) {
					names.append(' ').append(((IAppFlowNode) node).getProperty("Name"));
				}
				out.add(names.toString());
				return out;
			} finally {
				controller.releaseApplicationFlow(sourceModel, from);
				controller.releaseApplicationFlow(targetModel, to);
			}
		});
	}

	/** Creates an empty flow file, as a new sub-flow starts. */
	public static void newFlow(String project, String flow) throws Exception {
		// create fails if the file already exists. force only concerns out-of-sync resources.
		project(project).getFile("flow/" + flow + ".flow").create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
	}

	/**
	 * The palette entries and generated code of a connector's items, as the dataConnector and dataConnectorUI
	 * registries pair them.
	 *
	 * @return "palette name: generated action" of each
	 */
	public static List<String> connectorItems(String connectorId) throws Exception {
		List<String> items = new ArrayList<String>();
		for (DataConnectorExtension ext : DataConnectorExtension.loadExtensions()) {
			if (connectorId.equals(ext.getPluggableConnectorId())) {
				DataConnectorUIExtension ui = DataConnectorUIExtension.getDataConnectorUIExtension(ext.getModelID());
				DataConnectorFlowItem item = ext.createModel();
				items.add(ui.getPaletteItemName() + ": " + ext.createCodeGenerator().generateConnectorItem(item, 0));
			}
		}
		return items;
	}

	/** Enables a pluggable connector for a project as the project's connector properties do. */
	public static String enableConnector(String project, String connectorId) throws Exception {
		return ui(() -> {
			// The connector is enabled for this one project only. The returned state is read back
			// afterwards.
			PluggableConnector.enableConnectorForProjects(connectorId, new IProject[] { project(project) }, true);
			return PluggableConnector.getPluggableExtensionStateForProject(connectorId, project(project)).name();
		});
	}

	/** The names and variable types of a project's variables of the given types. */
	public static List<String> variables(String project, String... types) {
		List<String> names = new ArrayList<String>();
		for (IJaltatiaResource resource : ResourceProviders.getProviderById("com.jaltatia.sce.variables")
				.getSortedResources(project(project))) {
			String type = ((IVariableInfo) resource).getProperty("variabletype");
			if (java.util.Arrays.asList(types).contains(type)) {
				names.add(resource.getName() + " " + type);
			}
		}
		return names;
	}

	/** Designer/Export Configurable Variables on the selected project; returns data/adminvarinfo.xml. */
	public static String exportAdminVars(String project) throws Exception {
		return ui(() -> {
			ExportAdminVar export = new ExportAdminVar();
			org.eclipse.jface.action.Action action = new org.eclipse.jface.action.Action() {
			};
			export.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			export.selectionChanged(action, new org.eclipse.jface.viewers.StructuredSelection(project(project)));
			// When the selection leaves the action disabled, nothing is exported.
			if (!action.isEnabled()) {
				return "disabled";
			}
			export.run(action);
			// The export writes the file itself, and read refreshes it before reading.
			return read(project, "data/adminvarinfo.xml");
		});
	}

	/**
	 * Sets a property of a configurable variable through its property sheet entry (029's admin-variable edit
	 * part), as the Properties view does.
	 *
	 * @return the property's value afterwards
	 */
	public static String editAdminVar(String project, String variable, String property, String value) throws Exception {
		return ui(() -> {
			AdminVariable editPart = new AdminVariable();
			for (IJaltatiaResource resource : ResourceProviders.getProviderById("com.jaltatia.sce.variables")
					.getSortedResources(project(project))) {
				if (resource.getName().equals(variable)) {
					// The last variable with that name becomes the model. With no match the model
					// stays unset.
					editPart.setModel(resource);
				}
			}
			editPart.getPropertyDescriptors();
			editPart.setPropertyValue(property, value);
			// The value is re-read from the provider, so the result is what was stored, not what
			// the edit part holds.
			for (IJaltatiaResource resource : ResourceProviders.getProviderById("com.jaltatia.sce.variables")
					.getSortedResources(project(project))) {
				if (resource.getName().equals(variable)) {
					return ((IVariableInfo) resource).getProperty(property);
				}
			}
			return null;
		});
	}

	/**
	 * Preferences, Platform Settings: types a parameter's name and value, presses Add Variable when it is
	 * enabled, then Apply and Close.
	 *
	 * @return whether Add Variable was enabled, then the stored parameters the simulator service hands out
	 */
	public static List<String> platformSetting(String name, String value) throws Exception {
		return ui(() -> {
			org.eclipse.jface.preference.PreferenceDialog dialog = org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.jaltatia.vp.admin.variables.platformSettings", null, null);
			// Not blocking lets open return, so the page can be driven in the same UI call.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Composite page = (Composite) ((org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage()).getControl();
			List<Text> texts = new ArrayList<Text>();
			collect(page, texts);
			// The first two Text fields in depth-first order must be the name and the value.
			texts.get(0).setText(name);
			texts.get(1).setText(value);
			List<String> out = new ArrayList<String>();
			// The enabled state is read before the press, which ignores a disabled button.
			out.add(String.valueOf(find(page, "Add Variable").isEnabled()));
			press(page, "Add Variable");
			press(dialog.getShell(), "Apply and Close");
			out.add(com.jaltatia.sce.core.CorePlugin.getDefault().getPreferenceStore().getString("platform.setttings.params"));
			return out;
		});
	}

	private static void collect(Composite parent, List<Text> texts) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Text) {
				texts.add((Text) control);
			} else if (control instanceof Composite) {
				collect((Composite) control, texts);
			}
		}
	}

	private static Control find(Composite parent, String buttonLabel) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && buttonLabel.equals(((Button) control).getText())) {
				return control;
			}
			if (control instanceof Composite && find((Composite) control, buttonLabel) != null) {
				return find((Composite) control, buttonLabel);
			}
		}
		return null;
	}

	/** The search UI's static methods (org.eclipse.search is not among the bundles the jobs require). */
	private static Object searchUI(String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : Platform.getBundle("org.eclipse.search").loadClass("org.eclipse.search.ui.NewSearchUI")
				.getMethods()) {
			// Only the name and the argument count match, except that with two or more arguments
			// the second parameter must be a String. This picks openSearchDialog(window, pageId)
			// among its overloads.
			if (m.getName().equals(method) && m.getParameterCount() == args.length
					&& (args.length < 2 || m.getParameterTypes()[1] == String.class)) {
				// The methods of NewSearchUI are static, so there is no receiver.
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Starts closing the dialogs that open, as the user closing their windows, and forgets those seen. */
	public static void closeDialogs() {
		// The lock is shared with the closer's runnable, which adds entries from the UI thread.
		synchronized (DIALOGS) {
			DIALOGS.clear();
		}
		// Only one closer thread is ever started. Later calls only clear the list of seen dialogs.
		if (closer == null) {
			closer = new Thread(() -> {
				Display display = PlatformUI.getWorkbench().getDisplay();
				// The thread ends when the display is disposed or the thread is interrupted. As a
				// daemon, it does not keep the VM alive.
				while (!display.isDisposed()) {
					// A scan is queued every 300 ms. It records the shell's title and labels
					// before closing it.
					display.asyncExec(() -> {
						for (Shell shell : display.getShells()) {
							// Wizard dialogs are left for speechProject to close, and the Search
							// dialog is left for runSearch to drive.
							if (shell.isVisible() && shell.getData() instanceof Dialog
									&& !(shell.getData() instanceof WizardDialog) && !"Search".equals(shell.getText())) {
								StringBuilder text = new StringBuilder(shell.getText()).append(':');
								labels(shell, text);
								synchronized (DIALOGS) {
									DIALOGS.add(text.toString());
								}
								shell.close();
							}
						}
					});
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}, "dialog closer");
			closer.setDaemon(true);
			closer.start();
		}
	}

	/**
	 * The list is copied under the lock so the caller never iterates over it while the closer is
	 * adding.
	 */
	public static List<String> dialogs() {
		synchronized (DIALOGS) {
			return new ArrayList<String>(DIALOGS);
		}
	}

	private static boolean press(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			// Mnemonic ampersands are stripped before comparing. find(parent, label) compares the
			// raw text.
			if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
				// as a click: a disabled button does nothing
				if (control.isEnabled()) {
					((Button) control).notifyListeners(SWT.Selection, null);
				}
				return true;
			}
			if (control instanceof Composite && press((Composite) control, label)) {
				return true;
			}
		}
		return false;
	}

	private static void check(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			// Every matching button is checked, not just the first. setSelection sends no event.
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				((Button) control).setSelection(true);
			} else if (control instanceof Composite) {
				check((Composite) control, label);
			}
		}
	}

	/**
	 * The control itself counts. Otherwise the first match depth first is returned, or null.
	 */
	private static Control find(Control control, Class<?> type) {
		if (type.isInstance(control)) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}
