package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.DatabaseOperationEditPart;
import com.jaltatia.sce.core.SCE;

import java.io.File;

import org.eclipse.ui.IWorkbenchPart;

/**
 * An action/command to launch the Database Operation Designer editor based
 * on the selected database operation flow item in the call flow editor.
 */
public class OpenDBOperationEditor extends OpenEditorAction {
    /**
     * Create an instance of this action.
     * 
     * @param part
     *            the workbench part.
     */
    public OpenDBOperationEditor(IWorkbenchPart part) {
        super(part);
        setId("openFlowItemDBOperationExternalEditor");
    }

    /**
     * Update the action's information based on the selected database operation
     * flow item.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#selectionChanged(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart)
     */
    protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
        String itemName = getItemName(editPart);
        if (itemName.length() != 0) {
            setText("Edit Database Operation: " + itemName);
            setToolTipText("Open the Database Operation Designer to edit "
                    + "operation \"" + itemName + "\"");

            setImageDescriptor(Images.getImageDescriptor(
                    CallflowUiPlugin.getDefault(), "dbop.gif"));
            setHoverImageDescriptor(getImageDescriptor());

            return true;
        }

        return false;
    }

    /**
     * Returns the path to the selected flow item's file (the file thatis 
     * associated to the Database operation metadata).
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getPathToFile(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart) 
     */
    protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart) {
        // Produces "connectivity/dboperations", using the platform separator, relative to the
        // project.
        StringBuffer path = new StringBuffer("connectivity");
        path.append(File.separatorChar);
        path.append("dboperations");

        return path;
    }

    /**
     * Model in the Call Flow Editor must be a database operation in order for
     * this action to be active/supported.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#isSupportedType(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart) 
     */
    protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
        return editPart instanceof DatabaseOperationEditPart;
    }

    /**
     * Returns the extensions specifying Database Operation files.
     * 
     * @see com.jaltatia.sce.callflowitem.ui.action.OpenEditorAction#getExtensions(com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart) 
     */
    protected String[] getExtensions(FlowItemTreeEditPart editPart) {
        return SCE.DATABASEOP_EXTENSIONS;
    }
}
