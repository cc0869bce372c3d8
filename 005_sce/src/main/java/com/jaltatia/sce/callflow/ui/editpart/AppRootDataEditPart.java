package com.jaltatia.sce.callflow.ui.editpart;

/**
 * The controller for the data node (app start data).
 */
public class AppRootDataEditPart extends AppRootEditPart {

    /**
     * Returns the path to the data node icon.
     * 
     * @return The path to the data node icon.
     */
    protected String getImagePath() {
        // The data variant differs from the generic app start node only by this icon.
        return "appstartdata.gif";
    }
}
