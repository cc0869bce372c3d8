package com.jaltatia.sce.callflow.ui.editpart;

/**
 * The controller for the message node (app start message).
 */
public class AppRootMessageEditPart extends AppRootEditPart {

    /**
     * Returns the path to the message node icon.
     * 
     * @return The path to the message node icon.
     */
    protected String getImagePath() {
        // Only the icon differs from the generic app start node.
        return "appstartmsg.gif";
    }

}
