package com.jaltatia.sce.core.ui.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This class overrides the target editor set by the editor contributor with the currently active editor
 */
public class EditorAction extends ActionDelegate implements IEditorActionDelegate {

    /**
     * Current target editor
     */
    IActionEditor editor;

    /* (non-Javadoc)
      * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
      */
    public void run(IAction action) {
        // Throws NullPointerException if no IActionEditor has been made active yet, because editor
        // starts null.
        editor.applyAction(action);
    }

    /* (non-Javadoc)
      * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
      */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor != null) {
            // Editors that are not IActionEditor leave the previous target in place, so actions
            // keep going to the last compatible editor.
            if (targetEditor instanceof IActionEditor) {
                editor = (IActionEditor) targetEditor;
            }
        }
    }
}
