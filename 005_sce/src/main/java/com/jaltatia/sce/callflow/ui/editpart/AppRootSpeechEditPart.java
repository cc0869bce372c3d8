package com.jaltatia.sce.callflow.ui.editpart;

/**
 * The controller for the speech node (app start speech).
 */
public class AppRootSpeechEditPart extends AppRootEditPart {

    /**
     * Returns the path to the speech node icon.
     * 
     * @return The path to the speech node icon.
     */
    protected String getImagePath() {
        // This reuses the generic app start icon, so speech nodes look the same as the base node.
        return "appstart.gif";
    }
}
