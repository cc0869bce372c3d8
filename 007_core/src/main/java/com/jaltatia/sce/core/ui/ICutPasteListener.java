/*
 * Callback for a cut selection, told either which part received the paste or that the cut was
 * aborted.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public interface ICutPasteListener {

    void cutSelectionPasted(ISelection pageSelection, IWorkbenchPart targetPart);
    void cutSelectionAborted(ISelection pageSelection);    

}
