package com.jaltatia.sce.designer.jobs;

import static com.jaltatia.sce.designer.jobs.StartJobs.labels;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;

/**
 * Project jobs of the designer (new speech project, project properties, preferences, project upgrade) in
 * the running workbench, through the classes the registries name.
 */
public class ProjectJobs {

	/**
	 * Runs the "Speech Project" new-project wizard as the user does (a Tomcat 8+ home set in the Tomcat preferences,
	 * project name typed on the first page, Finish).
	 *
	 * @return "error" with the wizard's message when it cannot finish; otherwise the project's members and natures
	 */
	public static Map<String, Object> newSpeechProject(String name, String tomcatHome) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		// mkdirs also makes tomcatHome itself, so both subdirectories exist before the home is
		// set.
		new File(tomcatHome, "lib").mkdirs();
		new File(tomcatHome, "webapps").mkdirs();
		// Window/Preferences/Tomcat: version and home (the designer's own follow-up runs before the wizard opens)
		workbench.getDisplay().syncExec(() -> {
			TomcatLauncherPlugin.getDefault().getPreferenceStore().setValue(TomcatLauncherPlugin.TOMCAT_PREF_VERSION_KEY, "tomcatV8");
			TomcatLauncherPlugin.getDefault().getPreferenceStore().setValue(TomcatLauncherPlugin.TOMCAT_PREF_HOME_KEY, tomcatHome);
		});
		workbench.getDisplay().syncExec(() -> {
			try {
				IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard("com.jaltatia.sce.core.ui.wizards.NewSpeechProject")
						.createWizard();
				wizard.init(workbench, StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				IWizardPage main = wizard.getPages()[0];
				// Text.setText sends Modify, so the page's listeners see the name before canFinish
				// is asked.
				firstText((Composite) main.getControl()).setText(name);
				if (!wizard.canFinish()) {
					result.put("error", main.getErrorMessage());
				} else {
					// performFinish is called directly, not through the dialog; the wizard's own
					// shell is kept out of the answering.
					result.put("finished", answering(workbench.getDisplay(), dialog.getShell(), result, wizard::performFinish));
				}
				dialog.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			try {
				result.put("natures", List.of(project.getDescription().getNatureIds()));
				List<String> files = new ArrayList<String>();
				project.accept(resource -> {
					if (resource.getType() == IResource.FILE) {
						files.add(resource.getProjectRelativePath().toString());
					}
					return true;
				});
				result.put("files", files);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	/**
	 * The project's "Orchestration Designer" property page from the property page registry, as the Properties
	 * dialog shows it; the fields named by their labels (on any of its tabs) are set, the connectors named checked, then
	 * Apply and Close.
	 *
	 * @return the tabs, the dialogs answered, the project's web.xml and property store and its WEB-INF/lib after OK
	 */
	public static Map<String, Object> projectProperties(String name, Map<String, String> fields) throws Exception {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			PreferenceDialog dialog = PropertyDialog.createDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.jaltatia.core.sageprojectproperties", project);
			ok(dialog, fields, result);
		});
		result.put("web.xml", read(project.getFile("WEB-INF/web.xml").getLocation().toFile()));
		result.put(".speechplugin", read(project.getFile(".speechplugin").getLocation().toFile()));
		result.put("WEB-INF/lib", List.of(project.getFile("WEB-INF/lib").getLocation().toFile().list()));
		return result;
	}

	/**
	 * The Preferences dialog on a designer page of the preference page registry (with every other page of the
	 * registry); the fields named by their labels are set on it, then every page visited and Apply and Close.
	 *
	 * @return the designer's pages shown, the dialogs answered
	 */
	public static Map<String, Object> preferences(String pageId, Map<String, String> fields) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					pageId, null, null);
			// The "pages" key makes ok visit every designer page; projectProperties leaves it out.
			result.put("pages", new ArrayList<String>());
			ok(dialog, fields, result);
		});
		return result;
	}

	/** Opens the dialog (on the page it was made for), fills the fields, presses its OK button, answering dialogs. */
	@SuppressWarnings("unchecked")
	private static void ok(PreferenceDialog dialog, Map<String, String> fields, Map<String, Object> result) {
		dialog.setBlockOnOpen(false);
		// Created first so its shell exists to be kept out of the answering; it is opened inside
		// it.
		dialog.create();
		answering(dialog.getShell().getDisplay(), dialog.getShell(), result, () -> {
			dialog.open();
			IPreferencePage selected = (IPreferencePage) dialog.getSelectedPage();
			if (result.containsKey("pages")) {
				// each designer page of the tree shown, as the user clicks through them
				TreeViewer tree = treeViewer(dialog);
				tree.expandAll();
				for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
					// Each designer page is selected in tree pre-order and its label recorded;
					// then the page the dialog opened on is selected again, so the fields go to
					// that page.
					if (node.getId().startsWith("com.jaltatia.")) {
						tree.setSelection(new StructuredSelection(node), true);
						((List<String>) result.get("pages")).add(node.getLabelText());
					}
				}
				for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
					if (node.getPage() == selected) {
						tree.setSelection(new StructuredSelection(node), true);
					}
				}
			}
			Control page = selected.getControl();
			List<String> tabs = new ArrayList<String>();
			for (Control control : controls(page, new ArrayList<Control>())) {
				if (control instanceof TabFolder) {
					for (TabItem tab : ((TabFolder) control).getItems()) {
						tabs.add(tab.getText());
					}
				}
				if (control instanceof Label && fields.containsKey(((Label) control).getText())) {
					Control[] siblings = control.getParent().getChildren();
					// The field is the label's next sibling, and keys match label text exactly. A
					// value a Combo lacks gives index -1, which select ignores; a field neither
					// Combo nor Text fails the cast.
					Control field = siblings[List.of(siblings).indexOf(control) + 1];
					String value = fields.get(((Label) control).getText());
					if (field instanceof Combo) {
						((Combo) field).select(((Combo) field).indexOf(value));
					} else {
						((Text) field).setText(value);
					}
				}
				if (control instanceof Table && (control.getStyle() & SWT.CHECK) != 0) {
					for (TableItem item : ((Table) control).getItems()) {
						// Check tables are matched on column 1; the event carries item and CHECK
						// detail, as a click on the checkbox does.
						if (fields.containsKey(item.getText(1))) {
							item.setChecked(Boolean.parseBoolean(fields.get(item.getText(1))));
							Event event = new Event();
							event.detail = SWT.CHECK;
							event.item = item;
							control.notifyListeners(SWT.Selection, event);
						}
					}
				}
				// Buttons are matched by their own text; only "true", in any case, checks them.
				if (control instanceof Button && fields.containsKey(((Button) control).getText())) {
					((Button) control).setSelection(Boolean.parseBoolean(fields.get(((Button) control).getText())));
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
			result.put("tabs", tabs);
			while (dialog.getShell().getDisplay().readAndDispatch()) {
				// the page lays out before OK
			}
			for (Control control : controls(dialog.getShell(), new ArrayList<Control>())) {
				// Pressed by label; if it closes the dialog, "closed" is true and the close below
				// is skipped.
				if (control instanceof Button && ((Button) control).getText().equals("Apply and Close")) {
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
			result.put("closed", dialog.getShell() == null);
			if (dialog.getShell() != null) {
				dialog.close();
			}
			return null;
		});
	}

	/**
	 * The project is closed, stamped as made by an older designer (IDE project version) with an older runtime, and
	 * opened again, as a workspace from an older designer is opened; the designer's project-opened handling checks the
	 * runtime versions and upgrades the project, its questions answered with their default button.
	 *
	 * @return the dialogs answered, the runtime version of a project this designer makes, and the IDE project version
	 *         and runtime version stamped after the upgrade, and the project's builders after it
	 */
	public static Map<String, Object> openOlderProject(String name, int ideVersion, String runtimeVersion) throws Exception {
		return openOlderProject(name, ideVersion, runtimeVersion, null);
	}

	/** As above, but the question titled close is closed with its window's close box instead. */
	public static Map<String, Object> openOlderProject(String name, int ideVersion, String runtimeVersion, String close) throws Exception {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		File store = project.getFile(".speechplugin").getLocation().toFile();
		result.put("designer runtime", stamp(read(store), "runtime", null));
		// the designer's work on the project's last changes ends first: its validation and its code generation (family
		// "<project>;") sleep a moment before they run, and the job manager counts sleeping jobs as idle
		for (int i = 0; i < 100 && !(Job.getJobManager().isIdle() && !pending(name)); i++) {
			Thread.sleep(100);
		}
		// Closed before the store and .project are rewritten on disk, so reopening runs the
		// designer's project-opened handling on the stamped files.
		project.close(null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// Both stamps in one write: ide first, then runtime on the result.
		Files.writeString(store.toPath(), stamp(stamp(read(store), "ide", String.valueOf(ideVersion)), "runtime", runtimeVersion));
		// the build spec of a designer that put its builder after the Java builder
		File description = project.getFile(".project").getLocation().toFile();
		// Swaps the generator's buildCommand with the Java builder's right after it, keeping the
		// whitespace between; with no such pair the file is written back unchanged.
		Files.writeString(description.toPath(), read(description).replaceFirst("(?s)(<buildCommand>\\s*<name>com\\.jaltatia\\.sce\\.core\\.scegenerator<.*?</buildCommand>)"
				+ "(\\s*)(<buildCommand>\\s*<name>org\\.eclipse\\.jdt\\.core\\.javabuilder<.*?</buildCommand>)", "$3$2$1"));
		// No shell is kept: every dialog the reopening shows is answered.
		answering(PlatformUI.getWorkbench().getDisplay(), null, result, close, () -> {
			try {
				project.open(null);
				// Up to 100 polls of 200 ms, about 20 s, while the ide stamp still holds the old
				// version, that is until the upgrade rewrites it.
				for (int i = 0; i < 100 && version(store, "ide").equals(String.valueOf(ideVersion)); i++) {
					Thread.sleep(200);
				}
				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
		});
		result.put("ide", version(store, "ide"));
		result.put("runtime", version(store, "runtime"));
		List<String> builders = new ArrayList<String>();
		for (org.eclipse.core.resources.ICommand command : project.getDescription().getBuildSpec()) {
			builders.add(command.getBuilderName());
		}
		result.put("builders", builders);
		return result;
	}

	private static boolean pending(String project) {
		for (Job job : Job.getJobManager().find(null)) {
			// Code generation jobs are found by their family, the project name followed by a
			// semicolon.
			if (job.getName().equals("Callflow Validation") || job.belongsTo(project + ";")) {
				return true;
			}
		}
		return false;
	}

	/** The version property of a property store's section, or the store with it replaced by version. */
	private static String stamp(String store, String section, String version) {
		// DOTALL lets the match cross lines to the first version property after the section's
		// propertystore: id="ide" … value="7" reads 7, and with version 8 the same store comes
		// back with value="8".
		Matcher m = Pattern.compile("<propertystore id=\"" + section + "\".*?<property name=\"version\" value=\"([^\"]*)", Pattern.DOTALL)
				.matcher(store);
		// Without a match, group throws IllegalStateException, which version retries on.
		m.find();
		return version == null ? m.group(1) : store.substring(0, m.start(1)) + version + store.substring(m.end(1));
	}

	/** The version of the store's section, read again while the designer is in the middle of writing the store. */
	private static String version(File store, String section) throws InterruptedException {
		for (int i = 0;; i++) {
			try {
				return stamp(read(store), section, null);
			} catch (IllegalStateException e) {
				// Up to 51 reads 100 ms apart, about 5 s, before the failure is passed on.
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static TreeViewer treeViewer(PreferenceDialog dialog) {
		try {
			Method method = PreferenceDialog.class.getDeclaredMethod("getTreeViewer");
			method.setAccessible(true);
			return (TreeViewer) method.invoke(dialog);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Control> controls(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				controls(child, all);
			}
		}
		return all;
	}

	/**
	 * Runs a step that may open dialogs, answering each as the user does with its default button (the
	 * wizard's "Open the associated perspective?" question); their "title: text" go to result's "dialogs".
	 */
	static <T> T answering(Display display, Shell keep, Map<String, Object> result, Supplier<T> step) {
		return answering(display, keep, result, null, step);
	}

	/** As above, but a dialog titled close is closed with its window's close box instead. */
	static <T> T answering(Display display, Shell keep, Map<String, Object> result, String close, Supplier<T> step) {
		List<String> dialogs = new ArrayList<String>();
		result.put("dialogs", dialogs);
		boolean[] done = new boolean[1];
		// When the step runs on the UI thread, the posted sweeps run only inside the event loops
		// of dialogs it opens; otherwise whenever the UI thread dispatches.
		Thread answer = new Thread(() -> {
			while (!done[0]) {
				display.asyncExec(() -> {
					// A sweep posted before done was set may still run afterwards; it then looks
					// at no shell.
					for (Shell shell : done[0] ? new Shell[0] : display.getShells()) {
						// The kept shell and progress dialogs are left alone; disposed shells are
						// skipped.
						if (shell != keep && !shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof ProgressMonitorDialog)) {
							StringBuilder text = new StringBuilder(shell.getText()).append(':');
							labels(shell, text);
							dialogs.add(text.toString());
							// A dialog without a default button, or titled close, is closed by its
							// close box instead; a null close matches no title.
							if (shell.getDefaultButton() != null && !shell.getText().equals(close)) {
								shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
							} else {
								shell.close();
							}
						}
					}
				});
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answer.start();
		try {
			return step.get();
		} finally {
			// Set however the step ends, so the thread posts at most one more sweep.
			done[0] = true;
		}
	}

	/**
	 * Depth-first; null when the composite holds no Text.
	 */
	private static Text firstText(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text text = firstText((Composite) child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
