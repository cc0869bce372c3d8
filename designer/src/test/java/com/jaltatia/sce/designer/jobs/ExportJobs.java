package com.jaltatia.sce.designer.jobs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Export and import jobs in the running workbench: the wizards of the export/import registries in a dialog,
 * their pages filled as the user fills them, Next and Finish pressed. Dialogs the wizards open meanwhile are answered
 * with their first button (Yes/OK) and recorded. JDK types in and out.
 */
public class ExportJobs {

	/** The title of the dialog that maps a module instance's old parameters to the module's new ones. */
	private static final String MAP = "Map New Module Definition";

	/** The wizard dialog with the user's Next and Finish. */
	private static class Driver extends WizardDialog {
		Driver(Shell shell, IWorkbenchWizard wizard) {
			super(shell, wizard);
		}

		void next() {
			nextPressed();
		}

		void finish() {
			finishPressed();
		}

		boolean canFinish() {
			return getWizard().canFinish();
		}
	}

	/**
	 * Export > Orchestration Designer Project: the project clicked, the destination typed, the platform and the servlet
	 * container chosen on the platform page, the application regenerated and rebuilt (tracing reset, as by default) on the
	 * deployment page, Finish on the descriptor page.
	 *
	 * @return "dialogs" opened meanwhile, "files" in the destination
	 */
	public static Map<String, Object> exportSpeechProject(String project, String destination, String platform, String container) {
		return run("com.jaltatia.sce.core.ui.wizards.export.ExportSpeechProjectWizard", project, destination, page -> {
			if (page.getName().equals("ProjectSelectionPage")) {
				select(page, project);
				first(page, Combo.class).setText(destination);
			} else if (page.getName().equals("PlatformOptionsPage")) {
				for (Combo combo : all(page.getControl(), Combo.class)) {
					for (String choice : new String[] { platform, container }) {
						if (combo.indexOf(choice) >= 0) {
							combo.select(combo.indexOf(choice));
							combo.notifyListeners(SWT.Selection, null);
						}
					}
				}
			} else if (page.getName().equals("DeploymentOptionsPage")) {
				for (Button button : all(page.getControl(), Button.class)) {
					if (button.getText().equals("Regenerate application") || button.getText().equals("Rebuild application")) {
						button.setSelection(true);
					}
				}
			}
		});
	}

	/** Export > Runtime Support Files: the application server chosen, the destination typed, Next, Finish. */
	public static Map<String, Object> exportRuntimeSupport(String destination, String server) {
		return run("com.jaltatia.sce.core.ui.wizards.ExportRuntimeSupportWizard", null, destination, page -> {
			for (Combo combo : all(page.getControl(), Combo.class)) {
				if (combo.indexOf(server) >= 0) {
					combo.select(combo.indexOf(server));
					combo.notifyListeners(SWT.Selection, null);
				}
			}
			for (Text text : all(page.getControl(), Text.class)) {
				text.setText(destination);
			}
		});
	}

	/** Export > Orchestration Designer Project as Web Project: the destination typed, Next, Finish. */
	public static Map<String, Object> exportAsWebProject(String project, String destination) {
		return run("com.jaltatia.sce.core.ui.wizards.export.ExportAsWebProjectWizard", project, destination, page -> {
			if (page.getName().equals("ProjectSelectionPage")) {
				select(page, project);
				first(page, Combo.class).setText(destination);
			}
		});
	}

	/**
	 * Import > Reusable Module: the war's path typed (read when the field loses focus), Next, Finish.
	 *
	 * @param modules the designer's modules directory, listed in "files"
	 */
	public static Map<String, Object> importModule(String war, String modules) {
		return run("com.jaltatia.sce.core.ui.wizards.ImportModuleWizard", null, modules, page -> {
			if (page.getName().equals("ModuleSelectorPage")) {
				Text path = first(page, Text.class);
				path.setText(war);
				path.notifyListeners(SWT.FocusOut, null);
			}
		});
	}

