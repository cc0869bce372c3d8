package com.jaltatia.sce.designer.jobs;

import com.jaltatia.sce.callflow.IBendpoint;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.action.RedrawConnectorAction;
import com.jaltatia.sce.callflow.ui.editpart.LabelEditPart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.EditPart;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.TreeEditPart;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swt.custom.CTabFolder;

/**
 * Call flow editor jobs in the running workbench; JDK types in and out.
 */
public class EditorJobs {

	/** SWT's event of drag and drop, which it hands to a drag source's and a drop target's listeners. */
	private static final Class<?> DNDEVENT = dndEventClass();

	/** Makes a speech project as the user does: the New Speech Project wizard of the registry, Finish pressed. */
	public static void newSpeechProject(String name) throws Exception {
		Shell shell = ui(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			INewWizard wizard = (INewWizard) workbench.getNewWizardRegistry()
					.findWizard("com.jaltatia.sce.core.ui.wizards.NewSpeechProject").createWizard();
			wizard.init(workbench, StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			for (IWizardPage page : wizard.getPages()) {
				if (page.getControl() == null) {
					page.createControl(dialog.getShell());
				}
				for (Control control : controls(page.getControl(), new ArrayList<Control>())) {
					if (control instanceof Text && page instanceof WizardNewProjectCreationPage) {
						((Text) control).setText(name);
						break;
					}
					if (control instanceof Text && ((Text) control).getText().isEmpty()) {
						((Text) control).setText("English");
					}
					if (control instanceof Combo && ((Combo) control).getText().isEmpty() && ((Combo) control).getItemCount() > 0) {
						((Combo) control).select(0);
						((Combo) control).notifyListeners(SWT.Modify, null);
					}
				}
			}
			dialog.getShell().getDisplay().asyncExec(() -> press(dialog.getShell(), "Finish"));
			return dialog.getShell();
		});
		closeDialogsUntil(() -> shell.isDisposed());
	}

