/*
 * Tree edit part for the root item, drawn with the appstart icon under the fixed label Root
 * Document.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

public class AppRootEditPart extends RootFlowItemTreeEditPart {

    public AppRootEditPart(Object model) {
        super(model);
    }

    protected String getImagePath() {
        return "appstart.gif"; //$NON-NLS-1$
    }

    public String getText() {
        return "Root Document";
    }
}