	/**
	 * A new project; the module of a war imported, placed in the project's main flow from the palette and saved; the
	 * module's war with a changed signature imported over it, and in each dialog that then maps a module instance's
	 * old parameters to the new ones the new input and the new output chosen, OK pressed.
	 *
	 * @return the parameters of the module instance in the open editor ("in:name", "out:name"), in their order
	 */
	public static List<String> remapModule(String project, String module, String war, String changedWar, String modules,
			String input, String output) throws Exception {
		// the designer refreshes its modules a moment after a project opens; that refresh is let pass first
		IModuleManager manager = CorePlugin.getDefault().getModuleManager();
		CountDownLatch opened = new CountDownLatch(1);
		IModuleManager.IModuleChangeListener refreshed = (added, removed) -> opened.countDown();
		manager.addModuleChangeListener(refreshed);
		EditorJobs.newSpeechProject(project);
		opened.await(30, TimeUnit.SECONDS);
		EditorJobs.ui(() -> {
			manager.removeModuleChangeListener(refreshed);
			return null;
		});
		importModule(war, modules);
		CallFlowEditor editor = (CallFlowEditor) EditorJobs.open(project, "flow/main.flow");
		EditorJobs.ui(() -> {
			GraphicalViewer viewer = editor.getEditor(0).getAdapter(GraphicalViewer.class);
			EditorJobs.tool(viewer, module);
			EditorJobs.click(viewer, new Point(300, 150));
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		join("Update module descriptor.");
		// each module reference check the import starts (there may be several) asks in a dialog of its own
		Display display = PlatformUI.getWorkbench().getDisplay();
		boolean[] done = new boolean[1];
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals(MAP)) {
						for (Combo combo : all(shell, Combo.class)) {
							for (String choice : new String[] { input, output }) {
								if (combo.indexOf(choice) >= 0) {
									combo.select(combo.indexOf(choice));
									combo.notifyListeners(SWT.Selection, null);
								}
							}
						}
						EditorJobs.press(shell, "OK");
					}
				}
				if (!done[0]) {
					display.timerExec(200, this);
				}
			}
		});
		importModule(changedWar, modules);
		join("Validate Module References");
		return EditorJobs.ui(() -> {
			done[0] = true;
			List<String> params = new ArrayList<String>();
			for (IAppFlowNode node : ((IApplicationFlow) editor.getAdapter(IApplicationFlow.class)).getNodes()) {
				for (IFlowItem item : node.getNodeDetails() == null ? List.<IFlowItem>of() : node.getNodeDetails().getChildren()) {
					if (item.getClass().getSimpleName().equals("ModuleParameter")) {
						params.add((item.getProperty("IsInput").equals("true") ? "in:" : "out:") + item.getProperty("Name"));
					}
				}
			}
			editor.getSite().getPage().closeEditor(editor, false);
			return params;
		});
	}

	/** Waits for the jobs of the name that are waiting or running. */
	static void join(String name) throws InterruptedException {
		for (Job job : Job.getJobManager().find(null)) {
			if (job.getName().equals(name)) {
				job.join();
			}
		}
	}

	/** Saves the flow open in the editor (the main flow the new project opens), as the user saves it. */
	public static String saveFlow() {
		IEditorPart[] editor = new IEditorPart[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			editor[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			editor[0].doSave(new NullProgressMonitor());
		});
		return editor[0].getTitle();
	}

	/** Export > Redirector: the destination typed, Finish. */
	public static Map<String, Object> exportRedirector(String destination) {
		return run("com.jaltatia.sce.core.ui.wizards.ExportRedirectorWizard", null, destination,
				page -> first(page, Text.class).setText(destination));
	}

	/**
	 * Runs the export wizard with the id; fill types into each page before Next (or Finish on the last).
	 */
	private static Map<String, Object> run(String id, String project, String destination,
			Consumer<IWizardPage> fill) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		List<String> dialogs = new ArrayList<String>();
		result.put("dialogs", dialogs);
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		display.syncExec(() -> {
			IWizardDescriptor descriptor = workbench.getExportWizardRegistry().findWizard(id);
			if (descriptor == null) {
				descriptor = workbench.getImportWizardRegistry().findWizard(id);
			}
			Driver dialog;
			try {
				IWorkbenchWizard wizard = descriptor.createWizard();
				IProject selected = project == null ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(project);
				wizard.init(workbench, selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
				dialog = new Driver(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			answer(display, dialog, dialogs);
			dialog.setBlockOnOpen(false);
			dialog.open();
			while (dialog.getShell() != null) {
				IWizardPage page = dialog.getCurrentPage();
				fill.accept(page);
				if (page.getNextPage() == null || !page.canFlipToNextPage()) {
					result.put("message", page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage());
					if (!dialog.canFinish()) {
						dialog.close();
						break;
					}
					dialog.finish();
					break;
				}
				dialog.next();
			}
			if (dialog.getShell() != null) {
				result.put("open", dialog.getCurrentPage().getName() + ": " + dialog.getCurrentPage().getErrorMessage());
				dialog.close();
			}
		});
		File[] files = new File(destination).listFiles();
		List<String> names = new ArrayList<String>();
		for (File file : files == null ? new File[0] : files) {
			names.add(file.getName());
		}
		result.put("files", names);
		return result;
	}

	/** Answers, while the wizard runs, every other dialog with its first button, recording "title: labels". */
	private static void answer(Display display, Dialog wizardDialog, List<String> dialogs) {
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof WizardDialog)
							&& !(shell.getData() instanceof ProgressMonitorDialog) && !shell.getText().equals(MAP)) {
						StringBuilder text = new StringBuilder(shell.getText()).append(':');
						for (Label label : all(shell, Label.class)) {
							if (!label.getText().isEmpty()) {
								text.append(' ').append(label.getText());
							}
						}
						dialogs.add(text.toString());
						List<Button> buttons = all(shell, Button.class);
						buttons.removeIf(button -> (button.getStyle() & SWT.PUSH) == 0
								|| buttons.size() > 1 && !button.getText().matches("&?(Yes|OK)"));
						if (buttons.isEmpty()) {
							shell.close();
						} else {
							buttons.get(0).notifyListeners(SWT.Selection, null);
						}
					}
				}
				if (wizardDialog.getShell() != null) {
					display.timerExec(200, this);
				}
			}
		});
	}

	/** Clicks the project's row in the page's project table. */
	private static void select(IWizardPage page, String project) {
		Table table = first(page, Table.class);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText().equals(project)) {
				Event click = new Event();
				click.item = table.getItem(i);
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, click);
			}
		}
	}

	private static <T extends Control> T first(IWizardPage page, Class<T> type) {
		return all(page.getControl(), type).get(0);
	}

	private static <T extends Control> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}
}
