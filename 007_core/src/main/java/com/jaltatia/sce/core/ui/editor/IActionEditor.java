package com.jaltatia.sce.core.ui.editor;

import org.eclipse.jface.action.IAction;

/**
 *  This interface is to be implemented by an editor that uses the EditorAction
 */
public interface IActionEditor {
    /**
     * This method is called when an EditorAction action event occurs.
     *
     */
    public void applyAction(IAction action);
}
