package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.sce.callflow.ui.TextsetDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property Descriptor for Textset elements. Used to display a Content Selection Dialog
 */
public class TextSetPropertyDescriptor extends PropertyDescriptor {
    /**
     * Textset property whose value is chosen from a TextsetDialog opened for the descriptor's
     * project.
     */
    static final String BLANK = "<BLANK>";
    private IProject project;

    /**
     * Returns the Project that is associated with descriptor
     * 
     * @return IProject instance
     */
    IProject getProject() {
        return project;
    }

    /**
     * Constructs TextSetPropertyDescriptor instance for specified project
     * 
     * @param id Id to be assigned for property editors
     * @param displayName Property label name
     * @param project Project passed to the Textset dialog
     */
    public TextSetPropertyDescriptor(Object id, String displayName, IProject project) {
        super(id, displayName);
        this.project = project;
    }

    /**
     * Property Dialog Window cell editor helper class. Activates Property dialog on the button click
     */
    class PropertyDialogCellEditor extends DialogCellEditor {
        /**
         * Create new editor with specified parent
         * 
         * @param parent parent widget
         */
        public PropertyDialogCellEditor(Composite parent) {
            super(parent);
        }

        /**
         * 
         * Opens edit dialog and returns the selection from the dialog 
         * 
         * @param cellEditorWindow window in which editor is placed
         * 
         * @return Selected data or null
         */
        protected Object openDialogBox(Control cellEditorWindow) {

            TextsetDialog dialog = new TextsetDialog(getControl().getShell(), project);
            int rc = dialog.open();
            // Returning null on cancel tells DialogCellEditor to leave the value unchanged.
            if (rc == Window.CANCEL) {
                return null;
            }
            return dialog.getSelected();
        }
    }

    public CellEditor createPropertyEditor(Composite parent) {
        return new PropertyDialogCellEditor(parent);
    }
}
