/*
 * Lets a sticky note's label be edited in place. The manager built on the host edit part opens a
 * text cell editor positioned over the host figure and seeded with the note's current text, and
 * updateEditPartVisuals writes a string value back into that figure.
 */
package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.ui.figure.StickyNoteFigure;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is for the direct editing of sticky note labels.
 */
public class LabelDirectEditPolicy extends BaseDirectEditPolicy {

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.ui.editpolicies.BaseDirectEditPolicy#createDirectEditManager()
     */
    protected DirectEditManager createDirectEditManager() {
        GraphicalEditPart ep = (GraphicalEditPart) getHost();
        CellEditorLocator locator = new DefaultCellEditorLocator(getHostFigure());
        DirectEditManager manager = new TextCellDirectEditManager(ep, locator){

            // Seeds the editor with the label the figure already shows, so editing starts from the
            // existing note text; the cast fails unless the host figure is a StickyNoteFigure.
            protected String getInitialText() {
                return ((StickyNoteFigure)getHostFigure()).getText();
            }

            protected CellEditor createCellEditorOn(Composite composite) {
                // MULTI and WRAP let a note span several lines and wrap long text inside the
                // editor.
                return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
            }            
        };

        return manager;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.ui.editpolicies.BaseDirectEditPolicy#updateEditPartVisuals(java.lang.String)
     */
    protected void updateEditPartVisuals(String value) {
        ((StickyNoteFigure) getHostFigure()).setText(value);
    }

}
