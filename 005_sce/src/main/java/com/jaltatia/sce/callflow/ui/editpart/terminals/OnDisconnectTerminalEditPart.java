package com.jaltatia.sce.callflow.ui.editpart.terminals;

/**
 * Edit part presenting the onDisconnect terminal.
 */
public class OnDisconnectTerminalEditPart extends TerminalEditPart {
    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        // Fixed label for the disconnect handler terminal.
        return "On Disconnect"; //$NON-NLS-1$
    }
}
