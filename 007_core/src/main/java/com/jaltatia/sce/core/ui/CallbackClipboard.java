/*
 * Holds at most one pending cut, identified by its source part and selection, and reports its
 * outcome to the cut's listener. Registering a new cut or a copy first aborts any pending cut, so
 * that listener hears cutSelectionAborted before the state is replaced.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public abstract class CallbackClipboard {

    private IWorkbenchPart sourcePart;
    private ISelection selection;
    private ICutPasteListener cutPasteListener;

    public void registerCopy(IWorkbenchPart sourcePart, ISelection selection) {
        abortCut(this.sourcePart);
        this.sourcePart = null;
        this.selection = null;
    }

    public void registerCut(IWorkbenchPart sourcePart, ISelection selection, ICutPasteListener cutPasteListener) {
        abortCut(this.sourcePart);
        this.sourcePart = sourcePart;
        this.selection = selection;
        this.cutPasteListener = cutPasteListener;
    }

    /**
     * Aborts only when the given part is the one that registered the pending cut; a null or
     * different part leaves it untouched.
     */
    public void abortCut(IWorkbenchPart sourcePart) {
        if ((this.sourcePart == null) || (this.sourcePart != sourcePart)) {
            return; // There's nothing to abort
        }

        if (cutPasteListener != null) {
            cutPasteListener.cutSelectionAborted(selection);
        }

        this.sourcePart = null;
        this.selection = null;
        this.cutPasteListener = null;
    }

    public void notifyPaste(IWorkbenchPart targetPart) {
        if (cutPasteListener != null) {
            cutPasteListener.cutSelectionPasted(selection, targetPart);
        }
        this.sourcePart = null;
        this.selection = null;
        this.cutPasteListener = null;
    }

}
