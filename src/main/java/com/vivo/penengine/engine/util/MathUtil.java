/*
 * Static float geometry helpers for Point and RectF: distances between points, segments and
 * rectangles, angles in degrees, and bound and containment tests. The rectangle distances first
 * work out which side or corner region of the rectangle the input lies in. For a corner region
 * they hand off to the point-to-point or point-to-segment distance; otherwise they use the gap
 * along a single axis. No method keeps state.
 */
package com.vivo.penengine.engine.util;

import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Point;

public class MathUtil {

    /**
     * 获取一点到矩形边框的距离
     * @param point 当前点
     * @param rect 矩形
     * @return 如果当前点在矩形内，返回到最近边框距离的负值，否则返回点到最近边框的距离
     */
    public static float getDistanceBetweenPointAndRect(Point point, RectF rect){
        // Corner regions are tested first, because a point outside on both axes is nearest a
        // corner, so the Euclidean distance to it is used; e.g. rect (0,0,10,10) and point (-3,-4)
        // gives 5 from (0,0).
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        float x = point.getX();
        float y = point.getY();
        if(x < left && y < top){
            return getDistanceBetweenPoints(point, new Point(left, top));
        }
        if(x > right && y < top){
            return getDistanceBetweenPoints(point, new Point(right, top));
        }
        if(x < left && y > bottom){
            return getDistanceBetweenPoints(point, new Point(left, bottom));
        }
        if(x > right && y > bottom){
            return getDistanceBetweenPoints(point, new Point(right, bottom));
        }
        // Only one axis is out of range here, so the gap along that axis is the distance; a point
        // exactly on an edge falls through to the inside case and gives 0.
        if(x < left){
            return left - x;
        }
        if(x > right){
            return x - right;
        }
        if(y < top){
            return top - y;
        }
        if(y > bottom){
            return y - bottom;
        }
        // Inside, the result is the negative of the smallest gap to any edge, e.g. point (3,5) in
        // (0,0,10,10) gives -3.
        return -Math.min(Math.min(x - left, right - x), Math.min(y - top, bottom - y));
    }

