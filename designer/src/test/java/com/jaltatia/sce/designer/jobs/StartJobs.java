package com.jaltatia.sce.designer.jobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.startlevel.BundleStartLevel;

import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.LicenseDialog;

/**
 * The designer's start in the running workbench.
 */
public class StartJobs {

	/**
	 * Closes the dialogs the start opens, up to the one that holds the given text (with no text, until the licence check
	 * has run and no dialog is open): the licence agreement accepted (OK), each other as the user closing its window
	 * does.
	 *
	 * @return "dialog class title: message" of each
	 */
	public static List<String> dialogsUntil(String text, long timeoutMillis) throws InterruptedException {
		List<String> seen = new ArrayList<String>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		long end = System.currentTimeMillis() + timeoutMillis;
		// An array, so the syncExec lambda can set the flag.
		boolean[] done = { false };
		while (!done[0] && System.currentTimeMillis() < end) {
			// Shells are read and closed on the UI thread. syncExec blocks until the pass is done.
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// A JFace Window sets its shell's data to itself, so this picks out open JFace
					// dialogs.
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						StringBuilder message = new StringBuilder(shell.getData().getClass().getSimpleName()).append(' ').append(shell.getText()).append(':');
						labels(shell, message);
						seen.add(message.toString());
						if (shell.getData() instanceof LicenseDialog) {
							// The licence dialog is accepted through its default button rather
							// than closed, so the check goes on as accepted.
							shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						} else {
							shell.close();
						}
						// One dialog is handled per pass; the next one shows up in a later pass,
						// 200 ms on.
						done[0] = text != null && message.indexOf(text) >= 0;
						return;
					}
				}
				// the check runs on this thread, its dialogs open inside it: none open, the check is over once it has begun
				done[0] = text == null && licenseManager() != null;
			});
			Thread.sleep(200);
		}
		return seen;
	}

	/** The start's dialogs, closed until the licence check is over. */
	public static List<String> startDialogs() throws InterruptedException {
		// With no text, this waits up to 60 s for the licence check to be over.
		return dialogsUntil(null, 60000L);
	}

	static void labels(Control control, StringBuilder text) {
		// Empty labels are skipped, so the message gets no extra spaces.
		if (control instanceof Label && !((Label) control).getText().isEmpty()) {
			text.append(' ').append(((Label) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				labels(child, text);
			}
		}
	}

	public static boolean licenseValid() {
		return CorePlugin.getDefault().isLicenseValid();
	}

	/** The expiry date of the evaluation licence that the start's check read or wrote. */
	public static Date licenseExpiry() throws ReflectiveOperationException {
		Object manager = licenseManager();
		// This needs the licence check to have run, since licenseManager() is null before then.
		// getMethod finds public methods only.
		Method expiry = manager.getClass().getMethod("getExpirationDate");
		expiry.setAccessible(true);
		return (Date) expiry.invoke(manager);
	}

	/**
	 * Ends the evaluation period: the core plug-in's preference store, which its licence check reads and writes, gets in
	 * the licence manager's own keys and encoding an evaluation installed 91 days ago, whose 90 days are over.
	 */
	public static void endEvaluation() throws ReflectiveOperationException {
		Class<?> manager = Class.forName("com.jaltatia.sce.core.LicenseManager");
		// Installed 91 days ago with a 90-day term, so it expired one day ago.
		long installed = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(91);
		String install = encoded(manager, installed);
		String expiration = encoded(manager, installed + TimeUnit.DAYS.toMillis(90));
		// The CRC covers the encoded install string and then the expiration string. Swapping the
		// update calls changes the value.
		CRC32 checksum = new CRC32();
		checksum.update(install.getBytes());
		checksum.update(expiration.getBytes());
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		store.putValue(key(manager, "KEY_INSTALL"), install);
		store.putValue(key(manager, "KEY_LASTUSE"), install);
		store.putValue(key(manager, "KEY_EXPIRATION"), expiration);
		// putValue sets the value without sending property change events.
		store.putValue(key(manager, "KEY_CHECKSUM"), encoded(manager, checksum.getValue()));
	}

	/** The designer's bundles (com.jaltatia.*, but the jobs' own): "stopped" where stopped persistently, else "started". */
	public static Map<String, String> designerBundles() {
		// A TreeMap keeps the result sorted by symbolic name.
		Map<String, String> states = new TreeMap<String, String>();
		Bundle jobs = FrameworkUtil.getBundle(StartJobs.class);
		for (Bundle bundle : Platform.getBundle("org.eclipse.osgi").getBundleContext().getBundles()) {
			if (bundle.getSymbolicName().startsWith("com.jaltatia.") && bundle != jobs) {
				// Only RESOLVED and not persistently started counts as stopped; every other state
				// is reported as "started".
				boolean stopped = bundle.getState() == Bundle.RESOLVED && !bundle.adapt(BundleStartLevel.class).isPersistentlyStarted();
				states.put(bundle.getSymbolicName(), stopped ? "stopped" : "started");
			}
		}
		return states;
	}

	/**
	 * Opens the designer's perspective and its Simulation view, as the user does from Window > Perspective and Show View.
	 *
	 * @return the class of the view part that shows the Simulation view
	 */
	public static String showDesigner() throws Exception {
		return EditorJobs.ui(() -> {
			// The first workbench window is used, not the active one.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			PlatformUI.getWorkbench().showPerspective("com.jaltatia.sce.core.SpeechPerspective", window);
			return window.getActivePage().showView("com.jaltatia.ade.common.views.SimulationView").getClass().getName();
		});
	}

	/**
	 * The ids of the views and the new, import and export wizards that the workbench offers of the designer
	 * (com.jaltatia.*), and of its perspectives, views and editors open in the workbench pages.
	 */
	public static List<String> designerContributions() throws Exception {
		return EditorJobs.ui(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			// openParts gives a new mutable list, which is added to here and then filtered.
			List<String> ids = openParts();
			for (IViewDescriptor view : workbench.getViewRegistry().getViews()) {
				ids.add(view.getId());
			}
			for (IWizardRegistry wizards : List.of(workbench.getNewWizardRegistry(), workbench.getImportWizardRegistry(), workbench.getExportWizardRegistry())) {
				wizards(wizards.getRootCategory(), ids);
			}
			// The filter runs last, so it also drops open parts that come from other plug-ins.
			ids.removeIf(id -> !id.startsWith("com.jaltatia."));
			return ids;
		});
	}

	private static List<String> openParts() {
		List<String> ids = new ArrayList<String>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IPerspectiveDescriptor perspective : page.getOpenPerspectives()) {
					ids.add(perspective.getId());
				}
				for (IWorkbenchPartReference part : page.getViewReferences()) {
					ids.add(part.getId());
				}
				for (IWorkbenchPartReference part : page.getEditorReferences()) {
					ids.add(part.getId());
				}
			}
		}
		return ids;
	}

	private static void wizards(IWizardCategory category, List<String> ids) {
		for (IWizardDescriptor wizard : category.getWizards()) {
			ids.add(wizard.getId());
		}
		// Subcategories are walked too, so nested wizards are included.
		for (IWizardCategory child : category.getCategories()) {
			wizards(child, ids);
		}
	}

	private static String encoded(Class<?> manager, long value) throws ReflectiveOperationException {
		Method encode = manager.getDeclaredMethod("getEncodedValue", long.class);
		encode.setAccessible(true);
		// The method must be static, since it is invoked with a null receiver.
		return (String) encode.invoke(null, value);
	}

	private static String key(Class<?> manager, String name) throws ReflectiveOperationException {
		Field field = manager.getDeclaredField(name);
		field.setAccessible(true);
		Method encode = manager.getDeclaredMethod("getEncodedKey", byte[].class);
		encode.setAccessible(true);
		// A static field; its value is handed to getEncodedKey as the byte[] argument.
		return (String) encode.invoke(null, field.get(null));
	}

	/** The manager the licence check leaves in the core plug-in, null until the check runs. */
	private static Object licenseManager() {
		try {
			Field manager = CorePlugin.class.getDeclaredField("licenseManager");
			manager.setAccessible(true);
			return manager.get(CorePlugin.getDefault());
		} catch (ReflectiveOperationException e) {
			// This is unchecked so it can be thrown from inside the syncExec Runnable.
			throw new IllegalStateException(e);
		}
	}
}
