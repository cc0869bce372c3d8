/*
 * Context-menu action that opens the generated Java class for a selected file inside a language
 * folder. selectionChanged stores the structured selection. run takes its first element, finds the
 * file's language, and maps the file extension to a kind folder. It then builds a path under
 * WEB-INF/src in the same project and opens that file in an editor, or shows a dialog explaining
 * why it cannot.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class EditJava implements IObjectActionDelegate {

	/**
	 * Keeps the last non-empty structured selection; an empty selection leaves the earlier value
	 * in place.
	 */
	IStructuredSelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}


	/**
	 * Maps an extension to its kind folder by suffix, for example "gram-dyn" gives "grammars" and
	 * "phraseset" gives "phrasesets"; any unlisted extension gives null.
	 */
	private String getKind (String ext) {
		if (ext.endsWith ("audioprompt")) {
			return "prompts";
		}
		else if (ext.endsWith ("prompt")) {
			return "prompts";
		}
		else if (ext.endsWith ("gram-dyn")) {
			return "grammars";
		}
		else if (ext.endsWith ("gram")) {
			return "grammars";
		}
		else if (ext.endsWith ("gramx")) {
			return "grammars";
		}
		else if (ext.endsWith ("gram-extrn")) {
			return "grammars";
		}
		else if (ext.endsWith ("gram-builtin")) {
			return "grammars";
		}
		else if (ext.endsWith ("phrase")) {
			return "phrases";
		}
		else if (ext.endsWith ("phraseset")) {
			return "phrasesets";
		}
		else if (ext.endsWith ("media")) {
			return "media";
		}
		else if (ext.endsWith ("textset")) {
			return "textsets";
		}

		return null;
	}

	public void run(IAction action) {
		//open the editor
		Object obj = selection.getFirstElement();

		if (obj!=null && obj instanceof IFile) {
			IFile file = (IFile)obj;

			IWorkbenchWindow workbenchWindow = CorePlugin.getDefault().getWorkbench ().getActiveWorkbenchWindow ();

			String language = LanguageAndNaming.getLanguage (file);

			// Language is checked before using it.
			if (language == null) {
				MessageDialog.openInformation (workbenchWindow.getShell (),
						"Unable to open editor",
						"File is in an Invalid location, it must be in a language");
				return;
			}

			String kind = getKind (file.getFileExtension ());

			// Kind is used to build the java file path and therefore checked
			// first.
			if (kind == null) {
				MessageDialog.openInformation (workbenchWindow.getShell (),
						"Unable to open editor",
						"File extension not supported");
				return;
			}

			// With language en and kind prompts, the path is WEB-INF/src, en and prompts joined by
			// File.separator, then the file's simple name plus .java.
			IFile javaFile 	= file.getProject().getFile (new StringBuilder("WEB-INF/src")
				.append (File.separator).append (language)
				.append(File.separator).append (kind)
				.append(File.separator).append (IO.getSimpleName
						(file.getName ()))
						.append(".").append ("java").toString());

			if (javaFile!=null) {
				if (javaFile.exists ()) {
					IWorkbenchPage page = workbenchWindow.getActivePage ();

					try {
						IDE.openEditor (page, javaFile);
					} catch (PartInitException e) {
						// An editor that fails to open is only logged; no dialog is shown.
						Log.logException (e, CorePlugin.getPluginId ());
					}
				}
				else {
					// Explain that the code generator has not been run and that is why the java editor has
					// not been opened.
					MessageDialog.openInformation (workbenchWindow.getShell (),
							"Unable to open editor",
							"The code generator must be run before you can edit the Java class");
				}
			}
		}
	}


	public void selectionChanged(IAction action, ISelection s) {
		// Only a non-empty structured selection replaces the stored one; an empty one disables the
		// action, and nothing here enables it again.
		if (s instanceof IStructuredSelection && !s.isEmpty())
			selection = (IStructuredSelection)s;

		// Java cannot be edited for an empty selection.
		if (s.isEmpty())
			action.setEnabled(false);	
	}
}