    /**
     * Projects the point onto the line through start and end, with param as the position along it
     * (0 at start, 1 at end). Values outside [0,1] are clamped to the nearer endpoint, and the
     * distance is measured to the resulting point. A zero-length segment leaves param at -1, so
     * the distance to start is returned. Example: point (5,5) and segment (0,0)-(10,0) give dot
     * 50, len_sq 100, param 0.5, nearest point (5,0), result 5.
     */
    public static float getDistanceBetweenPointAndSegment(Point point, Point start, Point end){
        float x = point.getX();
        float y = point.getY();
        float x1 = start.getX();
        float y1 = start.getY();
        float x2 = end.getX();
        float y2 = end.getY();
        float A = x - x1;
        float B = y - y1;
        float C = x2 - x1;
        float D = y2 - y1;
        float dot = A * C + B * D;
        float len_sq = C * C + D * D;
        float param = -1;
        if (len_sq != 0)
            param = dot / len_sq;
        float xx, yy;
        if (param < 0) {
            xx = x1;
            yy = y1;
        } else if (param > 1) {
            xx = x2;
            yy = y2;
        } else {
            xx = x1 + param * C;
            yy = y1 + param * D;
        }
        float dx = x - xx;
        float dy = y - yy;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 计算两个点间的距离
     * @param point1 点1
     * @param point2 点2
     * @return 点与点间的距离
     */
    public static float getDistanceBetweenPoints(Point point1, Point point2) {
        float x1 = point1.getX();
        float y1 = point1.getY();

        float x2 = point2.getX();
        float y2 = point2.getY();
        float dx = x2 - x1;
        float dy = y2 - y1;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 获取线段到矩形框的距离
     * @param segmentStart 线段起始点
     * @param segmentEnd 线段结束点
     * @param rect 矩形框
     * @return 线段到矩形框的距离，线段包围盒与矩形框重叠时返回0
     */
    public static float getDistanceBetweenSegmentAndRect(Point segmentStart, Point segmentEnd, RectF rect){
        // Works on the segment's bounding box. When the box lies diagonally off a corner, the
        // result is the distance from that corner to the segment itself; when it lies off one side
        // only, the result is the axis gap to that side. Example: segment (2,12)-(8,15) against
        // (0,0,10,10) has miny 12, so it returns 2.
        float minx = Math.min(segmentStart.getX(), segmentEnd.getX());
        float maxx = Math.max(segmentStart.getX(), segmentEnd.getX());
        float miny = Math.min(segmentStart.getY(), segmentEnd.getY());
        float maxy = Math.max(segmentStart.getY(), segmentEnd.getY());
        if(maxx < rect.left && maxy < rect.top){
            return getDistanceBetweenPointAndSegment(new Point(rect.left, rect.top), segmentStart, segmentEnd);
        }else if(minx > rect.right && maxy < rect.top){
            return getDistanceBetweenPointAndSegment(new Point(rect.right, rect.top), segmentStart, segmentEnd);
        }else if(maxx < rect.left && miny > rect.bottom){
            return getDistanceBetweenPointAndSegment(new Point(rect.left, rect.bottom), segmentStart, segmentEnd);
        }else if(minx > rect.right && miny > rect.bottom){
            return getDistanceBetweenPointAndSegment(new Point(rect.right, rect.bottom), segmentStart, segmentEnd);
        }else if(maxy < rect.top){
            return rect.top - maxy;
        }else if(miny > rect.bottom){
            return miny - rect.bottom;
        }else if(maxx < rect.left){
            return rect.left - maxx;
        }else if(minx > rect.right){
            return minx - rect.right;
        }else{
            return 0;
        }
    }

    /**
     * 获取两个矩形框的距离
     * @param rect1 矩形框1
     * @param rect2 矩形框2
     * @return 两矩形框的距离
     */
    public static float getDistanceBetweenTwoRect(RectF rect1, RectF rect2){
        float l1 = rect1.left;
        float t1 = rect1.top;
        float r1 = rect1.right;
        float b1 = rect1.bottom;

        float l2 = rect2.left;
        float t2 = rect2.top;
        float r2 = rect2.right;
        float b2 = rect2.bottom;

        // Each flag records one strict separation: left when r2 < l1, right when r1 < l2, above
        // when b1 < t2, below when b2 < t1; rectangles whose edges merely touch set no flag.
        boolean left = false,right = false,above = false, below = false;

        if(r2 < l1) left = true;
        if(r1 < l2) right = true;
        if(b1 < t2) above = true;
        if(b2 < t1) below = true;

        // Two flags together mean the rectangles lie diagonally, so the facing corners are
        // measured; e.g. (0,0,10,10) and (20,20,30,30) set right and above and give the distance
        // from (10,10) to (20,20), about 14.14. With no flag set, overlapping or touching
        // rectangles return 0.
        if((above && left)){
            return getDistanceBetweenPoints(new Point(l1, b1), new Point(r2, t2));
        }else if(left && below) {
            return getDistanceBetweenPoints(new Point(l1, t1), new Point(r2, b2));
        }else if(below && right) {
            return getDistanceBetweenPoints(new Point(r1, t1), new Point(l2, b2));
        }else if(right && above) {
            return getDistanceBetweenPoints(new Point(r1, b1), new Point(l2, t2));
        }else if(left){
            return l1 - r2;
        }else if(right){
            return l2 - r1;
        }else if(below) {
            return t1 - b2;
        }else if(above) {
            return t2 - b1;
        }else{
            return 0;
        }
    }

    /**
     * 返回两条线段的夹角，范围[0,360)
     * @param staring1 第一条线段起点
     * @param end1 第一条线段终点
     * @param staring2 第二条线段起点
     * @param end2 第二条线段终点
     * @return 返回两条线段的夹角，范围[0,360)
     */
    public static double getAngle(Point staring1, Point end1, Point staring2, Point end2){
        // Turns each segment into a direction vector and subtracts their atan2 headings, each in
        // (-180,180] degrees. The absolute difference is not folded to the smaller angle, e.g.
        // headings 170 and -170 give 340 rather than 20.
        Point point1 = new Point(end1.getX() - staring1.getX(), end1.getY() - staring1.getY());
        Point point2 = new Point(end2.getX() - staring2.getX(), end2.getY() - staring2.getY());
        return Math.abs(Math.atan2(point1.getY(), point1.getX()) - Math.atan2(point2.getY(), point2.getX())) * 180 / Math.PI;
    }

    /**
     * Heading from start to end in degrees, in (-180,180], taken by atan2 on the raw y and x
     * differences.
     */
    public static float getAngle(Point start, Point end){
        return (float)(Math.atan2(end.getY() - start.getY(), end.getX() - start.getX()) * 180 / Math.PI);
    }

    /**
     * Per-axis test that is true when x or y differs by strictly more than delta, so (0,0) and
     * (3,5) are beyond with delta 4 but not with delta 5.
     */
    public static boolean isBeyondPointBound(float x1, float y1, float x2, float y2, float delta){
        return Math.abs(x1 - x2) > delta || Math.abs(y1 - y2) > delta;
    }

    /**
     * Edges are inclusive, so two equal rectangles count as inside each other.
     */
    public static boolean isRectInsideAnother(RectF internalRectF, RectF externalRectF){
        return internalRectF.left >= externalRectF.left && internalRectF.right <= externalRectF.right && internalRectF.top >= externalRectF.top && internalRectF.bottom <= externalRectF.bottom;
    }

    /**
     * && binds tighter than ||, so this is inclusive containment or a strict overlap in which
     * rectangles sharing only an edge do not count; e.g. (0,0,10,10) and (10,0,20,10) give false.
     */
    public static boolean isRectInsideOrIntersectWithAnother(RectF rectF1, RectF rectF2){
        return rectF1.left >= rectF2.left && rectF1.right <= rectF2.right && rectF1.top >= rectF2.top && rectF1.bottom <= rectF2.bottom ||
                !(rectF1.left >= rectF2.right) && !(rectF1.right <= rectF2.left) && !(rectF1.top >= rectF2.bottom) && !(rectF1.bottom <= rectF2.top);
    }
}
