package com.jaltatia.sce.callflowitem.ui.editpart.opener;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * The base opener for file-based items.
 */
public abstract class FlowItemEditorOpener {
	
	/** The edit part to open the file. */
	protected FlowItemTreeEditPart editPart;
	
	/**
	 * Returns the path string to a file.
	 * 
	 * @return the path to the file
	 */
	protected abstract StringBuffer getPathToFile();
	
	/**
	 * Returns true if the given edit part is a supported type for the action.
	 * 
	 * @return true if the type is supported
	 */
	protected abstract boolean isSupportedType();
	
	/**
	 * Returns an array of file extensions to resolve.
	 * 
	 * @return an array of extensions
	 */
	protected abstract String[] getExtensions();
	
	/**
	 * Public constructor.
	 * 
	 * @param editPart the edit part corresponding to the item
	 */
	public FlowItemEditorOpener(FlowItemTreeEditPart editPart) {
		this.editPart = editPart;
	}
	
	/**
	 * Opens the right editor part be resolving the edit part where the request came from.
	 */
	public void open() {
		// With no edit part this does nothing. It opens no editor and shows no message.
		if (editPart != null) {
			IWorkbenchWindow workbenchWindow = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

			IFile itemFile = getItemFile(editPart);
			// A null file means the type is not supported or no extension matched, and it is
			// passed over without any message.
			if (itemFile != null) {
				if (itemFile.exists()) {
					 IWorkbenchPage page = workbenchWindow.getActivePage();
					 try {
						IDE.openEditor(page, itemFile);
					} catch (PartInitException e) {
						Log.logException(e, CallflowUiPlugin.getPluginId());					
					}
				} else {
					// The message appears only when a file object comes back but does not exist in
					// the workspace.
					MessageDialog.openInformation(workbenchWindow.getShell(), 
							"Unable to open editor", 
							"The selected item does not have a file in the workspace.");					
				}
			}
		}		
	}
	
	/**
	 * Returns the file that represents an item selected in the editor.
	 * 
	 * @param editPart the selected edit part 
	 * @return the resolved file or null if not found or met unsupported conditions
	 */
	protected IFile getItemFile(FlowItemTreeEditPart editPart) {
		if (!isSupportedType()) {			
			return null;
		}
		
		IProject project = (IProject)editPart.getAdapter(IProject.class);		
	
		// The path is built as getPathToFile, separator, item name and then a trailing dot. The
		// extension is appended in resolveFile, so "dir" and "x" give "dir/x." and then
		// "dir/x.gram".
		StringBuffer name  = new StringBuffer();
		name.append(getPathToFile());
		name.append(File.separatorChar);
		name.append(getItemName());
		name.append('.');
		return resolveFile(project, name.toString(), getExtensions());
	}
	
	/**
	 * Returns the name of the item represented by the edit part.
	 * 
	 * @return the name of the item or an empty string if the item does not have it
	 */
	protected String getItemName() {
		IFlowItem flowItem = (IFlowItem)editPart.getModel();
		return flowItem.getProperty("Name");		
	}
	
	/**
	 * Resolves a file based on an array of provided extensions.
	 * 
	 * @param project the Eclipse project that holds the file
	 * @param fileName the unqualified name of the file
	 * @param extensions the array of possible file extensions
	 * @return the resolved file object or null if the file was not found
	 */
	protected IFile resolveFile(IProject project, String fileName, String[] extensions) {
		// Extensions are tried in array order, and the first file that exists wins. An empty array
		// gives null.
		for (int i=0; i < extensions.length; i++) {
			IFile file = project.getFile(fileName + extensions[i]);
			if (file.exists()) {
				return file;
			}
		}
		
		return null;
	}
}
