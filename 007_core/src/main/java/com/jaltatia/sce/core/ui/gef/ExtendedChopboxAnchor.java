package com.jaltatia.sce.core.ui.gef;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A special <code>ChopboxAnchor</code> that can return only certain area of a 
 * node's border (for example only a side or a corner of the border), based on different
 * criteria. (such as sending mouse location of a MouseEvent fired on the figure's border,
 * where this anchor should be located)
 * <p/>
 */

public class ExtendedChopboxAnchor extends ChopboxAnchor {
    /**
     * A zero-size box turns the chopbox into a fixed point, so connections always meet at that
     * point.
     */
    private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);
    /**
     * Uses PositionConstants bit values; combined corners are sums, such as 9 = 1 + 8 for top
     * left.
     */
    private int position = 0;            /* see getPosition documentation*/

    /**
     * Constructor
     *
     * @param owner    the owner of this anchor
     * @param position the preferred position of this anchor on owner's border
     *                 (1 top, 4 bottom, 8 left, 16 right, 9 top left,
     *                 17 top right, 12 bottom left, 20 bottom right;
     *                 any other value uses the whole box)
     * @see org.eclipse.draw2d.PositionConstants
     */
    public ExtendedChopboxAnchor(IFigure owner, int position) {
        super(owner);
        this.position = position;
    }

    /*
     * (non-Javadoc)
      *
      * @see org.eclipse.draw2d.ChopboxAnchor#getBox()
      */
    @Override
    protected Rectangle getBox() {
        Rectangle box = super.getBox();

        Rectangle newBox = null;
        // Only the eight listed values narrow the box; combinations like 5 (top and bottom) fall
        // through to the whole box.
        switch (getPosition()) {
            case PositionConstants.NORTH:
                newBox = new Rectangle(box.getTop(), EMPTY_DIMENSION);
                break;
            case PositionConstants.EAST:
                newBox = new Rectangle(box.getRight(), EMPTY_DIMENSION);
                break;
            case PositionConstants.WEST:
                newBox = new Rectangle(box.getLeft(), EMPTY_DIMENSION);
                break;
            case PositionConstants.SOUTH:
                newBox = new Rectangle(box.getBottom(), EMPTY_DIMENSION);
                break;
            case PositionConstants.NORTH_EAST:
                newBox = new Rectangle(box.getTopRight(), EMPTY_DIMENSION);
                break;
            case PositionConstants.NORTH_WEST:
                newBox = new Rectangle(box.getTopLeft(), EMPTY_DIMENSION);
                break;
            case PositionConstants.SOUTH_EAST:
                newBox = new Rectangle(box.getBottomRight(),
                        EMPTY_DIMENSION);
                break;
            case PositionConstants.SOUTH_WEST:
                newBox = new Rectangle(box.getBottomLeft(), EMPTY_DIMENSION);
                break;
            default:
                // The full owner box keeps the normal chopbox behaviour of meeting the nearest
                // point on the border.
                newBox = box;
        }
        return newBox;
    }

    /**
     * Returns the preferred position of this anchor on owner's border
     *
     * @return the position value of the anchor
     */
    public int getPosition() {
        return position;
    }
}
