/*
 * Resolves and opens the file behind the selected flow item once for each chosen language. run
 * asks for languages only when the project has more than one. For each language it builds a name
 * from the subclass's getPathToFile(editPart, language), the item name and a trailing dot, and
 * passes it with getExtensions to resolveFile. Subclasses supply the language-specific folder and
 * the type check, and the language-free getPathToFile is sealed off.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ui.LanguageSelectionDialog;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Opens an editor for an item that might exist in multiple languages. If the
 * project has more than one language, the user is prompted to choose the
 * languages in which to open the item. This supports open editors where the
 * editor itself can be shared across the various languages.
 * 
 */
public abstract class OpenLanguageItemEditor extends OpenEditorAction {
	public OpenLanguageItemEditor(IWorkbenchPart part) {
		super(part);
	}

	public void run() {
		FlowItemTreeEditPart editPart = getSelectedFlowItemEditPart();
		if (editPart != null) {
			// Ask the user for the languages to open when the project has
			// more than one.
			IWorkbenchWindow workbenchWindow = CorePlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow();
			IWorkspaceController workspace = CorePlugin.getDefault()
					.getWorkspaceController();
			IProject project = (IProject) editPart.getAdapter(IProject.class);
			Collection langs = workspace.getProjectLanguageNames(project);
			// With zero or one language the loop below runs over the project list directly, so no
			// dialog appears.
			if (langs.size() > 1) {
				String label = "This item appears in all project languages.\nPlease select the languages for the item that you want to open";
				String title = "Select Languages";
				LanguageSelectionDialog dlg = new LanguageSelectionDialog(
						workbenchWindow.getShell(), project, title, label,
						true, true);

				// Cancelling the dialog opens nothing.
				if (dlg.open() != Window.OK)
					return;

				langs = dlg.getSelectedLanguages();
				// A null selection becomes an empty list, so the loop does nothing.
				if (langs == null)
					langs = Collections.EMPTY_LIST;
			}

			for (Iterator it = langs.iterator(); it.hasNext();) {
				IFile file = getItemFile(editPart, (String) it.next());
				// A null file means the edit part is not of this action's type, and it is skipped
				// without a message.
				if (file != null) {
					if (file.exists()) {
						IWorkbenchPage page = workbenchWindow.getActivePage();

						try {
							// An editor that fails to initialise is logged, and the loop continues
							// with the next language.
							IDE.openEditor(page, file);
						} catch (PartInitException e) {
							Log.logException(e, CallflowUiPlugin.getPluginId());
						}
					} else {
						// Shown once for each selected language whose file is missing.
						MessageDialog
								.openInformation(
										workbenchWindow.getShell(),
										"Unable to open editor",
										"The selected item does not have a file in the workspace.");
					}
				}
			}
		}
	}

	/**
	 * Final and always throwing, so language items must build their path through the two-argument
	 * overload.
	 */
	protected final StringBuffer getPathToFile(FlowItemTreeEditPart editPart) {
		throw new UnsupportedOperationException(
				"Items of this type require a language!");
	}

	protected abstract StringBuffer getPathToFile(
			FlowItemTreeEditPart editPart, String language);

	private IFile getItemFile(FlowItemTreeEditPart editPart, String language) {
		if (!isSupportedType(editPart))
			return null;

		IProject project = (IProject) editPart.getAdapter(IProject.class);

		StringBuffer name = new StringBuffer();
		name.append(getPathToFile(editPart, language));
		name.append(File.separatorChar);
		name.append(getItemName(editPart));
		name.append('.');

		return resolveFile(project, name.toString(), getExtensions(editPart));
	}
}
