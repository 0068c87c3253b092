/*
 * Static 2D geometry helpers for a drawing engine, working on three point types (GeometryPoint,
 * Point and Android's PointF) and on Android Rect and RectF. They cover distances and angles, line
 * and segment intersection, point-in-polygon and point-in-rectangle tests, rectangle combination,
 * angle snapping, points sampled on circles and oriented bounding boxes. Many overloads unpack
 * their point objects into floats and delegate to a float version. Larger tests build on smaller
 * ones: the polygon test uses the collinearity and range checks, and the segment-to-rectangle
 * distance uses segment intersection and point-to-segment distance. The only shared state is one
 * Random, used by getRandomDegree.
 */
package com.vivo.penengine.common.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.engine.entity.GeometryPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MathUtil {
    private static final Random random = new Random();
    /**
     * Samples a ring of size points around each center at radius length, starting at angle 0 (the
     * positive x direction) and stepping by 2π/size, so the output holds size points per center in
     * center order. For size 4, length 10 and center (0,0) the ring is about (10,0), (0,10),
     * (-10,0), (0,-10), with small float error on the zero coordinates.
     */
    public static List<GeometryPoint> generateCirclePoints(
        double length,
        int size,
        List<GeometryPoint> centers) {
        List<GeometryPoint> result = new ArrayList<>(centers.size() * size);
        // With size 0 this is infinite, but the inner loop then never runs and the list stays
        // empty.
        double deno = Math.PI * 2 / size;
        for (GeometryPoint center : centers) {
            double radian;
            radian = 0;
            for (int i = 0; i < size; i++) {
                result.add(new GeometryPoint((float) (center.getX() + Math.cos(radian) * length),
                    (float) (center.getY() + Math.sin(radian) * length)));
                radian += deno;
            }
        }
        return result;
    }

    /**
     * Direction from pointF1 to pointF2 in degrees, in (-180, 180]; atan2 takes y first. With
     * Android's y axis pointing down, (0,0) to (0,1) gives 90, a downward direction. Coincident
     * points give 0.
     */
    public static float getAngle(PointF pointF1, PointF pointF2) {
        double datan = Math.atan2(pointF2.y - pointF1.y, pointF2.x - pointF1.x);
        return (float) (datan * 180 / Math.PI);
    }

    public static float getDistance(float aX, float aY, float bX, float bY) {
        return (float) Math.sqrt(Math.pow(bX - aX, 2) + Math.pow(bY - aY, 2));
    }

    /**
     * Same distance as getDistance, using plain float multiplication instead of Math.pow.
     */
    public static float getDistanceBetweenPoints(Point pointA, Point pointB) {
        float xDiff = pointB.getX() - pointA.getX();
        float yDiff = pointB.getY() - pointA.getY();
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Intersection of the two infinite lines through (startF, endF) and (startS, endS); the point
     * may lie beyond either segment. Returns null when the cross product of the directions is
     * exactly zero, which covers parallel lines, coincident lines and zero-length input. Example:
     * (0,0)-(2,2) against (0,2)-(2,0) gives a=2, b=2, c=2, d=-2, denominator -8, t1 = -4 / -8 =
     * 0.5, so the result is (1,1).
     */
    public static GeometryPoint getIntersectionOfLine(float startFX, float startFY, float endFX, float endFY, float startSX, float startSY, float endSX, float endSY) {
        double a = endFX - startFX;
        double b = endFY - startFY;
        double c = endSX - startSX;
        double d = endSY - startSY;

        double denominator = a * d - b * c;
        if (denominator == 0) {
            return null;
        }

        // Cramer's rule: t1 is the cross product of (startS - startF) with the second direction,
        // divided by the denominator; it is the position along the first line, 0 at startF and 1
        // at endF.
        double t1 = (startSX * d + startFY * c - startSY * c - d * startFX) / denominator;

        double x = startFX + a * t1;
        double y = startFY + b * t1;

        return new GeometryPoint((float)x, (float)y);
    }

    /**
     * Gives the same crossing point as getIntersectionOfLine when the directions are not parallel,
     * with t1 left unclamped, so the point can fall outside both segments; isSegmentIntersect
     * answers whether they touch. Parallel input never yields null and instead returns a midpoint
     * built from range checks.
     */
    public static GeometryPoint getIntersectionOfSegment(float startFX, float startFY, float endFX, float endFY, float startSX, float startSY, float endSX, float endSY) {
        double a = endFX - startFX;
        double b = endFY - startFY;
        double c = endSX - startSX;
        double d = endSY - startSY;
        double denominator = a * d - b * c;
        // Picks startS if it lies in the first segment's range, else endS. Picks startF if it lies
        // in the second segment's range, else endF. It then averages the two picks. Only ranges
        // are compared. Example: (0,0)-(4,0) and (2,0)-(6,0): startS (2,0) is in range, startF
        // (0,0) is not within 2..6, so endF (4,0) is taken and the result is (3,0), the middle of
        // the overlap 2..4.
        if (denominator == 0) {
            float startX;
            float startY;
            if (isPointInsideSegment(startFX, startFY, endFX, endFY, startSX, startSY)) {
                startX = startSX;
                startY = startSY;
            } else {
                startX = endSX;
                startY = endSY;
            }

            float endX;
            float endY;
            if (isPointInsideSegment(startSX, startSY, endSX, endSY, startFX, startFY)) {
                endX = startFX;
                endY = startFY;
            } else {
                endX = endFX;
                endY = endFY;
            }

            return new GeometryPoint((startX+endX)/2f, (startY+endY)/2f);
        }

        double t1 = (startSX * d + startFY * c - startSY * c - d * startFX) / denominator;

        double x = startFX + t1 * a;
        double y = startFY + t1 * b;

        return new GeometryPoint((float)x, (float)y);
    }

    public static GeometryPoint getIntersectionOfSegment(GeometryPoint startF, GeometryPoint endF, GeometryPoint startS, GeometryPoint endS) {
        return getIntersectionOfSegment(startF.getX(), startF.getY(), endF.getX(), endF.getY(), startS.getX(), startS.getY(), endS.getX(), endS.getY());
    }

    /**
     * Direction angle in radians, in (-π, π].
     */
    public static double getRadian(float startX, float startY, float endX, float endY) {
        float diffX = endX - startX;
        float diffY = endY - startY;
        return Math.atan2(diffY, diffX);
    }

    /**
     * Range test only. The point must fall between the ends on each axis, but an axis where the
     * segment has zero extent is skipped. So the vertical segment (0,0)-(0,10) accepts (5,3), and
     * a zero-length segment accepts any point. Collinearity has to be checked before calling, as
     * isPointInPolygon and isSegmentIntersect do.
     */
    private static boolean isPointInsideSegment(float startFX, float startFY, float endFX, float endFY, float pointX, float pointY) {
        if (startFX != endFX && !(Math.min(startFX, endFX) <= pointX && pointX <= Math.max(startFX, endFX))) {
            return false;
        }
        if (startFY != endFY && !(Math.min(startFY, endFY) <= pointY && pointY <= Math.max(startFY, endFY))) {
            return false;
        }

        return true;
    }

    public static boolean isSegmentIntersect(GeometryPoint startF, GeometryPoint endF, GeometryPoint startS, GeometryPoint endS) {
        return isSegmentIntersect(
            startF.getX(), startF.getY(), endF.getX(), endF.getY(), startS.getX(), startS.getY(), endS.getX(), endS.getY());
    }

    /**
     * Parallel when the cross product of the two direction vectors is exactly zero in float
     * arithmetic. This also holds for collinear segments, opposite directions, and whenever either
     * segment has zero length.
     */
    public static boolean isTwoLinesParallel(float startFX, float startFY, float endFX, float endFY, float startSX, float startSY, float endSX, float endSY) {
        float diffYF = endFY - startFY;
        float diffXF = endFX - startFX;
        float diffYS = endSY - startSY;
        float diffXS = endSX - startSX;

        return diffYF * diffXS == diffYS * diffXF;
    }

    public static float getAngle(Point pointF1, Point pointF2) {
        double datan = Math.atan2(pointF2.getY() - pointF1.getY(), pointF2.getX() - pointF1.getX());
        return (float) (datan * 180 / Math.PI);
    }

    public static float getDistance(Point pointA, Point pointB) {
        return getDistance(pointA.getX(), pointA.getY(), pointB.getX(), pointB.getY());
    }

    public static GeometryPoint getIntersectionOfLine(GeometryPoint startF, GeometryPoint endF, GeometryPoint startS, GeometryPoint endS) {
        return getIntersectionOfLine(startF.getX(), startF.getY(), endF.getX(), endF.getY(), startS.getX(), startS.getY(), endS.getX(), endS.getY());
    }

    public static double getRadian(GeometryPoint point1, GeometryPoint point2) {
        return getRadian(point1.getX(), point1.getY(), point2.getX(), point2.getY());
    }

    private static boolean isPointInsideSegment(GeometryPoint startF, GeometryPoint endF, GeometryPoint point) {
        return isPointInsideSegment(startF.getX(), startF.getY(), endF.getX(), endF.getY(), point.getX(), point.getY());
    }

    /**
     * In the non-parallel case, temp1 is the crossing's position along the first segment and temp2
     * its position along the second, each 0 at the start and 1 at the end. Both must lie in [0,
     * 1], ends included, so touching at an endpoint counts. Example: (0,0)-(2,2) against
     * (0,2)-(2,0) gives temp1 = 0.5 and temp2 = 4 / 8 = 0.5, so they intersect.
     */
    public static boolean isSegmentIntersect(float startFX, float startFY, float endFX, float endFY, float startSX, float startSY, float endSX, float endSY) {
        if (isTwoLinesParallel(startFX, startFY, endFX, endFY, startSX, startSY, endSX, endSY)) {
            // Direction startF to startS must also be parallel, which puts the second segment on
            // the first one's line. Then they overlap if either end of the second lies in the
            // first's range, or the first's start lies in the second's range.
            return isTwoLinesParallel(startFX, startFY, endFX, endFY, startFX, startFY, startSX, startSY) &&
                    (isPointInsideSegment(startFX, startFY, endFX, endFY, startSX, startSY) ||
                     isPointInsideSegment(startFX, startFY, endFX, endFY, endSX, endSY) ||
                     isPointInsideSegment(startSX, startSY, endSX, endSY, startFX, startFY));
        }

        double diffYF = endFY - startFY;
        double diffXF = endFX - startFX;
        double diffYS = endSY - startSY;
        double diffXS = endSX - startSX;

        // The two denominators are the same cross product with opposite signs. Neither is zero
        // here, because the parallel case has already returned.
        double temp1 = (startSX * diffYS + startFY * diffXS - startSY * diffXS - startFX * diffYS) / (diffYS * diffXF - diffXS * diffYF);
        double temp2 = (startFX * diffYF + startSY * diffXF - startFY * diffXF - startSX * diffYF) / (diffXS * diffYF - diffYS * diffXF);

        return temp1 <= 1 && temp1 >= 0 && temp2 <= 1 && temp2 >= 0;
    }

    public static boolean isTwoLinesParallel(GeometryPoint startF, GeometryPoint endF, GeometryPoint startS, GeometryPoint endS) {
        return isTwoLinesParallel(
            startF.getX(), startF.getY(), endF.getX(), endF.getY(), startS.getX(), startS.getY(), endS.getX(), endS.getY());
    }

    /**
     * Absolute difference of the two direction angles in degrees, in [0, 360). It is not folded to
     * the smaller turn, so directions at 170 and -170 degrees give 340, not 20.
     */
    public static double getAngle(Point pointA1, Point pointA2, Point pointB1, Point pointB2) {
        Point v1 = new Point(pointA2.getX() - pointA1.getX(), pointA2.getY() - pointA1.getY());
        Point v2 = new Point(pointB2.getX() - pointB1.getX(), pointB2.getY() - pointB1.getY());

        double theta1 = Math.atan2(v1.getY(), v1.getX());
        double theta2 = Math.atan2(v2.getY(), v2.getX());

        return Math.abs(theta1 - theta2) * 180 / Math.PI;
    }

    public static float getDistance(GeometryPoint pointF1, GeometryPoint pointF2) {
        return getDistance(pointF1.getX(), pointF1.getY(), pointF2.getX(), pointF2.getY());
    }

    /**
     * Places pointCount points at radius around (centerX, centerY), starting at startAngle and
     * stepping by angleInterval, both in radians, so a partial interval draws an arc. Example:
     * center (0,0), radius 5, 3 points, start 0, interval π/2 gives about (5,0), (0,5), (-5,0).
     */
    public static List<GeometryPoint> generateCirclePoints(float centerX, float centerY, double radius, int pointCount, double startAngle, double angleInterval) {
        List<GeometryPoint> points = new ArrayList<>(pointCount);
        double currentAngle = startAngle;

        for (int i = 0; i < pointCount; i++) {
            float x = (float) (centerX + Math.cos(currentAngle) * radius);
            float y = (float) (centerY + Math.sin(currentAngle) * radius);

            points.add(new GeometryPoint(x, y));

            currentAngle += angleInterval;
        }

        return points;
    }

    public static float getDistanceBetweenPoints(PointF pointA, PointF pointB) {
        float xDiff = pointB.x - pointA.x;
        float yDiff = pointB.y - pointA.y;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Full evenly spaced circle starting from angle 0. A pointCount of 0 makes the double division
     * infinite rather than throwing, and the list comes back empty.
     */
    public static List<GeometryPoint> generateCirclePoints(float centerX, float centerY, double radius, int pointCount) {
        return generateCirclePoints(centerX, centerY, radius, pointCount, 0, (Math.PI * 2) / pointCount);
    }

    /**
     * Snaps the angle measured relative to baseAngle, then adds baseAngle back. Example: base 10,
     * current 53, interval 45, snap 5: the difference 43 rounds to 45, which is within 5, so the
     * result is 55.
     */
    public static float adjustSnapAngle(float currentAngle, float baseAngle, float angleSnapInterval, float snapAngle) {
        float diff = currentAngle - baseAngle;
        return baseAngle + getSnapAngle(diff, angleSnapInterval, snapAngle);
    }

    /**
     * Index of the value nearest to target; sortedValues must be ascending, as Arrays.binarySearch
     * requires. An exact match returns the index found; otherwise the neighbours on both sides are
     * compared and a tie goes to the lower index. Example: [10, 20, 30] with 24 gives insertion
     * point 2 and distances 4 and 6, so index 1; with 25 the tie of 5 and 5 also gives 1. An empty
     * array yields 0.
     */
    public static int findClosestIndex(int[] sortedValues, int target) {
        int index = Arrays.binarySearch(sortedValues, target);
        if (index >= 0) {
            return index;
        }

        // binarySearch returns -(insertionPoint) - 1 when the value is absent
        int insertionPoint = -index - 1;
        int previous = -index - 2;
        // Target is below every element, so the first index is nearest.
        if (insertionPoint == 0) {
            return insertionPoint;
        }
        // Target is above every element, so the last index is nearest.
        if (insertionPoint == sortedValues.length) {
            return previous;
        }

        return Math.abs(sortedValues[previous] - target) <= Math.abs(sortedValues[insertionPoint] - target) ? previous : insertionPoint;
    }

    /**
     * Angle from radianBase to radian in the increasing direction, wrapped by adding a full turn
     * when radian is smaller. With both inputs in one 2π span, the result is in [0, 2π). Example:
     * base 5.0 and radian 1.0 give 2π - 4.0, about 2.28.
     */
    public static double getRadianClockwiseDiff(double radian, double radianBase) {
        if (radian < radianBase) {
            return Math.PI * 2 - (radianBase - radian);
        } else {
            return radian - radianBase;
        }
    }

    public static int getRandomDegree() {
        return random.nextInt(360);
    }

    /**
     * Rounds the angle to the nearest multiple of angleSnapInterval and uses that multiple only
     * when it is within snapAngle; otherwise the angle is returned unchanged. Example with
     * interval 45 and snap 5: 88 rounds to 90, differs by 2, and becomes 90; 70 also rounds to 90
     * but differs by 20, so it stays 70.
     */
    public static float getSnapAngle(float angle, float angleSnapInterval, float snapAngle) {
        float newAngle = Math.round(angle / angleSnapInterval) * angleSnapInterval;
        if (Math.abs(angle - newAngle) <= snapAngle) {
            return newAngle;
        }

        return angle;
    }

    /**
     * Overlap of two RectF as a new object, or null when either input is null or they do not
     * overlap. Edges that only touch give a zero-width or zero-height result, because the check
     * uses <=.
     */
    public static RectF intersection(RectF rectA, RectF rectB) {
        if (rectA == null || rectB == null) {
            return null;
        }

        float left = Math.max(rectA.left, rectB.left);
        float top = Math.max(rectA.top, rectB.top);
        float right = Math.min(rectA.right, rectB.right);
        float bottom = Math.min(rectA.bottom, rectB.bottom);

        // When the clipped edges cross, it still returns a copy of one rectangle if RectF.contains
        // reports that the other holds it, and null otherwise.
        if (!(left <= right && top <= bottom)) {
            if (rectA.contains(rectB)) {
                return new RectF(rectB);
            }
            if (rectB.contains(rectA)) {
                return new RectF(rectA);
            }
            return null;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * True when the points differ by more than padding on either axis, a square neighbourhood
     * rather than a circle. Example: padding 5, (0,0) to (3,6) differs by 6 on y, so true.
     */
    public static boolean isBeyondPointBound(float fromX, float fromY, float toX, float toY, float padding) {
        return Math.abs(fromX - toX) > padding || Math.abs(fromY - toY) > padding;
    }

    /**
     * Inclusive bounding-box test of the point against the segment's ends; it does not check
     * collinearity. Unlike isPointInsideSegment, no axis is skipped, so a vertical segment needs
     * an exactly equal x.
     */
    public static boolean isCollinearPointOnSegment(GeometryPoint start, GeometryPoint end, GeometryPoint point) {
        return point.getX() <= Math.max(start.getX(), end.getX()) &&
               point.getX() >= Math.min(start.getX(), end.getX()) &&
               point.getY() <= Math.max(start.getY(), end.getY()) &&
               point.getY() >= Math.min(start.getY(), end.getY());
    }

    public static boolean isNanOrInfinite(float num) {
        return Float.isNaN(num) || Float.isInfinite(num);
    }

    /**
     * Even-odd ray casting toward positive x. Vertices are taken in order, and the last connects
     * back to the first because j starts at the final index. A point on any edge returns true at
     * once, and an empty polygon returns false.
     */
    public static boolean isPointInPolygon(GeometryPoint point, List<GeometryPoint> polygon) {
        boolean isInside = false;

        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            GeometryPoint pointI = polygon.get(i);
            GeometryPoint pointJ = polygon.get(j);

            // Identity comparison, not coordinates: it holds only when i and j refer to the same
            // object, as with a one-vertex list, and the query point is that very object.
            if (pointJ == pointI && pointJ == point) {
                return true;
            }

            // A point collinear with the edge and inside its coordinate range lies on the
            // boundary, which counts as inside.
            if (isPointsCollinear(pointJ, pointI, point)) {
                if (isPointInsideSegment(pointJ, pointI, point)) {
                    return true;
                }
            }

            // The edge must straddle the point's horizontal line, with one end strictly above and
            // the other not, so a vertex shared by two edges is counted once; the division is then
            // by a nonzero y difference. The second test asks whether the edge's x at the point's
            // y is at or to the right of the point. Example: square (0,0),(4,0),(4,4),(0,4) and
            // point (1,2): only the edge at x=4 passes, one flip, so inside.
            if ((pointI.getY() > point.getY()) != (pointJ.getY() > point.getY())
                && (point.getX() - pointJ.getX()) <= (point.getY() - pointJ.getY())
                        * (pointI.getX() - pointJ.getX()) / (pointI.getY() - pointJ.getY())) {
                isInside = !isInside;
            }
        }

        return isInside;
    }

    /**
     * Point-type range test like isPointInsideSegment: an axis where the segment has zero extent
     * is not checked, and collinearity is left to the caller.
     */
    public static boolean isPointInsideCollinearSegment(Point p1, Point p2, Point p) {
        float x1 = Math.min(p1.getX(), p2.getX());
        float x2 = Math.max(p1.getX(), p2.getX());
        float y1 = Math.min(p1.getY(), p2.getY());
        float y2 = Math.max(p1.getY(), p2.getY());
        return (p1.getX() == p2.getX() || (p.getX() >= x1 && p.getX() <= x2)) && (p1.getY() == p2.getY() || (p.getY() >= y1 && p.getY() <= y2));
    }

    /**
     * Strict bounds, so a point exactly on an edge counts as outside.
     */
    public static boolean isPointInsideRect(Point point, RectF rect) {
        return point.getX() > rect.left && point.getX() < rect.right
                && point.getY() > rect.top && point.getY() < rect.bottom;
    }

    /**
     * Cheap rejection first: any point outside the polygon's bounding box fails before the
     * costlier ray-casting test runs for each point. An empty points list returns true.
     */
    public static boolean isPointsAllInPolygon(List<GeometryPoint> points, List<GeometryPoint> polygon) {
        RectF polygonBound = getPointsBound(polygon);
        for (GeometryPoint point : points) {
            float x = point.getX();
            float y = point.getY();
            if (x < polygonBound.left || x > polygonBound.right ||
                y < polygonBound.top || y > polygonBound.bottom) {
                return false;
            }
        }

        for (GeometryPoint point : points) {
            if (!isPointInPolygon(point, polygon)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests whether segment p1-p2 touches any of the rectangle's four edge lines at a place inside
     * both the segment and the rectangle. It does not test containment: a segment wholly inside
     * the rectangle that reaches no edge returns false.
     */
    public static boolean isPointsAndRectIntersect(GeometryPoint p1, GeometryPoint p2, RectF rect) {
        // For a vertical segment, its x must be within the rectangle's horizontal range and its y
        // span must include the top or the bottom.
        if (Float.compare(p1.getX(), p2.getX()) == 0) {
            float x1 = p1.getX();
            if ((x1 >= rect.left && x1 <= rect.right)) {
                float minY = Math.min(p1.getY(), p2.getY());
                float maxY = Math.max(p1.getY(), p2.getY());
                if ((minY <= rect.top && rect.top <= maxY) || (minY <= rect.bottom && rect.bottom <= maxY)) {
                    return true;
                }
            }
        } else {
            float k = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX());
            float b = p1.getY() - k * p1.getX();

            // Clip ranges are where the segment's and the rectangle's spans overlap. If they do
            // not overlap, the min exceeds the max and every check below fails.
            float minX = Math.max(Math.min(p1.getX(), p2.getX()), rect.left);
            float maxX = Math.min(Math.max(p1.getX(), p2.getX()), rect.right);
            float minY = Math.max(Math.min(p1.getY(), p2.getY()), rect.top);
            float maxY = Math.min(Math.max(p1.getY(), p2.getY()), rect.bottom);

            // Where the line meets y = top. For a horizontal segment k is 0, so the division gives
            // an infinity or NaN, both of which fail the range test, and the left and right checks
            // decide. Example: rect (0,0,10,10) and segment (-5,5)-(5,5): k=0, b=5, top and bottom
            // fail, then at left y is 5, inside [5,5], and 0 is inside [0,5], so true.
            float x = (rect.top - b) / k;
            if (x >= minX && x <= maxX) {
                return true;
            }

            x = (rect.bottom - b) / k;
            if (x >= minX && x <= maxX) {
                return true;
            }

            float y = k * rect.left + b;
            if (rect.left >= minX && rect.left <= maxX && y >= minY && y <= maxY) {
                return true;
            }

            y = k * rect.right + b;
            if (rect.right >= minX && rect.right <= maxX && y >= minY && y <= maxY) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collinear when the cross product of (p2 - p1) and (p3 - p1) is exactly zero in float
     * arithmetic; any two coincident points make it true.
     */
    public static boolean isPointsCollinear(GeometryPoint p1, GeometryPoint p2, GeometryPoint p3) {
        float x1 = p1.getX();
        float y1 = p1.getY();
        float x2 = p2.getX();
        float y2 = p2.getY();
        float x3 = p3.getX();
        float y3 = p3.getY();

        return (y2 - y1) * (x3 - x1) == (y3 - y1) * (x2 - x1);
    }

    public static boolean isRectInsideAnother(RectF rectA, RectF rectB) {
        return rectA.left >= rectB.left &&
               rectA.right <= rectB.right &&
               rectA.top >= rectB.top &&
               rectA.bottom <= rectB.bottom;
    }

    /**
     * True when A lies inside B or the two overlap with positive area; rectangles that only share
     * an edge are not counted.
     */
    public static boolean isRectInsideOrIntersectWithAnother(RectF rectA, RectF rectB) {
        // Checked first so that a zero-width or zero-height A inside B still counts. Such an A
        // lying on B's left edge would fail the overlap test below, because its right equals B's
        // left.
        if (rectA.left >= rectB.left && rectA.right <= rectB.right &&
            rectA.top >= rectB.top && rectA.bottom <= rectB.bottom) {
            return true;
        }

        return !(rectA.left >= rectB.right || rectA.right <= rectB.left ||
            rectA.top >= rectB.bottom || rectA.bottom <= rectB.top);
    }

    /**
     * True when there is no overlap of positive area; sharing only an edge counts as outside.
     */
    public static boolean isRectOutsideAnother(RectF rectA, RectF rectB) {
        return rectA.right <= rectB.left ||
               rectA.left >= rectB.right ||
               rectA.bottom <= rectB.top ||
               rectA.top >= rectB.bottom;
    }

    /**
     * Point-type form of isSegmentIntersect in float arithmetic. Here u is the crossing's position
     * along p1-p2 and v its position along p3-p4, and both must be in [0, 1], ends included.
     */
    public static boolean isTwoSegmentsIntersect(Point p1, Point p2, Point p3, Point p4) {
        if (isTwoSegmentsParallel(p1, p2, p3, p4)) {
            // Same rule as isSegmentIntersect: the segments must be collinear, and then one end of
            // the second must lie in the first's range, or the first's start in the second's.
            return isTwoSegmentsParallel(p1, p2, p1, p3) &&
                   (isPointInsideCollinearSegment(p1, p2, p3) || isPointInsideCollinearSegment(p1, p2, p4)
                    || isPointInsideCollinearSegment(p3, p4, p1));
        }

        float dx1 = p2.getX() - p1.getX();
        float dy1 = p2.getY() - p1.getY();
        float dx2 = p4.getX() - p3.getX();
        float dy2 = p4.getY() - p3.getY();

        float numeratorU = p3.getX() * dy2 + p1.getY() * dx2 - p3.getY() * dx2 - p1.getX() * dy2;
        float cross1 = dy2 * dx1;
        float cross2 = dx2 * dy1;

        float u = numeratorU / (cross1 - cross2);
        float v = (p1.getX() * dy1 + p3.getY() * dx1 - p1.getY() * dx1 - p3.getX() * dy1) / (cross2 - cross1);

        return u >= 0 && u <= 1 && v >= 0 && v <= 1;
    }

    /**
     * Exact float cross-product test; it is also true for collinear segments and when either
     * segment has zero length.
     */
    public static boolean isTwoSegmentsParallel(Point p1, Point p2, Point p3, Point p4) {
        float dx1 = p2.getX() - p1.getX();
        float dy1 = p2.getY() - p1.getY();
        float dx2 = p4.getX() - p3.getX();
        float dy2 = p4.getY() - p3.getY();

        return dx1 * dy2 == dx2 * dy1;
    }

    /**
     * Mutates rect in place, moving each side outward by offset, or inward if offset is negative.
     * Example: (0,0,10,10) with 2 becomes (-2,-2,12,12).
     */
    public static void offsetRect(RectF rect, float offset) {
        rect.left -= offset;
        rect.right += offset;
        rect.top -= offset;
        rect.bottom += offset;
    }

    /**
     * Rotates (x, y) about the center by rotation degrees with the standard rotation matrix and
     * returns a new array {x, y}. In Android's y-down coordinates a positive angle appears
     * clockwise. Example: (10,0) rotated about (0,0) by 90 gives about (0,10).
     */
    public static float[] rotatePoint(float x, float y, float centerX, float centerY, float rotation) {
        float rotationRadians = (float) Math.toRadians(rotation);
        float dx = x - centerX;
        float dy = y - centerY;

        float rotatedX = dx * (float)Math.cos(rotationRadians) - dy * (float)Math.sin(rotationRadians);
        float rotatedY = dx * (float)Math.sin(rotationRadians) + dy * (float)Math.cos(rotationRadians);

        rotatedX += centerX;
        rotatedY += centerY;

        return new float[] {rotatedX, rotatedY};
    }

    /**
     * Scales both axes by scaleFactorX around (pivotX, pivotY) into a new RectF. Null input
     * returns null, and an empty rect returns the same instance, not a copy. Example: (0,0,10,10)
     * with factor 2 and pivot (5,5) gives (-5,-5,15,15).
     */
    public static RectF scaleRectF(RectF original, float scaleFactorX, float pivotX, float pivotY) {
        if (original == null) return null;
        if (original.isEmpty()) return original;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleFactorX, scaleFactorX, pivotX, pivotY);

        RectF scaledRect = new RectF();

        scaleMatrix.mapRect(scaledRect, original);

        return scaledRect;
    }

    /**
     * Returns a strip of A taken from the first edge that differs from B, checked in the order
     * left, top, right, bottom. Only that first edge is used. Example: A (0,0,100,100) and B
     * (40,0,100,100) differ on the left, so the result is (0,0,40,100). When all four edges match,
     * the result is null, as it is for null input.
     */
    public static Rect subtract(Rect rectA, Rect rectB) {
        if (rectA == null || rectB == null) {
            return null;
        }
        Rect result = new Rect(rectA);

        if (rectA.left != rectB.left) {
            result.right = rectB.left;
        } else if (rectA.top != rectB.top) {
            result.bottom = rectB.top;
        } else if (rectA.right != rectB.right) {
            result.left = rectB.right;
        } else if (rectA.bottom != rectB.bottom) {
            result.top = rectB.bottom;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Bounding rectangle of both as a new RectF. An empty rectangle, one with zero or negative
     * width or height, is ignored wherever it sits, so two empty inputs return a copy of rect2.
     * Neither argument may be null.
     */
    public static RectF union(RectF rect1, RectF rect2) {
        if (rect1.isEmpty()) {
            return new RectF(rect2);
        }
        if (rect2.isEmpty()) {
            return new RectF(rect1);
        }

        float minX = Math.min(rect1.left, rect2.left);
        float minY = Math.min(rect1.top, rect2.top);
        float maxX = Math.max(rect1.right, rect2.right);
        float maxY = Math.max(rect1.bottom, rect2.bottom);

        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Signed distance from the point to the rectangle's border: the smallest of the four edge
     * distances, negated when the point is strictly inside. A point on the border gives 0.
     * Example: with rect (0,0,10,10), p (5,2) is inside and 2 from the top edge, giving -2; p
     * (13,5) gives 3.
     */
    public static float getDistanceBetweenPointAndRect(Point p, RectF rect) {
        float minX = rect.left;
        float maxX = rect.right;
        float minY = rect.top;
        float maxY = rect.bottom;
        float multiples = 1;
        if (isPointInsideRect(p, rect)) {
            multiples = -1;
        }

        Point v1 = new Point(minX, minY);
        Point v2 = new Point(maxX, minY);
        Point v3 = new Point(maxX, maxY);
        Point v4 = new Point(minX, maxY);

        float d1 = getDistanceBetweenPointAndSegment(p, v1, v2);
        float d2 = getDistanceBetweenPointAndSegment(p, v2, v3);
        float d3 = getDistanceBetweenPointAndSegment(p, v3, v4);
        float d4 = getDistanceBetweenPointAndSegment(p, v4, v1);

        return multiples * Math.min(Math.min(d1, d2), Math.min(d3, d4));
    }

    /**
     * Projects p onto the line through start and end: t is the projection's position, 0 at start
     * and 1 at end, then clamped to the segment. A zero-length segment sets t to -1, giving the
     * distance to start. Example: start (0,0), end (10,0), p (4,3): t = 40 / 100 = 0.4, nearest
     * point (4,0), distance 3; p (-3,4) gives t = -0.3 and the distance to start, 5.
     */
    public static float getDistanceBetweenPointAndSegment(Point p, Point start, Point end) {
        float ax = p.getX();
        float ay = p.getY();
        float bx = start.getX();
        float by = start.getY();
        float cx = end.getX();
        float cy = end.getY();
        float abx = cx - bx;
        float aby = cy - by;
        float dct = (ax - bx) * abx + (ay - by) * aby;
        float range = abx * abx + aby * aby;
        float t = range != 0 ? dct / range : -1;
        if (t < 0) {
            // the segment start is the nearest point
        } else if (t > 1) {
            bx = cx;
            by = cy;
        } else {
            bx = bx + t * abx;
            by = by + t * aby;
        }

        float dx = ax - bx;
        float dy = ay - by;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance between a segment and a rectangle, or -1 when the segment reaches into it. A
     * zero-length segment falls back to the signed point-to-rectangle distance, which is negative
     * inside. Otherwise the result is the smallest distance from the segment to any edge.
     */
    public static float getDistanceBetweenSegmentAndRect(Point l1p1, Point l1p2, RectF rect) {
        if (l1p1.getX() == l1p2.getX() && l1p1.getY() == l1p2.getY()) {
            return getDistanceBetweenPointAndRect(l1p1, rect);
        }

        if (isPointInsideRect(l1p1, rect)) {
            return -1;
        }
        if (isPointInsideRect(l1p2, rect)) {
            return -1;
        }

        // The two diagonals: a straight segment that crosses the interior with both ends outside
        // must cross one of them.
        Point p1 = new Point(rect.left, rect.top);
        Point p2 = new Point(rect.right, rect.bottom);
        Point p3 = new Point(rect.right, rect.top);
        Point p4 = new Point(rect.left, rect.bottom);
        if (isTwoSegmentsIntersect(l1p1, l1p2, p1, p2)) {
            return -1;
        }
        if (isTwoSegmentsIntersect(l1p1, l1p2, p3, p4)) {
            return -1;
        }

        // Corners again, now in perimeter order, so consecutive pairs form the four edges.
        p1 = new Point(rect.left, rect.top);
        p2 = new Point(rect.right, rect.top);
        p3 = new Point(rect.right, rect.bottom);
        p4 = new Point(rect.left, rect.bottom);

        float d1 = getDistanceBetweenTwoSegments(l1p1, l1p2, p1, p2);
        float d2 = getDistanceBetweenTwoSegments(l1p1, l1p2, p2, p3);
        float d3 = getDistanceBetweenTwoSegments(l1p1, l1p2, p3, p4);
        float d4 = getDistanceBetweenTwoSegments(l1p1, l1p2, p4, p1);

        return Math.min(Math.min(d1, d2), Math.min(d3, d4));
    }

    /**
     * Smallest of the four distances from each segment's ends to the other segment. This matches
     * the true gap only when the segments do not cross; segments crossing in their interiors
     * generally give a positive value instead of 0.
     */
    public static float getDistanceBetweenTwoSegments(Point l1p1, Point l1p2, Point l2p1, Point l2p2) {
        float pToSeg2 = getDistanceBetweenPointAndSegment(l1p1, l2p1, l2p2);
        float dp2ToSeg2 = getDistanceBetweenPointAndSegment(l1p2, l2p1, l2p2);
        float dp3ToSeg1 = getDistanceBetweenPointAndSegment(l2p1, l1p1, l1p2);
        float dp4ToSeg1 = getDistanceBetweenPointAndSegment(l2p2, l1p1, l1p2);

        return Math.min(Math.min(pToSeg2, dp2ToSeg2), Math.min(dp3ToSeg1, dp4ToSeg1));
    }

    /**
     * Squared distance without the square root, for comparing distances.
     */
    public static float getDistanceSquare(GeometryPoint pointF1, GeometryPoint pointF2) {
        float xDiff = pointF1.getX() - pointF2.getX();
        float yDiff = pointF1.getY() - pointF2.getY();
        return (float) (Math.pow(xDiff, 2) + Math.pow(yDiff, 2));
    }

    /**
     * Smallest integer Rect covering the RectF: left and top are floored, right and bottom are
     * ceiled. Example: (1.2, 0.5, 3.1, 4.0) gives (1, 0, 4, 4). Null gives null.
     */
    public static Rect getOptimumRect(RectF rect) {
        if (rect == null) {
            return null;
        }

        int left = (int) Math.floor(rect.left);
        int right = (int) Math.ceil(rect.right);
        int top = (int) Math.floor(rect.top);
        int bottom = (int) Math.ceil(rect.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Z component of the 2D cross product of the vectors (startX, startY) and (endX, endY); the
     * arguments are vector components, not points. The products are taken in float before widening
     * to double.
     */
    public static double getCrossProduct(float startX, float startY, float endX, float endY) {
        return startX * endY - endX * startY;
    }

    /**
     * Turn test for p1 to p2 to p3. It crosses (p3 - p2) with (p2 - p1), the reverse of the usual
     * order, and returns 1 for a positive value, 2 for a negative value and 0 when collinear.
     * Example: (0,0), (1,0), (1,1) gives vectors (0,1) and (1,0), cross 0*0 - 1*1 = -1, so 2.
     */
    public static int getOrientationOfVectors(GeometryPoint p1, GeometryPoint p2, GeometryPoint p3) {
        float vectorStartX = p3.getX() - p2.getX();
        float vectorStartY = p3.getY() - p2.getY();
        float vectorEndX = p2.getX() - p1.getX();
        float vectorEndY = p2.getY() - p1.getY();
        double crossValue = getCrossProduct(vectorStartX, vectorStartY, vectorEndX, vectorEndY);

        if (crossValue > 0) {
            return 1;
        } else if (crossValue < 0) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Rotates every point about the origin by rotationAngle degrees and takes the axis-aligned
     * bounds in that frame. It then pads each side by extend and rotates the four corners back.
     * Corners come in the order lt, rt, rb, lb of the rotated frame. Null or empty input returns
     * an empty growable list; otherwise Arrays.asList gives a fixed-size list. With angle 0, the
     * result is the padded plain bounding box.
     */
    public static List<PointF> getOrientedBoundingBox(List<PointF> points, float rotationAngle, float extend) {
        List<PointF> rect = new ArrayList<>();
        if (points == null || points.isEmpty()) {
            return rect;
        }

        // Starting at the infinities lets the first point set every extreme.
        double minX = Float.POSITIVE_INFINITY;
        double minY = Float.POSITIVE_INFINITY;
        double maxX = Float.NEGATIVE_INFINITY;
        double maxY = Float.NEGATIVE_INFINITY;
        double radian = Math.toRadians(rotationAngle);
        double sin = Math.sin(radian);
        double cos = Math.cos(radian);

        for (PointF pointF : points) {
            float x = pointF.x;
            float y = pointF.y;

            double newX = x * cos - y * sin;
            double newY = x * sin + y * cos;

            minX = Math.min(minX, newX);
            minY = Math.min(minY, newY);
            maxX = Math.max(maxX, newX);
            maxY = Math.max(maxY, newY);
        }

        minX -= extend;
        minY -= extend;
        maxX += extend;
        maxY += extend;

        PointF lt, rt, rb, lb;
        lt = new PointF((float) minX, (float) minY);
        rt = new PointF((float) maxX, (float) minY);
        rb = new PointF((float) maxX, (float) maxY);
        lb = new PointF((float) minX, (float) maxY);
        rect = Arrays.asList(lt, rt, rb, lb);
        // Inverse rotation, by -rotationAngle. The corners were created just above, so changing
        // them in place touches no caller data.
        for (PointF new_point : rect) {
            float x = new_point.x;
            float y = new_point.y;

            new_point.x = (float) ((x * cos) + (y * sin));
            new_point.y = (float) ((-x * sin) + (y * cos));
        }

        return rect;
    }

    /**
     * Axis-aligned bounds of the points. Null input, empty input, or points with zero width or
     * height (all sharing an x or a y) give the zero rect (0,0,0,0). Example: (1,1) and (1,5) have
     * width 0, so the result is (0,0,0,0), not a line at x=1.
     */
    public static RectF getPointsBound(List<GeometryPoint> points) {
        RectF bound;
        if (points == null || points.isEmpty()) {
            return new RectF();
        }

        // Inverted starting values, so the first point replaces all four sides.
        bound = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (GeometryPoint point : points) {
            float x = point.getX();
            float y = point.getY();
            bound.left = x < bound.left ? x : bound.left;
            bound.right = x > bound.right ? x : bound.right;
            bound.top = y < bound.top ? y : bound.top;
            bound.bottom = y > bound.bottom ? y : bound.bottom;
        }

        if (bound.isEmpty()) {
            bound = new RectF();
        }
        return bound;
    }
}
