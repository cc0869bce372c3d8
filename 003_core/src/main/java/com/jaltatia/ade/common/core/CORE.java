package com.jaltatia.ade.common.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * All ADE Constants are declared here 
 */
public class CORE {

	public static final String JAREXT  = "jar";	
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ERROR_ICON = "error.gif"; //$NON-NLS-1$
	public static final String WARN_ICON = "warn.gif";
	
	/**
	 * Shows a {@link MessageDialog} of the corresponding {@link IStatus} severity using the active Display
	 * @param status - one of the constant {@link IStatus} severity values
	 * @param msg - a {@link String} representing the message displayed in the dialog
	 */
	public static void showMessage(int status, String msg) {
		final String title = "Orchestration Designer";
		showMessage(status, title, msg);
	}
	
	/**
	 * Any severity other than the four handled here, such as IStatus.CANCEL, opens no dialog at
	 * all.
	 */
	public static void showMessage(int status, String title, String msg) {
		Shell shell = CorePlugin.getStandardDisplay().getActiveShell();
		switch (status) {
		case IStatus.OK:
			// OK opens a confirm dialog with OK and Cancel buttons, but the user's choice is
			// thrown away.
			MessageDialog.openConfirm(shell, title, msg);
			break;
		case IStatus.INFO:
			MessageDialog.openInformation(shell, title, msg);
			break;
		case IStatus.WARNING:
			MessageDialog.openWarning(shell, title, msg);
			break;
		case IStatus.ERROR:
			MessageDialog.openError(shell, title, msg);
			break;
		}
	}
}
