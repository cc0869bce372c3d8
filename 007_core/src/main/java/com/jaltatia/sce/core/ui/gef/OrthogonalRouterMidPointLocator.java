package com.jaltatia.sce.core.ui.gef;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Places a move handle at the midpoint of a segment of an orthogonally routed connection: the
 * segment from the connection's point at the given index to the next point (the segments
 * {@link OrthogonalRouterEditPolicy} makes its handles for).
 */
public class OrthogonalRouterMidPointLocator extends ConnectionLocator {

	private int index;

	public OrthogonalRouterMidPointLocator(Connection connection, int index) {
		super(connection);
		this.index = index;
	}

	/**
	 * @return the midpoint of the segment, in absolute coordinates
	 */
	protected Point getReferencePoint() {
		PointList points = getConnection().getPoints();
		// index must leave a following point: 0 <= index < points.size() - 1.
		Point p1 = points.getPoint(index);
		Point p2 = points.getPoint(index + 1);
		// Halves are integer halves, so (0,0) to (50,41) gives (25,20).
		Point midPoint = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
		// Connection points are relative, while the locator answers in absolute coordinates.
		getConnection().translateToAbsolute(midPoint);
		return midPoint;
	}
}
