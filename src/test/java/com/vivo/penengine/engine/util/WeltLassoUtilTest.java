/*
 * Exercises the geometry behind the lasso outline: WeltLassoUtil's convex hull and nearest-point
 * search, the hull ordering in ConcaveHullManager, and delete and insert on a KDTree.
 */
package com.vivo.penengine.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.penengine.engine.entity.GeometryPoint;
import com.vivo.penengine.engine.util.kdtree.KDTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The lasso outline around selected strokes: its hull keeps the outer points only, and two
 * clusters are joined at the points that face each other.
 */
@RunWith(RobolectricTestRunner.class)
public class WeltLassoUtilTest {

    private static GeometryPoint p(float x, float y) {
        return new GeometryPoint(x, y);
    }

    @Test
    public void convexHullKeepsTheCornersAndDropsInnerAndEdgePoints() {
        // Corners at (0,0), (100,0), (100,100) and (0,100); (50,50) and (20,70) lie inside and
        // (50,0) and (100,40) on edges, so exactly four points are expected.
        List<GeometryPoint> points = Arrays.asList(
                p(50f, 50f), p(0f, 0f), p(20f, 70f), p(100f, 0f), p(50f, 0f),
                p(100f, 100f), p(0f, 100f), p(100f, 40f));

        List<GeometryPoint> hull = WeltLassoUtil.INSTANCE.getConvexHull(points);

        assertEquals(4, hull.size());
        // contains compares separately built points, so the test relies on GeometryPoint equality
        // going by coordinates.
        assertTrue(hull.containsAll(Arrays.asList(p(0f, 0f), p(100f, 0f), p(100f, 100f), p(0f, 100f))));
        assertFalse(hull.contains(p(50f, 50f)));
        assertFalse(hull.contains(p(50f, 0f)));
    }

    @Test
    public void nearestPointsOfTwoClustersFaceEachOther() {
        List<GeometryPoint> left = Arrays.asList(p(0f, 0f), p(100f, 50f), p(0f, 100f));
        List<GeometryPoint> right = Arrays.asList(p(400f, 0f), p(300f, 50f), p(400f, 100f));

        // Index 1 in both: (100,50) and (300,50) are 200 apart, closer than any other pair; an
        // empty second cluster gives an empty list.
        assertEquals(Arrays.asList(1, 1), WeltLassoUtil.INSTANCE.getNearestPointIndex(left, right));
        assertEquals(Collections.emptyList(),
                WeltLassoUtil.INSTANCE.getNearestPointIndex(left, Collections.<GeometryPoint>emptyList()));
    }

    @Test
    public void hullCrossedByTheFirstLinkMovesBetweenTheFirstTwo() {
        ConcaveHullManager manager = new ConcaveHullManager();
        manager.init(Arrays.asList(Arrays.asList(p(40f, 90f), p(30f, 80f)),
                Arrays.asList(p(70f, 40f), p(30f, 30f)), Arrays.asList(p(90f, 60f), p(70f, 30f))));

        // init runs first with three hulls of two points each; the expected traversal visits hull
        // 2 between hulls 0 and 1.
        manager.sortAndFilterConcaveHull();

        assertEquals(Arrays.asList(0, 2, 1), manager.getConcaveHullTraversalList());
    }

    @Test
    public void pointPutBackAndTakenAgainLeavesTheHullTree() {
        List<GeometryPoint> points = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // x runs 0 to 60 by tens and y cycles 0, 7, 14, so start, the fourth point, is (30,
            // 0).
            points.add(new GeometryPoint(i * 10f, (i % 3) * 7f, i));
        }
        GeometryPoint start = points.get(3);
        KDTree tree = new KDTree(new ArrayList<>(points));

        tree.delete(start);
        tree.insert(start);
        assertTrue(tree.delete(start));

        // Asking for 7 neighbours, as many as there were points, would reach every point left in
        // the tree, so start must be gone after the second delete.
        assertFalse(tree.kNearestNeighborsSearch(points.get(0), 7).contains(start));
    }
}