	/** Closes, as the user closing their windows, the dialogs that open until the condition holds. */
	static List<String> closeDialogsUntil(Callable<Boolean> done) throws Exception {
		List<String> seen = new ArrayList<String>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		for (int i = 0; i < 600 && !ui(done); i++) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof WizardDialog)) {
						StringBuilder text = new StringBuilder(shell.getText()).append(':');
						for (Control control : controls(shell, new ArrayList<Control>())) {
							if (control instanceof org.eclipse.swt.widgets.Label && !((org.eclipse.swt.widgets.Label) control).getText().isEmpty()) {
								text.append(' ').append(((org.eclipse.swt.widgets.Label) control).getText());
							}
						}
						seen.add(text.toString());
						shell.close();
					}
				}
			});
			Thread.sleep(100);
		}
		return seen;
	}

	/** Closes the open editors without saving (the workbench would otherwise ask at its end). */
	public static void closeEditors() throws Exception {
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	/**
	 * A project closed while, beside its main flow, a text file outside the workspace is open in an editor (its input
	 * is no workspace file): the project's editors close with it. Gives the titles of the editors open after the close.
	 */
	public static List<String> closeProjectBesideAnOutsideFile(String project, String outsideFile) throws Exception {
		closeEditors();
		ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				new java.io.File(outsideFile).toURI(), "org.eclipse.ui.DefaultTextEditor", true));
		open(project, "flow/main.flow");
		ResourcesPlugin.getWorkspace().getRoot().getProject(project).close(null);
		List<String> out = ui(() -> {
			List<String> titles = new ArrayList<String>();
			for (org.eclipse.ui.IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
				titles.add(ref.getTitle());
			}
			return titles;
		});
		closeEditors();
		return out;
	}

	/** Opens a flow file of a project through the editor registry. */
	static IEditorPart open(String project, String path) throws Exception {
		return ui(() -> {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
			return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		});
	}

	/**
	 * In the main flow a Form node from the palette, a connection from the AppRoot's Start terminal to it, a
	 * Prompt item in the node's page, its comments set in the property sheet, a label with a new background colour;
	 * saved.
	 *
	 * @return the saved flow file, the commands the tool gave on a second connection from the same terminal, whether
	 *         the editor is still dirty
	 */
	public static List<String> editMainFlow(String project) throws Exception {
		newSpeechProject(project);
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		return ui(() -> {
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			EditPart start = formFromStart(viewer);
			EditPart form = part(viewer.getContents(), "Form");
			int commands = stackSize(viewer);
			tool(viewer, "Connection");
			click(viewer, center(start));
			click(viewer, center(form));
			String refused = String.valueOf(stackSize(viewer) - commands);

			setProperty(viewer, form, "Comments", "asks for the account");
			tool(viewer, "Label");
			click(viewer, new Point(300, 40));
			EditPart label = part(viewer.getContents(), "Label");
			// what the Change Background Color action does with the colour its (native) colour dialog returns
			((LabelEditPart) label).changeBackgroundColor(new Color(null, 10, 20, 30));

			form.performRequest(new Request(RequestConstants.REQ_OPEN));
			GraphicalViewer items = editor.getEditor(editor.getActivePage()).getAdapter(GraphicalViewer.class);
			tool(items, "Prompt");
			click(items, center((EditPart) items.getContents().getChildren().get(0)));

			editor.doSave(new NullProgressMonitor());
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
			return List.of(new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8), refused,
					String.valueOf(editor.isDirty()));
		});
	}

	/**
	 * The main flow saved while its file is read-only (as a version control checkout leaves it).
	 *
	 * @return the message of the failure the save reported, null if it reported none
	 */
	public static String saveReadOnlyMainFlow(String project) throws Exception {
		newSpeechProject(project);
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
		com.jaltatia.sce.callflow.ICallflowController controller =
				com.jaltatia.sce.callflow.CallflowPlugin.getDefault().getCallflowController();
		com.jaltatia.sce.callflow.IApplicationFlow flow = controller.leaseApplicationFlow(file);
		org.eclipse.core.resources.ResourceAttributes attributes = file.getResourceAttributes();
		attributes.setReadOnly(true);
		file.setResourceAttributes(attributes);
		try {
			controller.serializeApplicationFlow(flow, file, null);
			return null;
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		} finally {
			attributes.setReadOnly(false);
			file.setResourceAttributes(attributes);
			controller.releaseApplicationFlow(flow, file);
		}
	}

	/**
	 * In the main flow a Form node connected from the AppRoot's Start terminal, two bendpoints on the connection;
	 * the connection selected, Re-layout Connection run, then Undo.
	 *
	 * @return the bendpoints of the connection before, after the re-layout, after the undo
	 */
	public static List<String> relayoutConnection(String project) throws Exception {
		newSpeechProject(project);
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		return ui(() -> {
			IEditorPart flowEditor = editor.getEditor(0);
			GraphicalViewer viewer = flowEditor.getAdapter(GraphicalViewer.class);
			EditPart start = formFromStart(viewer);
			EditPart connection = (EditPart) ((GraphicalEditPart) start).getSourceConnections().get(0);
			IConnection model = (IConnection) connection.getModel();
			model.insertBendpoint(0, 200, 60);
			model.insertBendpoint(1, 250, 90);
			viewer.flush();
			viewer.select(connection);
			RedrawConnectorAction action = new RedrawConnectorAction(flowEditor);
			action.setSelectionProvider(viewer);
			action.update();
			List<String> out = new ArrayList<String>();
			out.add(bendpoints(model));
			action.run();
			out.add(bendpoints(model));
			viewer.getEditDomain().getCommandStack().undo();
			out.add(bendpoints(model));
			return out;
		});
	}

	/**
	 * In the main flow a Form node, a Property item in its page, its grammar max. age entered in the property
	 * sheet as a number of seconds.
	 *
	 * @return the grammar max. age the item keeps
	 */
	public static String grammarMaxAge(String project, String seconds) throws Exception {
		newSpeechProject(project);
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		return ui(() -> {
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			tool(viewer, "Form");
			click(viewer, new Point(300, 150));
			EditPart form = part(viewer.getContents(), "Form");
			form.performRequest(new Request(RequestConstants.REQ_OPEN));
			GraphicalViewer items = editor.getEditor(editor.getActivePage()).getAdapter(GraphicalViewer.class);
			EditPart formItem = (EditPart) items.getContents().getChildren().get(0);
			tool(items, "Property");
			click(items, center(formItem));
			EditPart property = part(formItem, "Property");
			setProperty(items, property, "Grammar max. age", seconds);
			return ((com.jaltatia.sce.callflow.IFlowItem) property.getModel()).getProperty("grammarmaxage");
		});
	}

	/** A Form node drawn in the main flow and connected from the AppRoot's Start terminal; gives that terminal. */
	private static EditPart formFromStart(GraphicalViewer viewer) {
		tool(viewer, "Form");
		click(viewer, new Point(300, 150));
		EditPart start = (EditPart) part(viewer.getContents(), "AppRoot").getChildren().get(0);
		tool(viewer, "Connection");
		click(viewer, center(start));
		click(viewer, center(part(viewer.getContents(), "Form")));
		return start;
	}

	private static String bendpoints(IConnection connection) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<IBendpoint> it = connection.bendpointIterator(); it.hasNext();) {
			IBendpoint bp = it.next();
			sb.append(bp.getXPosition()).append(',').append(bp.getYPosition()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Two prompt files in the project's English prompts folder; in the main flow a Menu node from the palette, a
	 * Prompt item in its page, the prompt chosen in the property sheet among those it offers (Name Constant); saved.
	 *
	 * @return the prompts offered, the saved flow file
	 */
	public static List<String> chooseMenuPrompt(String project, String prompt) throws Exception {
		GenerateJobs.putFile(project, "english/prompts/Welcome.prompt", "Welcome");
		GenerateJobs.putFile(project, "english/prompts/Goodbye.prompt", "Goodbye");
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		return ui(() -> {
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			tool(viewer, "Menu");
			click(viewer, new Point(300, 150));
			part(viewer.getContents(), "Menu").performRequest(new Request(RequestConstants.REQ_OPEN));
			GraphicalViewer items = editor.getEditor(editor.getActivePage()).getAdapter(GraphicalViewer.class);
			tool(items, "Prompt");
			EditPart menu = (EditPart) items.getContents().getChildren().get(0);
			click(items, center(menu));
			List<String> offered = chooseName(items, part(menu, "Prompt"), prompt);
			editor.doSave(new NullProgressMonitor());
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
			return List.of(String.join(",", offered), new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8));
		});
	}

	/**
	 * A grammar file in the project's English grammars folder; in the main flow a Form node from the palette, in
	 * its page a Field from the palette and in the field a Grammar from the palette, the grammar chosen in the property
	 * sheet among those it offers (Name Constant); saved and built.
	 *
	 * @return the grammars offered, the saved flow file, the form's generated class
	 */
	public static List<String> chooseFieldGrammar(String project, String grammar, String content) throws Exception {
		GenerateJobs.putFile(project, "english/grammars/" + grammar + ".gram", content);
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		List<String> out = ui(() -> {
			EditPart field = formField(editor);
			GraphicalViewer items = (GraphicalViewer) field.getViewer();
			tool(items, "Grammar");
			click(items, center(field));
			List<String> offered = chooseName(items, part(field, "Grammar"), grammar);
			editor.doSave(new NullProgressMonitor());
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
			return new ArrayList<String>(List.of(String.join(",", offered), new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8)));
		});
		out.add(GenerateJobs.build(project).get("WEB-INF/src/flow/untitledForm1.java"));
		return out;
	}

	/**
	 * Files dragged from the Project Explorer and dropped as SWT joins its drag source to an editor's drop target:
	 * a grammar file of the project onto the Field of a Form's page (a Form and its Field from the palette), then a
	 * prompt file and a sub-flow of another project onto the main flow's canvas; saved.
	 *
	 * @return the saved flow file, whether the sub-flow is now in the project, the prompt file's text in the project
	 *         (empty if it is not there)
	 */
	public static List<String> dropFromExplorer(String project, String grammar, String other, String prompt, String subflow)
			throws Exception {
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		ui(() -> {
			EditPart field = formField(editor);
			IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
			drag(workspace.getProject(project).getFile("english/grammars/" + grammar + ".gram"), field.getViewer().getControl(),
					center(field));
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			// the Application Flow tab clicked
			Control tabs = viewer.getControl();
			while (!(tabs instanceof CTabFolder)) {
				tabs = tabs.getParent();
			}
			Event click = new Event();
			click.item = ((CTabFolder) tabs).getItem(0);
			((CTabFolder) tabs).setSelection(0);
			tabs.notifyListeners(SWT.Selection, click);
			drag(workspace.getProject(other).getFile("english/prompts/" + prompt + ".prompt"), viewer.getControl(), new Point(300, 300));
			drag(workspace.getProject(other).getFile("flow/" + subflow + ".flow"), viewer.getControl(), new Point(300, 450));
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		IFile copied = p.getFile("english/prompts/" + prompt + ".prompt");
		return List.of(new String(p.getFile("flow/main.flow").getContents(true).readAllBytes(), StandardCharsets.UTF_8),
				String.valueOf(p.getFile("flow/" + subflow + ".flow").exists()),
				copied.exists() ? new String(copied.getContents(true).readAllBytes(), StandardCharsets.UTF_8) : "");
	}

	/**
	 * A grammar file of the project and a file whose name has no extension, selected together in the Project Explorer
	 * and dragged onto the Field of a Form's page (a Form and its Field from the palette).
	 *
	 * @return the Field's items before and after the drop
	 */
	public static List<Integer> dropWithFileWithoutExtension(String project, String grammar, String path) throws Exception {
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		return ui(() -> {
			EditPart field = formField(editor);
			int before = field.getChildren().size();
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
			drag(p.getFile("english/grammars/" + grammar + ".gram"), field.getViewer().getControl(), center(field), p.getFile(path));
			return List.of(before, field.getChildren().size());
		});
	}

	/** In the open main flow a Form node from the palette, its page opened, a Field from the palette in it. */
	private static EditPart formField(CallFlowEditor editor) {
		GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
		tool(viewer, "Form");
		click(viewer, new Point(300, 150));
		part(viewer.getContents(), "Form").performRequest(new Request(RequestConstants.REQ_OPEN));
		GraphicalViewer items = editor.getEditor(editor.getActivePage()).getAdapter(GraphicalViewer.class);
		EditPart form = (EditPart) items.getContents().getChildren().get(0);
		tool(items, "Field");
		click(items, center(form));
		// the new row laid out, as it is drawn before the user points at it
		while (items.getControl().getDisplay().readAndDispatch()) {
		}
		return part(form, "Field");
	}

	/** Chooses a name among those the item's Name Constant offers in the property sheet; the names offered. */
	private static List<String> chooseName(GraphicalViewer viewer, EditPart item, String name) {
		UndoablePropertySheetEntry root = new UndoablePropertySheetEntry(viewer.getEditDomain().getCommandStack());
		root.setValues(new Object[] { item });
		for (IPropertySheetEntry entry : root.getChildEntries()) {
			if (entry.getDisplayName().equals("Name Constant")) {
				Shell shell = new Shell();
				ComboBoxCellEditor cell = (ComboBoxCellEditor) entry.getEditor(shell);
				List<String> offered = List.of(cell.getItems());
				cell.setValue(offered.indexOf(name));
				entry.applyEditorValue();
				shell.dispose();
				return offered;
			}
		}
		throw new IllegalStateException("no Name Constant");
	}

	/**
	 * A file (with any more files) selected in the Project Explorer, dragged from its tree and dropped at a point of a
	 * control, the drag source's and drop target's listeners called in the order SWT calls them, the drop given the
	 * data the source set for the transfer type the target took.
	 */
	private static void drag(IFile file, Control to, Point at, IFile... more) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonViewer explorer = ((CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer();
		List<IFile> files = new ArrayList<IFile>(List.of(file));
		files.addAll(List.of(more));
		explorer.setSelection(new StructuredSelection(files), true);
		// a drag starts only from the focused tree of the active window
		Display display = explorer.getTree().getDisplay();
		for (int i = 0; i < 50 && display.getFocusControl() != explorer.getTree(); i++) {
			explorer.getTree().getShell().forceActive();
			explorer.getTree().forceFocus();
			while (display.readAndDispatch()) {
			}
			Thread.sleep(100);
		}
		DragSource source = (DragSource) explorer.getTree().getData(DND.DRAG_SOURCE_KEY);
		DropTarget target = (DropTarget) to.getData(DND.DROP_TARGET_KEY);
		List<TransferData> types = new ArrayList<TransferData>();
		for (Transfer transfer : source.getTransfer()) {
			types.addAll(List.of(transfer.getSupportedTypes()));
		}
		Event event = dndEvent(source, null);
		source.notifyListeners(DND.DragStart, event);
		if (!event.doit) {
			throw new IllegalStateException("the Project Explorer started no drag");
		}
		Point point = to.toDisplay(at);
		event = dndEvent(target, types.toArray(new TransferData[0]));
		event.x = point.x;
		event.y = point.y;
		for (int type : new int[] { DND.DragEnter, DND.DragOver, DND.DragLeave, DND.DropAccept }) {
			target.notifyListeners(type, event);
		}
		TransferData dataType = (TransferData) dndField("dataType").get(event);
		Event set = dndEvent(source, null);
		dndField("dataType").set(set, dataType);
		source.notifyListeners(DND.DragSetData, set);
		event.data = set.data;
		target.notifyListeners(DND.Drop, event);
		Event finished = dndEvent(source, null);
		finished.detail = event.detail;
		source.notifyListeners(DND.DragEnd, finished);
	}

	private static Class<?> dndEventClass() {
		try {
			return Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DND.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A field of SWT's event of drag and drop (a class private to its package). */
	private static java.lang.reflect.Field dndField(String name) throws Exception {
		java.lang.reflect.Field field = DNDEVENT.getField(name);
		field.setAccessible(true);
		return field;
	}

	/** SWT's event of drag and drop for a widget. */
	private static Event dndEvent(Widget widget, TransferData[] types) throws Exception {
		java.lang.reflect.Constructor<?> make = DNDEVENT.getDeclaredConstructor();
		make.setAccessible(true);
		Event event = (Event) make.newInstance();
		event.widget = widget;
		event.display = widget.getDisplay();
		event.doit = true;
		event.detail = DND.DROP_COPY;
		dndField("operations").set(event, DND.DROP_COPY | DND.DROP_MOVE);
		if (types != null) {
			dndField("dataTypes").set(event, types);
			dndField("dataType").set(event, types[0]);
		}
		return event;
	}

	/**
	 * The New Sub-flow wizard of the registry, opened on the project, the name typed.
	 *
	 * @return the page's message and whether Finish is enabled; when it is, after Finish the new flow file and the
	 *         title of the editor it opened
	 */
	public static List<String> newSubflow(String project, String name) throws Exception {
		List<String> out = new ArrayList<String>();
		ui(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			INewWizard wizard = (INewWizard) workbench.getNewWizardRegistry()
					.findWizard("com.jaltatia.sce.callflow.ui.wizard.NewSubflowWizard").createWizard();
			wizard.init(workbench, new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			for (Control control : controls(dialog.getShell(), new ArrayList<Control>())) {
				if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0) {
					((Text) control).setText(name);
				}
			}
			out.add(((WizardPage) wizard.getPages()[0]).getMessage());
			out.add(String.valueOf(wizard.canFinish()));
			if (!wizard.canFinish()) {
				dialog.close();
				return null;
			}
			press(dialog.getShell(), "Finish");
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/" + name + ".flow");
			out.add(new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8));
			out.add(workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle());
			return null;
		});
		return out;
	}

	/**
	 * The Edit Event Types command run while the project's main flow is the active editor; in the page it opens
	 * an event type from the palette, named in the property sheet; saved.
	 *
	 * @return the page's title, the dialogs that opened ("title: text"), the saved main flow
	 */
	public static List<String> addEventType(String project, String name) throws Exception {
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		List<String> out = new ArrayList<String>();
		GraphicalViewer viewer = ui(() -> {
			IHandlerService handlers = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
			handlers.executeCommand("com.jaltatia.sce.callflow.ui.openEventTypeEditor", null);
			IEditorPart page = editor.getEditor(editor.getActivePage());
			out.add(page.getClass().getSimpleName());
			GraphicalViewer types = page.getAdapter(GraphicalViewer.class);
			tool(types, "Event Type");
			click(types, new Point(5, 5));
			return types;
		});
		out.addAll(closingDialogs(() -> {
			List<?> types = viewer.getContents().getChildren();
			setProperty(viewer, (EditPart) types.get(types.size() - 1), "Name", name);
		}));
		ui(() -> {
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("flow/main.flow");
		out.add(new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8));
		return out;
	}

	/**
	 * The project explorer's view of a project's flow folder and of the workspace; the Open action on the
	 * project's events item.
	 *
	 * @return the labels under the flow folder, the labels at the top, the title of the editor and of its page opened
	 */
	public static List<String> explorer(String project) throws Exception {
		return ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeAllEditors(false);
			CommonNavigator view = (CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER);
			CommonViewer viewer = view.getCommonViewer();
			IFolder flow = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFolder("flow");
			viewer.expandToLevel(flow, 1);
			List<String> out = new ArrayList<String>();
			Object events = null;
			StringBuilder labels = new StringBuilder();
			for (TreeItem item : ((TreeItem) viewer.testFindItem(flow)).getItems()) {
				labels.append(item.getText()).append(',');
				if (!(item.getData() instanceof IResource)) {
					events = item.getData();
				}
			}
			out.add(labels.toString());
			labels.setLength(0);
			for (TreeItem item : viewer.getTree().getItems()) {
				labels.append(item.getText()).append(',');
			}
			out.add(labels.toString());
			viewer.setSelection(new StructuredSelection(events), true);
			view.getViewSite().getActionBars().getGlobalActionHandler(ICommonActionConstants.OPEN).run();
			CallFlowEditor editor = (CallFlowEditor) page.getActiveEditor();
			out.add(editor.getTitle());
			out.add(editor.getEditor(editor.getActivePage()).getClass().getSimpleName());
			return out;
		});
	}

	/**
	 * The flow editor's Edit Java action on a Form node added from the palette, before and after the project
	 * is built.
	 *
	 * @return the dialogs the action opened before the build, the name of the file of the editor it opened after, the
	 *         dialogs of the Edit Generated Java popup action on the flow file
	 */
	public static List<String> editNodeJava(String project) throws Exception {
		CallFlowEditor editor = (CallFlowEditor) open(project, "flow/main.flow");
		IAction action = ui(() -> {
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			tool(viewer, "Form");
			click(viewer, new Point(300, 300));
			viewer.select(part(viewer.getContents(), "Form"));
			editor.doSave(new NullProgressMonitor());
			return editor.getEditor(0).getAdapter(ActionRegistry.class).getAction("editJavaClass");
		});
		List<String> out = new ArrayList<String>(closingDialogs(action::run));
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		out.addAll(closingDialogs(action::run));
		out.add(ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput().getName()));
		// the Edit Generated Java menu contribution of the resources' popup, on the flow file (in no language folder)
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement contribution : element.getChildren("action")) {
				if (contribution.getAttribute("id").equals("com.jaltatia.sce.core.popup.EditJava")) {
					IObjectActionDelegate delegate = (IObjectActionDelegate) contribution.createExecutableExtension("class");
					IAction popup = new Action(contribution.getAttribute("label")) {
					};
					delegate.selectionChanged(popup, new StructuredSelection(p.getFile("flow/main.flow")));
					out.addAll(closingDialogs(() -> delegate.run(popup)));
				}
			}
		}
		return out;
	}

	/** Runs a UI step that may open dialogs; closes each as the user closing its window does. */
	static List<String> closingDialogs(Runnable step) throws Exception {
		boolean[] done = new boolean[1];
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				step.run();
			} finally {
				done[0] = true;
			}
		});
		return closeDialogsUntil(() -> done[0]);
	}

	/** Takes a tool from the palette of the viewer's editor, as clicking its entry does. */
	static void tool(GraphicalViewer viewer, String label) {
		ToolEntry entry = entry(viewer.getEditDomain().getPaletteViewer().getPaletteRoot(), label);
		viewer.getEditDomain().setActiveTool(entry.createTool());
	}

	private static ToolEntry entry(PaletteEntry entry, String label) {
		if (entry instanceof ToolEntry && label.equals(entry.getLabel())) {
			return (ToolEntry) entry;
		}
		if (entry instanceof PaletteContainer) {
			for (Object child : ((PaletteContainer) entry).getChildren()) {
				ToolEntry found = entry((PaletteEntry) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A click of the first button at a point of the viewer's control, through the edit domain's active tool. */
	static void click(GraphicalViewer viewer, Point at) {
		Event event = new Event();
		event.widget = viewer.getControl();
		event.display = event.widget.getDisplay();
		event.x = at.x;
		event.y = at.y;
		event.button = 1;
		EditDomain domain = viewer.getEditDomain();
		domain.mouseMove(new MouseEvent(event), viewer);
		domain.mouseDown(new MouseEvent(event), viewer);
		event.stateMask = SWT.BUTTON1;
		domain.mouseUp(new MouseEvent(event), viewer);
		viewer.flush();
	}

	static Point center(EditPart part) {
		if (part instanceof TreeEditPart) {
			Rectangle bounds = ((TreeItem) ((TreeEditPart) part).getWidget()).getBounds();
			return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		}
		IFigure figure = ((GraphicalEditPart) part).getFigure();
		org.eclipse.draw2d.geometry.Rectangle bounds = figure.getBounds().getCopy();
		figure.translateToAbsolute(bounds);
		return new Point(bounds.getCenter().x, bounds.getCenter().y);
	}

	/** The child of a part whose model's class has the given simple name. */
	static EditPart part(EditPart parent, String modelClass) {
		for (Object child : parent.getChildren()) {
			if (((EditPart) child).getModel().getClass().getSimpleName().equals(modelClass)) {
				return (EditPart) child;
			}
		}
		throw new IllegalStateException("no " + modelClass + " in " + parent.getChildren());
	}

	static int stackSize(GraphicalViewer viewer) {
		return viewer.getEditDomain().getCommandStack().getCommands().length;
	}

	/**
	 * Sets a property of a part as the property sheet does: its cell editor's value (a combo's: the entry of that label)
	 * applied to the entry.
	 */
	static void setProperty(GraphicalViewer viewer, EditPart part, String name, Object value) {
		UndoablePropertySheetEntry root = new UndoablePropertySheetEntry(viewer.getEditDomain().getCommandStack());
		root.setValues(new Object[] { part });
		for (IPropertySheetEntry entry : root.getChildEntries()) {
			if (entry.getDisplayName().equals(name)) {
				Shell shell = new Shell();
				CellEditor cell = entry.getEditor(shell);
				// a combo's entry is chosen by its label
				cell.setValue(cell instanceof ComboBoxCellEditor && value instanceof String
						? List.of(((ComboBoxCellEditor) cell).getItems()).indexOf(value) : value);
				entry.applyEditorValue();
				shell.dispose();
				return;
			}
		}
		throw new IllegalStateException("no property " + name);
	}

	static List<Control> controls(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				controls(child, all);
			}
		}
		return all;
	}

	static void press(Control root, String label) {
		for (Control control : controls(root, new ArrayList<Control>())) {
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) {
				((Button) control).notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new IllegalStateException("no button " + label);
	}

	/** Runs on the workbench's UI thread; its exception comes back here. */
	static <T> T ui(Callable<T> job) throws Exception {
		Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result[0] = job.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
