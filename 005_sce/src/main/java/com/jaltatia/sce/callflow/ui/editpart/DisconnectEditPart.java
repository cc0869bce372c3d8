package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.TemplateNodeEditPolicy;

/**
 * Represents the controller for the disconnect node.
 */
public class DisconnectEditPart extends FlowNodeEditPart {

    /**
     * Returns the path of the disconnect icon.
     * 
     * @return The path of the disconnect icon.
     */
    protected String getImagePath() {
        return "disconnect.gif";
    }

    /**
     * Installs the edit policies and roles for the  disconnect edit part.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();

        // Flow node role
        installEditPolicy("FlowNodeRole", new FlowNodeItemEditPolicy());

        // On-the-fly dynamic template support
        installEditPolicy(TemplateNodeEditPolicy.TEMPLATE_NODE_ROLE,  new TemplateNodeEditPolicy());
    }
}
