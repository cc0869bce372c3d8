/*
 * Checks that the router gives a connection between two boxes only horizontal and vertical
 * segments. It does so first with the default route and then with a route through a bendpoint set
 * as the connection's constraint.
 */
package com.jaltatia.sce.core.ui.gef;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

/**
 * The editable Manhattan connections of the call flow editor.
 */
class OrthogonalConnectionRouterTest {

    /**
     * Builds an unparented connection whose ends are chopbox anchors on two bare figures with the
     * given bounds, which is enough for the router to compute both ends.
     */
    private static PolylineConnection connect(Rectangle source, Rectangle target) {
        Figure from = new Figure();
        from.setBounds(source);
        Figure to = new Figure();
        to.setBounds(target);
        PolylineConnection connection = new PolylineConnection();
        connection.setSourceAnchor(new ChopboxAnchor(from));
        connection.setTargetAnchor(new ChopboxAnchor(to));
        return connection;
    }

    /**
     * Each pair of neighbouring points must share a y (horizontal segment) or an x (vertical
     * segment); the failure message names the segment index and the whole point list.
     */
    private static void assertOrthogonal(PointList points) {
        for (int i = 0; i < points.size() - 1; i++) {
            boolean horizontal = points.getPoint(i).y == points.getPoint(i + 1).y;
            boolean vertical = points.getPoint(i).x == points.getPoint(i + 1).x;
            assertEquals(true, horizontal || vertical, "segment " + i + " of " + points);
        }
    }

    @Test
    void routesHalfWayWithoutBendpointsAndThroughTheMovedBendpoint() {
        PolylineConnection connection = connect(new Rectangle(0, 0, 20, 20), new Rectangle(200, 100, 20, 20));
        OrthogonalConnectionRouter router = new OrthogonalConnectionRouter();

        router.route(connection);
        PointList points = connection.getPoints();
        // Four points give three segments: out of the source, one vertical leg, and into the
        // target.
        assertEquals(4, points.size());
        assertOrthogonal(points);
        // With no bendpoint the vertical leg sits halfway between the boxes: their centers are at
        // x 10 and 210, so (10 + 210) / 2 = 110.
        assertEquals(110, points.getPoint(1).x);

        List<AbsoluteBendpoint> constraint = new ArrayList<AbsoluteBendpoint>();
        constraint.add(new AbsoluteBendpoint(60, 50));
        // A single bendpoint at (60, 50) as constraint moves the vertical leg to x 60, so both its
        // ends, points 1 and 2, take that x once the connection is routed again.
        router.setConstraint(connection, constraint);
        router.route(connection);
        points = connection.getPoints();
        assertOrthogonal(points);
        assertEquals(60, points.getPoint(1).x);
        assertEquals(60, points.getPoint(2).x);
    }
}
