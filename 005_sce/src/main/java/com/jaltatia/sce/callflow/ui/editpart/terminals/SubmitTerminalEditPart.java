package com.jaltatia.sce.callflow.ui.editpart.terminals;

/**
 * Edit part presenting the submit terminal.
 */
public class SubmitTerminalEditPart extends TerminalEditPart {

    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        // Submit terminals show the same label as Next terminals.
        return "Next"; //$NON-NLS-1$
    }
}
