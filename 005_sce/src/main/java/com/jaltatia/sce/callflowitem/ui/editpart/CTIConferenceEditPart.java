/*
 * Shows a CTI conference item using all of CTITransferEditPart's behaviour except its icon and
 * tree label.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.CTITransfer;

public class CTIConferenceEditPart extends CTITransferEditPart {
    public CTIConferenceEditPart() {
        super();
    }

    public CTIConferenceEditPart(Object model) {
        super(model);
    }

    protected String getImagePath() {
        return "CTIconference.gif";
    }

    /**
     * The label lists the held and active call-id variables, for example Conference <held="h1"
     * active="not set"> when no active variable is stored.
     */
    public String getText() {
        StringBuffer sb = new StringBuffer("Conference");
        sb.append(" <held=\"");
        CTITransfer transfer = (CTITransfer) getModel();
        String callData = transfer.getProperty("held.callid.var.id");
        if (callData.length() != 0) {
            sb.append(callData);
        }
        else {
            sb.append("not set");
        }
        sb.append("\" active=\"");
        callData = transfer.getProperty("active.callid.var.id");
        if (callData.length() != 0) {
            sb.append(callData);
        }
        else {
            sb.append("not set");
        }
        sb.append("\">");
        return sb.toString();
    }
}
