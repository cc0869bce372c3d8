/*
 * Labels a Next terminal with a fixed word under an ApplicationTracking parent and otherwise with
 * the model item's Name.
 */
package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ApplicationTracking;

/**
 * Edit part for the Next block terminal.
 */
public class NextTerminalEditPart extends TerminalEditPart {
    @Override
    String getTerminalLabelText() {
        IFlowItem parent = ((IFlowItem) getModel()).getParent();
        // The parent check comes first, so the item's Name is ignored in that case.
        if (parent instanceof ApplicationTracking) {
            return "Next"; //$NON-NLS-1$
        }
        return ((IFlowItem) getModel()).getProperty("Name"); //$NON-NLS-1$
    }
}
