package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.sce.callflow.ui.wizard.NewSubflowWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * A workbench action delegate that adds a new call flow file to the project or
 * folder selected in a workbench window; also opens the call flow editor for
 * the file.
 */
public class NewCallflowFileActionDelegate extends ActionDelegate 
	implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Set in init and used in run; run assumes init has already been called.
	 */
	private IWorkbenchWindow workbenchWindow;
	private ISelection			selection;	
	
	/*
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow workbenchWindow) {
		this.workbenchWindow = workbenchWindow;
	}

	/*
	 * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/*
	 * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		NewSubflowWizard wizard = new NewSubflowWizard();
		// Any selection that is not structured, including null, makes the wizard start with no
		// initial selection.
		if (selection instanceof IStructuredSelection) {
			wizard.init(workbenchWindow.getWorkbench(),
			(IStructuredSelection) selection);
		} else {
			wizard.init(workbenchWindow.getWorkbench(), null);
		}
		WizardDialog dialog = new WizardDialog(workbenchWindow.getShell(),
			wizard);
		// The dialog is created explicitly before it is opened; open() then blocks until the
		// wizard closes.
		dialog.create();
		dialog.open();
	}
}
