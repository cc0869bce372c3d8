package com.jaltatia.sce.callflow.ui.editpart.terminals;

/**
 * Edit part presenting the onSessionTimeout terminal.
 */
public class OnSessionTimeoutTerminalEditPart extends TerminalEditPart {
    
    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        // Fixed label for the session-timeout handler terminal.
        return "On Session Timeout"; //$NON-NLS-1$
    }

}
