/*
 * Builds the text shown on a choice terminal from its model item's properties: the choice name,
 * optionally preceded by an activation-key label or a quoted variable reference.
 */
package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.sce.callflow.IFlowItem;

/**
 * Edit part presenting a choice terminal.
 */
public class ChoiceTerminalEditPart extends TerminalEditPart {

    /** {@inheritDoc} */
    @Override
    String getTerminalLabelText() {
        StringBuilder sb = new StringBuilder();
        IFlowItem element = (IFlowItem) getModel();
        String name = element.getProperty("Name"); //$NON-NLS-1$
        // An empty name wins over everything else, so no prefix is built and only the placeholder
        // appears.
        if (name.length() == 0) {
            sb.append("<unnamed choice>"); //$NON-NLS-1$
        } else {
            String tmp = element.getProperty("ActivateDTMF"); //$NON-NLS-1$
            if (tmp.length() != 0) {
                buildDTMFLabel(sb, tmp);
            } else {
                // Used only when ActivateDTMF is empty; e.g. dtmf.var v, dtmf.field f and Name Yes
                // give "v:f" - Yes.
                tmp = element.getProperty("dtmf.var"); //$NON-NLS-1$
                if (tmp.length() != 0) {
                    sb.append('"');
                    sb.append(tmp);
                    tmp = element.getProperty("dtmf.field"); //$NON-NLS-1$
                    if (tmp.length() != 0) {
                        sb.append(':');
                        sb.append(tmp);
                    }
                    sb.append("\" - "); //$NON-NLS-1$
                }
            }
            sb.append(name);
        }
        
        return sb.toString();
    }
}
