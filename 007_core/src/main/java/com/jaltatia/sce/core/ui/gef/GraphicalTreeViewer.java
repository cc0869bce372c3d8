/*
 * Presents a tree viewer as a GraphicalViewer, so the tree editors can pass it to graphical-editor
 * code. findHandleAt hit-tests a point through findObjectAt and, when an edit part is found, wraps
 * it in a Handle whose drag tracker comes from that part; with no part there it returns null.
 */
package com.jaltatia.sce.core.ui.gef;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Handle;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.ui.parts.TreeViewer;

/**
 * Concrete implementation of GraphicalViewer for viewing SCE trees.
 */
public class GraphicalTreeViewer extends TreeViewer implements GraphicalViewer {

    private boolean setRootEditPart = true;
    private Logger log;

    /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.gef.EditPartViewer#setRootEditPart(org.eclipse.gef.RootEditPart)
       */
    public void setRootEditPart(RootEditPart root) {
        // The logger is assigned only here, so getAccessibleLocation relies on setRootEditPart
        // having run.
        log = Logger.getLogger(this.getClass());
        Assert.isLegal(!setRootEditPart, "RootEditPart should not be set");
        super.setRootEditPart(root);
    }

    public Handle findHandleAt(Point p) {
        Handle handle = null;
        EditPart editPart;

        editPart = findObjectAt(p);
        if (editPart != null) {
            handle = new Handle() {
                public DragTracker getDragTracker() {
                    // Delegates to the found part's drag tracker, passing a null request.
                    return editPart.getDragTracker(null);
                }

                public Point getAccessibleLocation() {
                    log.debug("GraphicalTreeViewer.getAccessibleLocation()");
                    return null;
                }
            };
        }

        return handle;
    }
}
