package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * An action/command to launch an external editor based on the selected flow
 * item on the call flow editor.
 */
public abstract class OpenEditorAction extends SelectionAction {
    /** Action enabled, based on subclass implementations. */
    private boolean enableAction = false;
    
    /**
     * Returns a path to the file based on the edit part.
     * 
     * @param editPart
     *            associated to the file.
     * @return path where the file wrapped by the edit part is located.
     */
    protected abstract StringBuffer getPathToFile(FlowItemTreeEditPart editPart);
    
    /**
     * Returns true if it is a supported editpart type, otherwise returns false.
     * 
     * @param editPart
     *            the editpart object.
     * @return true if it is a supported editpart type, otherwise returns false.
     */
    protected abstract boolean isSupportedType(FlowItemTreeEditPart editPart);
    
    /**
     * Returns the extensions for the selected edit part.
     * 
     * @param editPart
     *            the editpart object.
     * @return an array of extensions.
     */
    protected abstract String[] getExtensions(FlowItemTreeEditPart editPart);

    /**
     * Set or reset the action's UI based on the selected flow item.
     * 
     * @param editPart
     *            selected flow item edit part.
     * @return true if action should be enabled.
     */
    protected abstract boolean selectionChanged(FlowItemTreeEditPart editPart);
    
    /**
     * Create an instance of this class.
     * 
     * @param part
     *            to create for.
     */
    public OpenEditorAction(IWorkbenchPart part) {
        super(part);
    }

    /**
     * Returns the value of the selected flow item's "Name" property.
     * @param editPart
     * 						selected flow item edit part
     * @return the string item name 
     */
    protected String getItemName(FlowItemTreeEditPart editPart) {
        IFlowItem flowItem = (IFlowItem) editPart.getModel();

        return flowItem.getProperty("Name");
    }

    /**
     * Always calculate and determine enablement by the enablement 
     * information setup by subclasses.
     * 
     * @see org.eclipse.gef.ui.actions.EditorPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        return enableAction;
    }
    
    /**
     * Set this action's enablement status based on the enabled flag passed
     * in.
     * 
     * @param enabled flag that indicates if action should be enabled.
     */
    protected void setActionEnabled(boolean enabled) {
        enableAction = enabled;
    }
    
    /**
     * Updates the action's UI after the selection in the workbench is changed.
     * This method is overridden from <code>SelectionAction</code>.
     */
    protected void handleSelectionChanged() {
        // The action is disabled first so that an unsupported or empty selection leaves it off;
        // subclasses only re-enable it through selectionChanged.
        setActionEnabled(false);

        FlowItemTreeEditPart editPart = getSelectedFlowItemEditPart();
        if (editPart != null && isSupportedType(editPart)) {
            setActionEnabled(selectionChanged(editPart));
        }

        // The superclass is called last so that it recalculates enablement from the flag just set.
        super.handleSelectionChanged();
    }

    /**
     * Resolve the file and verified it exists.
     * 
     * @return the resolved file, if the file does not exists null will be
     *         returned.
     */
    protected IFile resolveFile(IProject project, 
    						    String fileName,
    						    String[] extensions) {

        // Extensions are tried in array order, so the first existing file wins when more than one
        // variant is present. A null extensions array would throw here.
        for (int i = 0; i < extensions.length; i++) {
            IFile file = project.getFile(fileName + extensions[i]);
            if (file.exists()) {
                return file;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the selected editpart.
     * 
     * @return The selected editpart or null if multiple edit parts are selected.
     */
    protected FlowItemTreeEditPart getSelectedFlowItemEditPart() {
        ISelection selection = getSelection();
        if (selection != null && selection instanceof IStructuredSelection) {
            List selections = ((IStructuredSelection) selection).toList();
            if (selections.size() == 1 
            		&& selections.get(0) instanceof FlowItemTreeEditPart) {
            	return (FlowItemTreeEditPart) selections.get(0);
            }
        }
        
        return null;
    }
    
    /**
     * Get the selected flow item's file.
     * 
     * @return The file for the selected flow item, or null if not found.
     */
    protected IFile getItemFile(FlowItemTreeEditPart editPart) {
        // verify that the selection is supported
        if (!isSupportedType(editPart)) {
            return null;
        }

        // Get the active project.
        IProject project = (IProject) editPart.getAdapter(IProject.class);

        // Resolve the file based the project and the file information
        StringBuffer name = new StringBuffer();
        // Builds path/name. and then each extension is appended; for example
        // "connectivity/dboperations/Foo." plus "xyz" gives "connectivity/dboperations/Foo.xyz".
        name.append(getPathToFile(editPart));
        name.append(File.separatorChar);
        name.append(getItemName(editPart));
        name.append('.');
        
        return resolveFile(project, name.toString(), getExtensions(editPart));
    }

    /**
     * Runs this action, by opening the located file/connection information
     * using the appropriate editor.
     */
    public void run() {
        FlowItemTreeEditPart editPart = getSelectedFlowItemEditPart();
        if (editPart != null) {
            IWorkbenchWindow workbenchWindow = CorePlugin.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow();
            
            IFile itemFile = getItemFile(editPart);
            if (itemFile != null) {
                // A file handle can exist for a path that is not on disk, so existence is checked
                // again before opening an editor.
                if (itemFile.exists()) {
                    IWorkbenchPage page = workbenchWindow.getActivePage();
                    try {
                        IDE.openEditor(page, itemFile);
                    } catch (PartInitException e) {
                        // Editor open failures are logged rather than shown to the user.
                        Log.logException(e, CallflowUiPlugin.getPluginId());
                    }
                } else {
                    MessageDialog.openInformation(workbenchWindow.getShell(),
                            "Unable to open editor",
                            "The selected item does not have a file in the "
                                    + "workspace.");
                }
    	}
        }
    }    
}
