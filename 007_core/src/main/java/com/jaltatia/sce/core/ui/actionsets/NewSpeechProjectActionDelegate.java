/*
 * Opens the new speech project wizard from a workbench window action: init keeps the window,
 * selectionChanged keeps the latest selection, and run builds a fresh wizard, initializes it with
 * the window's workbench and that selection, and shows it in a wizard dialog on the window's
 * shell, so run needs init first.
 */
package com.jaltatia.sce.core.ui.actionsets;

import com.jaltatia.sce.core.ui.wizards.NewSpeechProject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class NewSpeechProjectActionDelegate extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow _workbenchWindow;
	private ISelection _selection;
	private NewSpeechProject _wizard;

	public void init(IWorkbenchWindow window) {
		_workbenchWindow = window;
	}

	public void run(IAction action) {
		_wizard = new NewSpeechProject();

		// Any non-structured selection, or none received yet, reaches the wizard as null.
		if (_selection instanceof IStructuredSelection) {
			_wizard.init(_workbenchWindow.getWorkbench(), (IStructuredSelection) _selection);
		} else {
			_wizard.init(_workbenchWindow.getWorkbench(), null);
		}

		WizardDialog dialog = new WizardDialog(_workbenchWindow.getShell(), _wizard);
		dialog.create();
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
	}
}
