package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.sce.callflow.IFlowItem;

/**
 * Edit part presenting a sub exit point terminal.
 */
public class SubExitPointTerminalEditPart extends TerminalEditPart {
    
    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        // Label is the exit point's own name, so it changes when the name does.
        return ((IFlowItem) getModel()).getProperty("Name"); //$NON-NLS-1$
    }

}
