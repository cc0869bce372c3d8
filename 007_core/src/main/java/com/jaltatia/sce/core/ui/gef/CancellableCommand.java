package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps a command so that the user confirms it before it runs. The question has a "do not ask
 * again" toggle stored under the preference key ({@link MessageDialogWithToggle#ALWAYS} once the
 * user chose not to be asked any more); cancelling leaves the wrapped command unexecuted.
 */
public class CancellableCommand extends Command {

	private final Command command;
	private final String message;
	private final String title;
	private final int dialogKind;
	private final IPreferenceStore prefStore;
	private final String prefKey;
	private final String toggleMessage;
	/**
	 * This is true only after the user confirmed and the wrapped command ran; undo and redo act
	 * only then.
	 */
	private boolean executed = false;

	/**
	 * @param dialogKind one of the MessageDialog kinds (e.g. MessageDialog.WARNING)
	 */
	public CancellableCommand(Command command, String message, String title, int dialogKind,
			IPreferenceStore prefStore, String prefKey, String toggleMessage) {
		// The label is taken from the wrapped command so the undo and redo menus show the same
		// text.
		super(command.getLabel());
		this.command = command;
		this.message = message;
		this.title = title;
		this.dialogKind = dialogKind;
		this.prefStore = prefStore;
		this.prefKey = prefKey;
		this.toggleMessage = toggleMessage;
	}

	public boolean canExecute() {
		return command.canExecute();
	}

	public void execute() {
		if (confirm()) {
			command.execute();
			executed = true;
		}
	}

	private boolean confirm() {
		// A stored ALWAYS skips the question. Without a preference store the user is always asked.
		if (prefStore != null && MessageDialogWithToggle.ALWAYS.equals(prefStore.getString(prefKey))) {
			return true;
		}
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell shell = display.getActiveShell();
		// Button 0 (OK) is the default, and the toggle starts unchecked.
		MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, dialogKind,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, toggleMessage, false);
		dialog.setPrefStore(prefStore);
		dialog.setPrefKey(prefKey);
		// Closing the dialog in any way other than OK counts as cancelling.
		return dialog.open() == IDialogConstants.OK_ID;
	}

	/**
	 * A cancelled command stays undoable (as a no-op), so it does not block the undo of earlier
	 * commands.
	 */
	public boolean canUndo() {
		return !executed || command.canUndo();
	}

	public void undo() {
		if (executed) {
			command.undo();
		}
	}

	public void redo() {
		if (executed) {
			command.redo();
		}
	}

	public void dispose() {
		command.dispose();
	}
}
