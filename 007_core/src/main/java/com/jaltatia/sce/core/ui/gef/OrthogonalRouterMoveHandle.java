/*
 * A bendpoint handle with a move cursor, whose drag tracker sends move-bendpoint requests for the
 * handle's index to its connection owner. The constructors differ only in placement: an
 * OrthogonalRouterMidPointLocator built from the bendpoint index or from a separate point index,
 * or a locator the caller supplies.
 */
package com.jaltatia.sce.core.ui.gef;

import org.eclipse.draw2d.Locator;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.handles.BendpointHandle;
import org.eclipse.gef.tools.ConnectionBendpointTracker;

/**
 * Move handle for orthogonal router bendpoints.
 */
public class OrthogonalRouterMoveHandle extends BendpointHandle {
    
    public OrthogonalRouterMoveHandle() {
        super();
        setCursor(SharedCursors.SIZEALL);
    }

    public OrthogonalRouterMoveHandle(ConnectionEditPart owner, int index) {
        super();
        setCursor(SharedCursors.SIZEALL);
        setOwner(owner);
        setIndex(index);
		// The owner must be set first, because getConnection reads the connection from the owner's
		// figure.
		setLocator(new OrthogonalRouterMidPointLocator(getConnection(),index));
     }

    public OrthogonalRouterMoveHandle(ConnectionEditPart owner, int index, int locatorIndex) {
        super();
        setCursor(SharedCursors.SIZEALL);
        setOwner(owner);
        setIndex(index);
 		// The locator index can differ from the bendpoint index: OrthogonalRouterEditPolicy gives
 		// its first handle bendpoint index 0 and point index 1.
 		setLocator(new OrthogonalRouterMidPointLocator(getConnection(), locatorIndex));
    }

    public OrthogonalRouterMoveHandle(ConnectionEditPart owner, int index, Locator locator) {
        super();
        setCursor(SharedCursors.SIZEALL);
        setOwner(owner);
        setIndex(index);
 		setLocator(locator);
    }

    /**
     * @see org.eclipse.gef.handles.BendpointHandle#createDragTracker()
     */
    protected DragTracker createDragTracker() {
        final ConnectionBendpointTracker tracker = new ConnectionBendpointTracker((ConnectionEditPart)getOwner(), getIndex());
        // Drags are reported as move-bendpoint requests, which OrthogonalRouterEditPolicy turns
        // into feedback and commands.
        tracker.setType(RequestConstants.REQ_MOVE_BENDPOINT);
        tracker.setDefaultCursor(getCursor());
        return tracker;
    }
}
