package com.jaltatia.sce.core.ui.gef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Routes connections with horizontal and vertical segments only. The routing constraint is a list
 * of bendpoints, one per inner segment (see {@link OrthogonalRouterEditPolicy}): a vertical inner
 * segment runs through the x of its bendpoint, a horizontal one through its y. The first segment
 * is horizontal when the ends are further apart horizontally than vertically, else vertical, and
 * the segments alternate from there. Without bendpoints the route has one inner segment, half way
 * between the ends.
 */
public class OrthogonalConnectionRouter extends AbstractRouter {

	private static final Logger LOGGER = Logger.getLogger(OrthogonalConnectionRouter.class);

	/**
	 * Constraints are keyed by connection, and remove() must run when a connection goes away or
	 * the map keeps it.
	 */
	private final Map<Connection, Object> constraints = new HashMap<Connection, Object>();

	public Object getConstraint(Connection connection) {
		return constraints.get(connection);
	}

	public void setConstraint(Connection connection, Object constraint) {
		constraints.put(connection, constraint);
	}

	public void remove(Connection connection) {
		constraints.remove(connection);
	}

	public void route(Connection conn) {
		// The points are copied so translating them to relative coordinates leaves the anchors'
		// points untouched.
		Point start = conn.getSourceAnchor().getReferencePoint().getCopy();
		Point end = conn.getTargetAnchor().getReferencePoint().getCopy();
		conn.translateToRelative(start);
		conn.translateToRelative(end);

		List<?> bendpoints = (List<?>) getConstraint(conn);
		int inner = (bendpoints == null || bendpoints.isEmpty()) ? 1 : bendpoints.size();
		// A tie, such as dx = dy = 40, starts horizontal.
		boolean horizontal = Math.abs(end.x - start.x) >= Math.abs(end.y - start.y);

		// coordinate of each segment: y of a horizontal segment, x of a vertical one
		int[] coords = new int[inner + 2];
		coords[0] = horizontal ? start.y : start.x;
		for (int i = 1; i <= inner; i++) {
			// Segment 0 has the starting orientation, and so does every even-numbered segment.
			boolean segHorizontal = horizontal == (i % 2 == 0);
			if (bendpoints == null || bendpoints.isEmpty()) {
				// For example, start (0,0) and end (100,40) are horizontal, giving one vertical
				// inner segment at x = 50 and coords {0, 50, 40}.
				coords[i] = segHorizontal ? (start.y + end.y) / 2 : (start.x + end.x) / 2;
			} else {
				// Each bendpoint must be a Bendpoint, and only the coordinate matching its
				// segment's orientation is used.
				Point bp = ((Bendpoint) bendpoints.get(i - 1)).getLocation();
				coords[i] = segHorizontal ? bp.y : bp.x;
			}
		}
		boolean lastHorizontal = horizontal == ((inner + 1) % 2 == 0);
		coords[inner + 1] = lastHorizontal ? end.y : end.x;

		PointList points = new PointList();
		points.addPoint(start);
		// There are inner + 1 corners, so the list holds inner + 3 points; the example gives
		// (0,0), (50,0), (50,40), (100,40).
		for (int i = 0; i <= inner; i++) {
			// corner between segment i and segment i + 1
			boolean segHorizontal = horizontal == (i % 2 == 0);
			points.addPoint(segHorizontal ? new Point(coords[i + 1], coords[i]) : new Point(coords[i], coords[i + 1]));
		}
		points.addPoint(end);

		// the ends sit on the anchors, facing the neighbouring corner
		Point towardsStart = points.getPoint(1);
		// getPoint returns a copy, and anchors work in absolute coordinates, so the point is
		// translated there and the anchor's answer is translated back.
		conn.translateToAbsolute(towardsStart);
		Point first = conn.getSourceAnchor().getLocation(towardsStart).getCopy();
		conn.translateToRelative(first);
		points.setPoint(first, 0);

		Point towardsEnd = points.getPoint(points.size() - 2);
		conn.translateToAbsolute(towardsEnd);
		Point last = conn.getTargetAnchor().getLocation(towardsEnd).getCopy();
		conn.translateToRelative(last);
		points.setPoint(last, points.size() - 1);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("route " + points.size() + " points for " + inner + " inner segments");
		}
		conn.setPoints(points);
	}
}
