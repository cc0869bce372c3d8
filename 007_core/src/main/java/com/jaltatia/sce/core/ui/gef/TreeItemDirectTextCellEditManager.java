/*
 * Supplies a text cell editor for direct editing of tree items and adds a key handler that copies
 * the text field's selection on Ctrl+C.
 */
package com.jaltatia.sce.core.ui.gef;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Provides an edit manager for text cell editors.
 */
public final class TreeItemDirectTextCellEditManager extends TreeItemDirectEditManager {
    /**
     * @param source
     * @param locator
     * @param initialValue
     */
    public TreeItemDirectTextCellEditManager(EditPart source, CellEditorLocator locator,
            IInitValue initialValue) {
        super(source, locator, initialValue);
    }

    protected CellEditor createCellEditorOn(Composite composite) {
        final TextCellEditor txtCellEditor = new TextCellEditor(composite);
        // The TextCellEditor's control is a Text widget, which the listener needs in order to call
        // copy().
        final Text text = (Text)txtCellEditor.getControl();
        text.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                // The state mask must equal CTRL exactly, so Ctrl+Shift+C does not match, and the
                // copy happens on key release.
                if((e.stateMask == SWT.CTRL)&&(e.keyCode == 'c')){
                    text.copy();
                }
            }});
        return txtCellEditor;
    }
}
