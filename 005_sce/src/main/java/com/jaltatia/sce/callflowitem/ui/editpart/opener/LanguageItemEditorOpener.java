package com.jaltatia.sce.callflowitem.ui.editpart.opener;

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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * The base opener for resources that depend on languages. 
 */
public abstract class LanguageItemEditorOpener extends FlowItemEditorOpener {

	/**
	 * Returns the path to the directory depending on the language type.
	 * 
	 * @param language to get the path for
	 * @return the path to the file
	 */
	protected abstract StringBuffer getPathToFile(String language);

	/**
	 * Public constructor.
	 * 
	 * @param editPart the edit part corresponding to the item
	 */
	public LanguageItemEditorOpener(FlowItemTreeEditPart editPart) {
		super(editPart);
	}	
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#open()
	 */
	public void open() {
		if (editPart != null) {
			IWorkbenchWindow workbenchWindow = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			IWorkspaceController workspace = CorePlugin.getDefault().getWorkspaceController();
			IProject project = (IProject)editPart.getAdapter(IProject.class);
			
			// With one language or none, the files open without a dialog. With none, nothing
			// opens.
			Collection langs = workspace.getProjectLanguageNames(project);
			// With more than one language, the user chooses which ones to open.
			if (langs.size() > 1) {
				String label = "This item appears in all project languages.\nPlease select the languages for the item that you want to open";
				String title = "Select Languages";
				
				LanguageSelectionDialog dlg = new LanguageSelectionDialog(
						workbenchWindow.getShell(), project, title, label, true, true);
				int status = dlg.open();
				if (status == Window.OK) {
					langs = dlg.getSelectedLanguages();
					// A null selection is treated as empty, so the loop below runs zero times.
					if (langs == null) {
						langs = Collections.EMPTY_LIST;
					}
				} else {
					// Cancelling the dialog opens nothing.
					return;
				}
			}
			
			// Each selected language is resolved and opened separately, so a missing file shows
			// one message per language.
			for (Iterator it = langs.iterator(); it.hasNext(); ) {
				IFile itemFile = getItemFile((String)it.next());
				if (itemFile != null) {
					if (itemFile.exists()) {
						 IWorkbenchPage page = workbenchWindow.getActivePage();
						 try {
							IDE.openEditor(page, itemFile);
						} catch (PartInitException e) {
							Log.logException(e, CallflowUiPlugin.getPluginId());					
						}
					} else {
						MessageDialog.openInformation(workbenchWindow.getShell(), 
								"Unable to open editor", 
								"The selected item does not have a file in the workspace.");					
					}
				}
			}
		}		
	}
	
	/**
	 * Returns the object that represents an item selected in the editor.
	 * 
	 * @param language the language to resolve the path for
	 * @return the resolved object or null if not found
	 */
	protected IFile getItemFile(String language) {
		if (!isSupportedType()) {			
			return null;
		}
		
		IProject project = (IProject)editPart.getAdapter(IProject.class);
		
		// This matches FlowItemEditorOpener.getItemFile but takes the path from the language. The
		// name ends with a dot before the extension is added.
		StringBuffer name  = new StringBuffer();
		name.append(getPathToFile(language));
		name.append(File.separatorChar);
		name.append(getItemName());
		name.append('.');
		return resolveFile(project, name.toString(), getExtensions());		
	}
	
	/**
	 * Suppress the superclass method as the file depends on the language that must be provided.
	 * 
	 * @return null 
	 */
	protected final StringBuffer getPathToFile() {
		return null;
	}
}
