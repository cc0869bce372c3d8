package com.jaltatia.sce.designer.jobs;

import static com.jaltatia.sce.designer.jobs.EditorJobs.ui;

import java.lang.reflect.Field;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;

/**
 * Simulation as the user runs it: the Simulation view opened, the project selected in its project list, Run
 * Application pressed; the view starts the project in the designer's Tomcat and the speech simulation calls it. JDK
 * types in and out.
 */
public class SimulationJobs {

	/**
	 * The Simulation view's id. Only run opens the view; callLog and dial look it up with
	 * findView, so run must come first.
	 */
	private static final String VIEW = "com.jaltatia.ade.common.views.SimulationView";

	/** Opens the Simulation view, selects the project in its list and presses Run Application. */
	public static void run(String project) throws Exception {
		ui(() -> {
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW);
			// The view's private fields are read by name, so renaming projectSelector, viewer or
			// tabFolder in the view makes this throw NoSuchFieldException.
			Object selector = field(view, "projectSelector");
			((StructuredViewer) field(selector, "viewer"))
					.setSelection(new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProject(project)), true);
			Button run = (Button) find(view, "Run Application", Button.class);
			// notifyListeners fires even on a disabled button, so a disabled Run Application would
			// otherwise seem to start the run.
			if (!run.isEnabled()) {
				throw new IllegalStateException("Run Application is disabled");
			}
			run.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** The call log once it shows the call's end (or what it holds after the timeout). */
	public static String callLog(long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		String log;
		do {
			// The view is read at least once even with timeout 0, every 500 ms. Until a Text
			// starting with "Calling " exists, the log is "".
			Thread.sleep(500);
			log = ui(() -> {
				Text text = (Text) find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VIEW), "Calling ", Text.class);
				return text == null ? "" : text.getText();
			});
		} while (!log.contains("Call ended:") && System.currentTimeMillis() < end);
		return log;
	}

	/** Once the call waits for input (Send Digits enabled), keys the digits on the view's dial pad and sends them. */
	public static void dial(String digits, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		Button send;
		do {
			Thread.sleep(200);
			send = ui(() -> {
				Button button = (Button) find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VIEW),
						"Send Digits", Button.class);
				return button != null && button.isEnabled() ? button : null;
			});
		} while (send == null && System.currentTimeMillis() < end);
		// An effectively final copy, so the lambda below can use it.
		Button pressed = send;
		ui(() -> {
			// the keys, in their order on the pad, come before Send Digits
			Control[] keys = pressed.getParent().getChildren();
			for (char digit : digits.toCharArray()) {
				// The index into the pad's children follows this order, so '1' is 0, '0' is 10 and
				// '#' is 11. A character outside it gives -1 and throws.
				keys["123456789*0#".indexOf(digit)].notifyListeners(SWT.Selection, new Event());
			}
			pressed.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** Stops the designer's Tomcat as the Tomcat launcher does. */
	public static void stopTomcat() throws Exception {
		TomcatLauncherPlugin.getDefault().getTomcatBootstrap().stop();
	}

	/**
	 * getDeclaredField looks only in the runtime class itself, not its superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The view's control of that type whose text starts with prefix. */
	private static Control find(IViewPart view, String prefix, Class<? extends Control> type) throws Exception {
		Object folder = field(view, "tabFolder");
		return find((Control) folder, prefix, type);
	}

	/**
	 * Depth-first, so the first match in child order wins. Only Button and Text texts are read;
	 * any other type has text "".
	 */
	private static Control find(Control control, String prefix, Class<? extends Control> type) {
		if (type.isInstance(control)) {
			String text = control instanceof Button ? ((Button) control).getText() : control instanceof Text ? ((Text) control).getText() : "";
			if (text.startsWith(prefix)) {
				return control;
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, prefix, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
