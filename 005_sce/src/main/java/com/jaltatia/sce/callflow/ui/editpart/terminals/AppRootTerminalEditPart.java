package com.jaltatia.sce.callflow.ui.editpart.terminals;

/**
 * Edit part presenting the application root terminal.
 */
public class AppRootTerminalEditPart extends TerminalEditPart {
    
    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        // Fixed label; the root terminal has no model-derived name.
        return "Start"; //$NON-NLS-1$
    }
}
