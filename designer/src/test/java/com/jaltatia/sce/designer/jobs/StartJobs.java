package com.jaltatia.sce.designer.jobs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import com.jaltatia.sce.core.CorePlugin;

/**
 * The designer's start (D1) in the running workbench.
 */
public class StartJobs {

	/**
	 * Closes the dialogs the start opens, each as the user closing its window does, up to the one that holds the given
	 * text.
	 *
	 * @return "dialog class title: message" of each
	 */
	public static List<String> dialogsUntil(String text, long timeoutMillis) throws InterruptedException {
		List<String> seen = new ArrayList<String>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		long end = System.currentTimeMillis() + timeoutMillis;
		while ((seen.isEmpty() || !seen.get(seen.size() - 1).contains(text)) && System.currentTimeMillis() < end) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						StringBuilder message = new StringBuilder(shell.getData().getClass().getSimpleName()).append(' ').append(shell.getText()).append(':');
						labels(shell, message);
						seen.add(message.toString());
						shell.close();
						return;
					}
				}
			});
			Thread.sleep(200);
		}
		return seen;
	}

	private static void labels(Control control, StringBuilder text) {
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
}
