/*
 * Static helpers for a stroke-based drawing engine. They hit-test strokes against a rectangle or
 * an eraser segment, split a stroke into pieces by arc length, compute bounds, radii and zoom
 * limits, repair stroke ids, and turn touch events and curves into Points. Erasing runs
 * getRedrawStrokeList or filterRedrawStrokeList, then getFilterStrokeList, which caches each
 * stroke's bound. Each stroke then takes one of three routes: isSinglePointStrokeNeedRedraw, a
 * whole-stroke match, or findIntersections followed by getSplitStroke and mergeAdjacentStroke.
 * Radii come from the getPenRadius wrappers, where a stroke's own penSizeRatio overrides the
 * passed factor unless the direct variant is used. The only mutable static state is the step id
 * counter, guarded by a lock; the other methods work on the lists, strokes and points passed in,
 * and several change them in place.
 */
package com.vivo.penengine.engine.util;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penalgoengine.entity.HandWritingPoint;
import com.vivo.penalgoengine.entity.HandWritingStroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.entity.SplitStroke;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DoodleUtil {
    private static final String TAG = "DoodleUtil";
    /**
     * Lower bound on each stride of the walk in findIntersections, so a sample sitting exactly on
     * the region edge (distance 0) still moves on by one unit instead of repeating the same
     * position.
     */
    private static final float PATH_SAMPLING_STEP = 1; // 采样步长
    /**
     * Example: a half-height of 14 gives a half-width of about 5 in getMarkPenBound.
     */
    private static final float MARK_PEN_WIDTH_HEIGHT_RATIO = 0.357143F;  //荧光笔的宽高比为0.357143
    /**
     * Last value handed out by generateStepId; it is read and written only inside the lock below,
     * so the first id returned is 1.
     */
    private static long stepId = 0;
    private static final Object mLockForStepId = new Object();

    /**
     * 检测涂鸦线段与一个矩形相交的点
     * @param stroke 涂鸦线段
     * @param boundRect 相交的矩形
     * @param penSizeRatio 画笔大小
     * @return 相交点的路径值
     */
    public static List<Float> findIntersections(Stroke stroke, RectF boundRect, float penSizeRatio) {
        Point leftTopPoint = new Point(boundRect.left, boundRect.top);
        Point rightBottomPoint = new Point(boundRect.right, boundRect.bottom);
        // Rectangle mode with no extra line tolerance and ignoreMark set, so a pen type 3 stroke
        // is measured like any other pen here and only penSizeRatio is subtracted from the
        // point-to-rectangle distance.
        return findIntersections(stroke, leftTopPoint, rightBottomPoint, true, penSizeRatio, 0, true);
    }

    /**
     * The boxed id is unboxed for the long overload, so a null strokeId throws
     * NullPointerException; tape strokes are not skipped.
     */
    public static Stroke findStrokeById(List<Stroke> strokeList, Long strokeId) {
        return findStrokeById(strokeList, strokeId, false);
    }

    /**
     * Tape strokes are kept; result order and duplicate handling follow the three-argument form.
     */
    public static List<Stroke> findStrokeListById(List<Stroke> strokeList, List<Long> idList) {
        return findStrokeListById(strokeList, idList, false);
    }

    public static boolean isSinglePointStrokeNeedRedraw(Stroke stroke, RectF rect, float penSizeRatio) {
        Point leftTopPoint = new Point(rect.left, rect.top);
        Point rightBottomPoint = new Point(rect.right, rect.bottom);
        // The 0 passed last has no effect here because the rectangle branch overwrites
        // realEraserPenRadius before it is compared.
        return isSinglePointStrokeNeedRedraw(stroke, leftTopPoint, rightBottomPoint, true, penSizeRatio, 0);
    }

    /***
     *
     * @param stroke 线段
     * @param singlePoint  一个矩形或者直线的第一个点
     * @param doublePoint 一个矩形或者直线的第二个点
     * @param isRect  true为矩形
     * @param penSizeRatio  实际画笔大小
     * @param linePenSizeRatio 允许误差范围
     * @return 相交点的路径值
     */
    public static List<Float> findIntersections(Stroke stroke, Point singlePoint, Point doublePoint,
                                                boolean isRect, float penSizeRatio, float linePenSizeRatio, boolean ignoreMark) {
        // Returns an ordered list of arc-length positions that alternate: each even index is where
        // the sampled centre line enters the region and each odd index where it leaves, so
        // getSplitStroke can read them in pairs. The walk samples a point, measures its gap to the
        // region minus the allowed margin, and strides forward by that gap.
        List<Float> redrawPoints = new ArrayList<>(); // 存储重绘点的路径值
        List<Float> distanceList = new ArrayList<>(stroke.getDistanceList());
        // A stroke with no segments, such as a single point, gives an empty result.
        if (distanceList.isEmpty()) {
            return redrawPoints;
        }

        int distanceSize = distanceList.size();
        List<Point> points = new ArrayList<>(stroke.getPoints(true)); // 获取全部点
        // Segment i must join points i and i+1, so n points need exactly n-1 lengths. Any other
        // count would make the index walk below pair the wrong points, so the method returns an
        // empty list.
        if (distanceSize != points.size() - 1) {
            LogUtil.d(TAG, "findIntersections: data mismatch. point size: " + points.size() + ", segment size: " + distanceList.size());
            return redrawPoints;
        }
        float totalDistance = 0;
        for (float dis : distanceList) {
            totalDistance += dis;
        }
        // A zero or negative total leaves no length to split, so the result is empty.
        if (totalDistance <= 0) {
            return redrawPoints;
        }
        RectF boundRect = new RectF();  // 判断圆心是否在整个矩形内
        // Only built in rectangle mode; in line mode singlePoint and doublePoint are the ends of
        // the eraser segment and boundRect is not read.
        if (isRect) {
            boundRect = new RectF(singlePoint.getX(), singlePoint.getY(), doublePoint.getX(), doublePoint.getY());
        }
        // Pen type 3 is measured with its own rotated rectangular tip only when the caller does
        // not set ignoreMark.
        boolean isMarkScene = stroke.getPen().getPenType() == 3 && !ignoreMark;
        // Margin subtracted from each measured distance. In rectangle mode it is the pen radius,
        // or for type 3 the half-diagonal of its tip rectangle. In line mode it is pen plus eraser
        // radius, or for type 3 only the eraser radius, because getDistanceOfMarkPenScene already
        // measures from the tip rectangle built from penSizeRatio. Example: pen 3 and eraser 5 on
        // a type 1 stroke give 8.
        float finalPenSizeRatio =
                isRect ? (isMarkScene ? getMarkPenRadius(penSizeRatio) : penSizeRatio) :
                        (isMarkScene ? linePenSizeRatio : penSizeRatio + linePenSizeRatio);

        // 起始状态，初始化第一个点
        float currentDistance = 0; // 当前路径值，表示从起点到某个点之间的实际距离
        // Inside the loop this holds the offset into segment currentTag: the loop at the bottom
        // subtracts each finished segment's length, so ratio below is that offset over the
        // segment's length.
        float startDistance = 0; // 当前线段的起始路径值，由前面的若干线段距离之和组成
        int currentTag = 0;  //当前所处于哪根直线中
        boolean isContinue = false; // 是否在绘制
        float step, d;
        boolean isPointInRedrawArea;

        // Runs until the sample reaches totalDistance; the break further down stops it only after
        // the sample at exactly the end has been tested, so the stroke's last point is examined.
        while (currentDistance <= totalDistance) {
            // 计算当前点位置
            Point lastPoint = points.get(currentTag);
            Point nextPoint = points.get(currentTag + 1);
            float lineLength = distanceList.get(currentTag); // 当前线段长度
            float ratio = 0F;
            // A zero-length segment keeps ratio 0 and yields its start point; the clamp keeps the
            // sample on the segment even if float drift leaves the offset past its end.
            if (lineLength > 0) {
                ratio = startDistance / lineLength;
            }
            ratio = Math.max(0F, Math.min(1F, ratio)); // 确保ratio在合理范围内
            // 根据当前距离获取计算点位置
            Point currentPoint = new Point();
            // Linear interpolation: ratio 0.125 on a segment from (3,0) to (3,4) gives the sample
            // (3,0.5).
            currentPoint.setX(lastPoint.getX() + (nextPoint.getX() - lastPoint.getX()) * ratio);
            currentPoint.setY(lastPoint.getY() + (nextPoint.getY() - lastPoint.getY()) * ratio);

            // 计算点与线段的距离（减去画笔半径+橡皮半径）
            float distance;
            if (isRect) {
                // With the margin subtracted, a value of zero or below marks a hit.
                distance = MathUtil.getDistanceBetweenPointAndRect(currentPoint, boundRect) - finalPenSizeRatio;
            } else {
                if (isMarkScene) {
                    // The tip rectangle is turned by the stroke's rotation, so the distance is
                    // taken in the frame of that rectangle.
                    distance = getDistanceOfMarkPenScene(currentPoint, penSizeRatio, stroke.getRotation(),
                            singlePoint, doublePoint) - finalPenSizeRatio;
                } else {
                    distance = MathUtil.getDistanceBetweenPointAndSegment(currentPoint, singlePoint,
                            doublePoint) - finalPenSizeRatio;
                }
            }
            // Hits and misses flip isContinue, and only the transitions are stored, so a run of
            // hits adds one entry and a run of misses adds none.
            isPointInRedrawArea = distance <= 0;
            if (isPointInRedrawArea) {  // 点在矩形内/直线范围内
                // 判断是否需要添加当前点
                if (!isContinue) { // 进入重绘区域则标记为开始点
                    redrawPoints.add(Math.min(currentDistance, totalDistance)); // 使用实际距离
                    isContinue = true;
                }
            } else { // 点不在重绘区域
                // 判断是否需要添加当前点
                if (isContinue) { // 需要保留结束点信息
                    redrawPoints.add(Math.min(currentDistance, totalDistance)); // 使用实际距离
                    isContinue = false;
                }
            }

            // 移动到下一个点
            if (currentDistance >= totalDistance) {
                break; // 已处理完所有线段
            }

            // The stride equals the gap to the region edge, with a floor of one unit. A stride of
            // s moves the sample at most s in the plane, so a stride of |distance| cannot jump
            // over the region edge. Long stretches far from or deep inside the region are crossed
            // in few steps, and entries and exits are found to within about one unit.
            step = Math.max(Math.abs(distance), PATH_SAMPLING_STEP);
            // Clamping makes the last sample land exactly on the stroke end.
            currentDistance = Math.min(currentDistance + step, totalDistance);
            startDistance += step;
            // Carries the overflow into the following segments. With lengths [3,4] and an offset
            // of 2.5, a step of 1 gives 3.5, which leaves 0.5 in segment 1. The last segment never
            // advances the index, so any remainder stays there.
            while (currentTag < distanceSize - 1 && startDistance >= distanceList.get(currentTag)) {
                startDistance -= distanceList.get(currentTag);
                currentTag++;
            }
            if (currentTag >= distanceSize) {
                currentTag = distanceSize - 1;
            }

            // Clamps the remainder left in the last segment, so the interpolated sample never
            // passes the final point.
            d = distanceList.get(currentTag);
            if (startDistance > d) {
                startDistance = d;
            }
        }
        // 最后添加收尾点路径值
        if (isContinue) {
            redrawPoints.add(totalDistance);
        }
        // A hit found only at the final sample leaves [total, total], a zero-length span, which is
        // cleared here.
        if (!redrawPoints.isEmpty()) {
            if (redrawPoints.get(0).floatValue() == totalDistance) {
                redrawPoints.clear(); // 如果第一个点为路径终点，则清除路径点集合
            }
        }
        return redrawPoints;
    }

    /**
     * 根据id寻找指定笔画
     * @param strokeList 需要遍历的笔画列表
     * @param strokeId 笔画id
     * @param ignoreTape 忽略胶带
     * @return 笔画
     */
    public static Stroke findStrokeById(List<Stroke> strokeList, long strokeId, boolean ignoreTape) {
        // Linear scan returning the first match in list order. With ignoreTape, pen type 100
        // strokes are passed over before the id is compared, so they are never returned. A null or
        // empty list returns null.
        if (strokeList == null || strokeList.isEmpty()) return null;
        for (Stroke seg : strokeList) {
            if (seg.getPen().getPenType() == 100 && ignoreTape) {
                continue;
            }
            if (seg.getId() == strokeId) {
                return seg;
            }
        }
        return null;
    }

    /**
     * 根据idList寻找指定笔画集合
     * @param strokeList 需要遍历的笔画列表
     * @param idList 笔画id
     * @param ignoreTape 忽略胶带
     * @return 笔画集合
     */
    public static List<Stroke> findStrokeListById(List<Stroke> strokeList, List<Long> idList, boolean ignoreTape) {
        // The result follows idList order. Ids with no match are dropped and a repeated id adds
        // the same stroke twice. Each id costs a full scan of strokeList, and a null entry in
        // idList throws when unboxed.
        List<Stroke> needReDrawList = new ArrayList<>();
        for (long id : idList) {
            Stroke seg = findStrokeById(strokeList, id, ignoreTape);
            if (seg != null) {
                needReDrawList.add(seg);
            }
        }
        return needReDrawList;
    }

    public static boolean isSinglePointStrokeNeedRedraw(Stroke stroke, Point leftTopPoint, Point rightBottomPoint,
                                                        boolean isRect, float penSizeRatio, float realEraserPenRadius) {
        // 初始化数据
        RectF boundRect = new RectF();  // 判断圆心是否在整个矩形内
        // Tests only the first point, so it suits strokes whose points all coincide; the stroke
        // needs at least one point. In rectangle mode the threshold is the redraw radius, or the
        // tip half-diagonal for type 3, and the passed realEraserPenRadius is ignored. In line
        // mode the redraw radius is added to it, except for type 3, where the tip rectangle
        // already carries the pen size.
        if (isRect) {
            boundRect = new RectF(leftTopPoint.getX(), leftTopPoint.getY(), rightBottomPoint.getX(), rightBottomPoint.getY());
        }
        // Includes the √2 widening for pen type 4 through getRedrawPenRadius.
        float outEraserPenRadius = getRedrawPenRadius(stroke, penSizeRatio); // 外矩形大小
        Point firstPoint = stroke.getPoints(true).get(0);
        boolean isHighLighter = stroke.getPen().getPenType() == 3; // 是否为荧光笔，荧光笔只支持矩形范围擦
        float distance;

        if (isRect) {
            distance = MathUtil.getDistanceBetweenPointAndRect(firstPoint, boundRect);
            realEraserPenRadius = isHighLighter ? getMarkPenRadius(outEraserPenRadius) :
                    outEraserPenRadius; // 内矩形大小
        } else {
            if (isHighLighter) {
                distance = getDistanceOfMarkPenScene(firstPoint, outEraserPenRadius, stroke.getRotation(),
                        leftTopPoint, rightBottomPoint);
            } else {
                distance = MathUtil.getDistanceBetweenPointAndSegment(firstPoint, leftTopPoint, rightBottomPoint);
                realEraserPenRadius += outEraserPenRadius;
            }
        }

        // Strict comparison: a point exactly at the threshold is not a hit, unlike
        // findIntersections, which counts a distance of 0 as inside.
        return distance < realEraserPenRadius;
    }

    /**
     * 计算填充的放大bounds
     * @param bounds 选中框
     * @param scale 缩放的数值
     * @return 缩放后的bounds
     */
    public static RectF calculateScale(RectF bounds, float scale, PointF mid) {
        // Scales the rectangle about mid so that mid keeps the same fractional position inside it.
        // Example: bounds (0,0,100,50), mid (25,25) and scale 2 give width 200 and height 100, dx
        // = -100*0.25 = -25 and dy = -50*0.5 = -25, result (-25,-25,175,75). Width and height must
        // be non-zero because the fractions divide by them; a mid outside bounds gives fractions
        // outside 0..1.
        float offsetX;
        float offsetY;
        offsetX = mid.x - bounds.left;
        offsetY = mid.y - bounds.top;
        float originalWidth = bounds.width();
        float originalHeight = bounds.height();
        // 计算新的宽度和高度
        float newWidth = originalWidth * scale;
        float newHeight = originalHeight * scale;

        // 计算偏移量
        float dx = (originalWidth - newWidth) * (offsetX / originalWidth);
        float dy = (originalHeight - newHeight) * (offsetY / originalHeight);

        return new RectF(bounds.left + dx, bounds.top + dy, bounds.left + dx + newWidth, bounds.top + dy + newHeight);
    }

    /**
     * 计算涂鸦线段的旋转角度（0~360度）
     * @param startPoint 起始点
     * @param endPoint 终点
     * @return 旋转角度
     */
    public static float calculateStrokeRotation(Point startPoint, Point endPoint) {
        // Angle of the vector from start to end, measured from the +x axis as atan2 does. Negative
        // results are shifted by 360, so a delta of (0,-1) gives 270 and two equal points give 0.
        float deltaX = endPoint.getX() - startPoint.getX();
        float deltaY = endPoint.getY() - startPoint.getY();
        // 使用atan2计算角度（弧度）
        float angrad = (float) Math.atan2(deltaY, deltaX);
        float angdeg = (float) Math.toDegrees(angrad);
        return angdeg < 0 ? angdeg + 360 : angdeg;
    }

    /**
     * 将Path转化为Point列表，以每像素为单位进行路径采样，可能包含重复点
     *
     * @param path 图像路径
     * @return 图像路径的离散点集合
     */
    public static List<Point> changePathToPointList(Path path) {
        // Samples at every whole unit of length from 0 up to, but not including, the full length,
        // and truncates coordinates to int, which is why neighbours can repeat. PathMeasure
        // reports the length of its current contour, which starts as the first one, so later
        // contours of a multi-contour path are not sampled.
        List<Point> list = new ArrayList<>();
        if (path == null || path.isEmpty()) return list;

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();

        // 如果路径为空，直接返回空列表
        if (pathLength == 0) return list;

        float[] position = new float[2];
        // 根据步长进行路径采样
        for (float distance = 0; distance < pathLength; distance += 1) {
            // 获取当前距离处的位置
            if (pathMeasure.getPosTan(distance, position, null)) {
                int x = (int) position[0];
                int y = (int) position[1];
                list.add(new Point(x, y));
            }
        }

        return list;
    }

    /**
     * 计算最大缩放因子
     */
    public static float computeMaxScaleFactor(List<Stroke> drawingStrokes, int maxBitmapWidth, int maxBitmapHeight,
                                              RectF drawingStrokeBound) {
        // minScaleFactor ends as the smallest maxPenSize / penSize ratio over all strokes. The
        // result is the lower of that and the factor that fits the stroke bound into three times
        // the bitmap size. Example: max size 20 with pen size 4 gives 5, and a 1000-wide bitmap
        // over a 600-wide bound gives 5, so 5 is returned if the height allows as much. An empty
        // stroke list returns 0.
        float minScaleFactor = 0.0f;
        float maxPenSizeScale;
        for (Stroke stroke : drawingStrokes) {
            float penSize = stroke.getPen().getPenSize();
            maxPenSizeScale = BrushSizeUtil.getMaxPenSize(stroke.getPen().getPenType())
                    / penSize;
            if (minScaleFactor > maxPenSizeScale || minScaleFactor == 0) {
                minScaleFactor = maxPenSizeScale;
            }
        }
        // 计算 bitmap 缩放的上限
        float widthScale = maxBitmapWidth * 3f / drawingStrokeBound.width();
        float heightScale = maxBitmapHeight * 3f / drawingStrokeBound.height();
        float bitmapScaleFactor = Math.min(widthScale, heightScale); // bitmap最大缩放3倍
        LogUtil.d(TAG, "computeMaxScaleFactor: bitmapScaleFactor->" + bitmapScaleFactor +
                ", minScaleFactor->" + minScaleFactor);
        return Math.min(minScaleFactor, bitmapScaleFactor);
    }

    /**
     * 重新计算缩放因子
     * @param drawingStrokes 笔画列表
     * @param newScaleFactor 新缩放因子
     * @param lastScaleFactor 上一缩放因子
     * @param maxScaleFactor 最大缩放因子
     * @return 缩放因子
     */
    public static float computeScaleFactor(List<Stroke> drawingStrokes, float newScaleFactor, float lastScaleFactor,
                                           float maxScaleFactor) {
        // A zero in either factor returns 0 at once, which also keeps lastScaleFactor out of the
        // division below.
        if (newScaleFactor == 0 || lastScaleFactor == 0) {
            return 0;
        }

        // A ratio below 1 is a zoom-out. For each stroke whose pen would shrink below its type's
        // minimum, newScaleFactor is raised until that pen lands exactly on the minimum, and later
        // strokes are checked against the raised value. Example: pen 4, minimum 2, last 1 and new
        // 0.4 give 1.6, below 2, so new becomes 2/4*1 = 0.5.
        if (newScaleFactor / lastScaleFactor < 1) {
            // 缩小时不能取到某一支笔的 minSize 以下
            for (Stroke stroke : drawingStrokes) {
                float minPenSize = BrushSizeUtil.getMinPenSize(stroke.getPen().getPenType());
                float penSize = stroke.getPen().getPenSize();
                float realMinPenSize = penSize * newScaleFactor / lastScaleFactor;
                if (realMinPenSize < minPenSize) {
                    newScaleFactor = minPenSize / penSize * lastScaleFactor;
                }
            }
        } else {
            // 放大时不能超过最大缩放因子
            newScaleFactor = Math.min(maxScaleFactor, newScaleFactor);
        }
        return newScaleFactor;
    }

    // 移除无效笔画，并校验笔画id是否重复，重复时重新分配id
    public static void correctStrokeIdIfNeed(List<Stroke> strokeList) {
        if (strokeList == null || strokeList.isEmpty()) {
            return;
        }
        List<Long> strokeIdList = new ArrayList<>();
        Iterator<Stroke> iterator = strokeList.iterator();
        long maxId = 0;
        // Removes unusable strokes in place through the iterator: null strokes, strokes without
        // points or pen, and pen type 100 strokes without a tape point. strokeIdList is filled in
        // the order of the surviving strokes, so its indexes match strokeList indexes afterwards.
        while (iterator.hasNext()) {
            Stroke stroke = iterator.next();
            if (stroke == null || stroke.getPoints(false) == null
                    || stroke.getPoints(false).isEmpty() || stroke.getPen() == null ||
                    (stroke.getPen().getPenType() == 100 && stroke.getTapePoint() == null)) {
                iterator.remove();
                continue;
            }
            // Null points are dropped and every remaining point gets a fresh random degree, so
            // this call changes point data even when no id repeats.
            Iterator<Point> pointIterator = stroke.getPoints(false).iterator();
            while (pointIterator.hasNext()) {
                Point point = pointIterator.next();
                if (point == null) {
                    LogUtil.d(TAG, "remove null point");
                    pointIterator.remove();
                    continue;
                }
                point.setDegree(MathUtil.getRandomDegree());
            }
            strokeIdList.add(stroke.getId());
            if (stroke.getId() > maxId) {
                maxId = stroke.getId();
            }
        }
        List<Integer> sameIdIndex = new ArrayList<>();
        List<Long> distinctList = strokeIdList.stream().distinct().collect(Collectors.toList());
        // Equal sizes mean every id is unique, and nothing is renumbered.
        if (distinctList.size() == strokeIdList.size()) {
            // 无重复id
            LogUtil.d(TAG, "no repeat stroke id");
            return;
        }
        // 查找重复id的位置
        for (int j = 0; j < distinctList.size(); j++) {
            int repeatCount = 0;
            for (int t = 0; t < strokeIdList.size(); t++) {
                if (strokeIdList.get(t).longValue() == distinctList.get(j).longValue()) {
                    repeatCount++;
                    if (repeatCount > 1) {
                        sameIdIndex.add(t);
                    }
                }
            }
        }
        LogUtil.d(TAG, "repeat count=" + sameIdIndex.size());
        // 重新设置有重复id的笔画
        long nextId = maxId + 1;
        for (int index : sameIdIndex) {
            if (index <= strokeList.size() - 1) {
                strokeList.get(index).setId(nextId);
                nextId++;
            }
        }
    }

    // 配置默认的画笔样式信息
    public static Pen createDefaultPen(int penType) {
        // Each of types 1 to 7 gets its own alpha, color and size. Any other type, such as 100, is
        // returned with only the type set and the rest as new Pen() leaves them. Branch order does
        // not matter because each tests a distinct value.
        Pen pen = new Pen();
        pen.setPenType(penType);
        if (penType == 1) {
            pen.setPenAlpha(255);
            pen.setPenColor(Color.BLACK);
            pen.setPenSize(4);

        } else if (penType == 2) {
            pen.setPenAlpha(255);
            pen.setPenColor(Color.BLACK);
            pen.setPenSize(8);

        } else if (penType == 3) {
            pen.setPenAlpha(20);
            pen.setPenColor(Color.parseColor("#FF5D5D"));
            pen.setPenSize(60);

        } else if (penType == 4) {
            pen.setPenAlpha(255);
            pen.setPenColor(Color.parseColor("#67CC67"));
            pen.setPenSize(20);

        } else if (penType == 5) {
            pen.setPenAlpha(100);
            pen.setPenColor(Color.parseColor("#7E51F4"));
            pen.setPenSize(40);


        } else if (penType == 7) {
            pen.setPenAlpha(255);
            pen.setPenColor(Color.parseColor("#7E51F4"));
            pen.setPenSize(20);

        } else if (penType == 6) {
            pen.setPenAlpha(255);
            pen.setPenColor(Color.parseColor("#7E51F4"));
            pen.setPenSize(40);

        }
        return pen;
    }

    // 根据相邻点间距过滤笔画坐标点集合
    public static void filterPointListIfNeed(List<Point> pointList, float maxPenSize, float penSize, int penType) {
        // Only pen types 4 and 5 are thinned; other lists are left untouched. The list must hold
        // at least one point.
        if (penType != 4 && penType != 5) {
            return;
        }
        List<Point> removeList = new ArrayList<>();
        // Base spacing D, used as is for type 5: twice the max pen size plus a sixteenth of the
        // pen size. Example: max 10 and pen 16 give 21.
        float maxDistance = maxPenSize * 2 + penSize / 16F;
        // point1 is the last kept point. Each candidate is measured against it, not against its
        // neighbour, so a run of close points is dropped until one lands far enough from this
        // anchor.
        Point point1 = pointList.get(0);
        for (int i = 1; i < pointList.size(); i++) {
            float defaultMaxDistance = maxDistance;
            float defaultMaxDistance2 = maxPenSize * 2;
            Point point2 = pointList.get(i - 1);
            Point point3 = pointList.get(i);
            // Type 4 replaces D with a tilt-scaled value, using the mean tilt of the candidate and
            // its predecessor capped at 60. Example: max 10, pen 20 and tilt 60 give a factor of
            // 0.8 + 0.2 = 1.0 and D = 20 + 2 = 22.
            if (penType == 4) {
                float angle = (point3.getTilt() + point2.getTilt()) / 2;
                float maxAngle = 60;
                if (angle > maxAngle) {
                    angle = 60;
                }
                defaultMaxDistance2 = defaultMaxDistance2 * (angle / 75f + 0.2f) + (angle / 75f + 0.2f) * penSize / 10f;
                defaultMaxDistance = defaultMaxDistance2;
            }

            float xDistance = point3.getX() - point1.getX();
            float yDistance = point3.getY() - point1.getY();
            float distanceSquared = (xDistance * xDistance + yDistance * yDistance);
            // Squares are compared to avoid a square root; thresholdSquared is D squared over 6.
            float thresholdSquared = defaultMaxDistance * defaultMaxDistance / 6;
            // A point closer to the anchor than D divided by √6 is removed, except the last point,
            // which is always kept; the first point is never a candidate. With D = 21 the squared
            // cut-off is 441 / 6 = 73.5, about 8.57 units.
            if (distanceSquared < thresholdSquared && i != pointList.size() - 1) {
                removeList.add(point3);
            } else {
                point1 = point3;
            }
        }
        // Removal runs after the scan so indexes stay valid during it; List.remove(Object) removes
        // the first element equal to each collected point.
        for (Point point : removeList) {
            pointList.remove(point);
        }
    }

    public static List<Stroke> filterRedrawStrokeList(List<Stroke> drawnStrokes, StrokeIdBuilder strokeIdBuilder,
                                                      RectF localBound, float eraserPenSize) {
        // A null or empty bound returns null rather than an empty list, which
        // getFilterStrokeListBound checks for.
        if (localBound == null || localBound.isEmpty()) {
            return null;
        }
        // Coarse pass against cached stroke bounds. Tape strokes are kept because isFilterTape is
        // false.
        List<Stroke> filterList = DoodleUtil.getFilterStrokeList(localBound, drawnStrokes,
                null, eraserPenSize,
                false);
        List<Stroke> filterStrokeList = new ArrayList<>();
        for (Stroke stroke : filterList) {
            // A stroke with zero total length has nothing to split, so it is kept whole if its
            // first point falls within reach of localBound.
            if (stroke.getTotalDistance() == 0F) {
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, localBound, eraserPenSize)) {
                    filterStrokeList.add(stroke);
                }
                continue;
            }
            // The bound here uses the redraw radius, which is √2 wider for pen type 4, while the
            // intersections below use the plain pen radius.
            float radius = DoodleUtil.getRedrawPenRadius(stroke, eraserPenSize);
            RectF strokeBound = getBoundOfStroke(stroke, radius);
            boolean isInside = MathUtil.isRectInsideAnother(strokeBound, localBound);
            // A stroke whose padded bound lies wholly inside localBound is taken whole, and the
            // walk along it is skipped.
            if (isInside) {
                filterStrokeList.add(stroke);
                continue;
            }
            float penRadiusSize = DoodleUtil.getRealPenRadius(stroke, eraserPenSize);
            // Partial overlap: the entry and exit distances feed getSplitStroke, and the strokes
            // returned by its getRemoveStrokeList are added.
            List<Float> redrawPointList = DoodleUtil.findIntersections(stroke, localBound, penRadiusSize);
            if (!redrawPointList.isEmpty()) {
                SplitStroke splitStroke = DoodleUtil.getSplitStroke(stroke, redrawPointList, strokeIdBuilder);
                List<Stroke> removeStroke = splitStroke.getRemoveStrokeList();
                filterStrokeList.addAll(removeStroke);
            }
        }

        return filterStrokeList;
    }

    public static Stroke findHitTapeStroke(List<Stroke> drawnStrokes, float x, float y, float realEraserPenRadius) {
        Stroke hitStroke = null;
        // Scans from the end of the list, so among overlapping tape strokes the one added last
        // wins. Strokes cleared by delete, strokes without a pen and all pen types other than 100
        // are skipped. realEraserPenRadius becomes the size factor isPointOnStroke applies to the
        // pen radius, unless the stroke carries its own penSizeRatio. No hit returns null.
        for (int index = drawnStrokes.size() - 1; index >= 0; index--) {
            Stroke existStroke = drawnStrokes.get(index);
            Pen pen = existStroke.getPen();
            if (existStroke.isClearByDelete() || pen == null || 100 != pen.getPenType()) {
                continue;
            }
            if (isPointOnStroke(x, y, existStroke, realEraserPenRadius)) {
                hitStroke = existStroke;
                break;
            }
        }
        return hitStroke;
    }

    public static Point generatePoint(MotionEvent curMotionEvent) {
        // Converts the event's current sample into a Point. x, y and pressure come from the
        // getters without an index, which read pointer index 0, while tool type and tilt are read
        // at the action index.
        Point point = new Point();
        point.setAction(curMotionEvent.getAction());
        point.setType(curMotionEvent.getToolType(curMotionEvent.getActionIndex()));
        point.setX(curMotionEvent.getX());
        point.setY(curMotionEvent.getY());
        point.setPressure(curMotionEvent.getPressure());
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        curMotionEvent.getPointerCoords(curMotionEvent.getActionIndex(), pointerCoords);
        // AXIS_TILT is reported in radians and converted to degrees. Only stylus input keeps it;
        // other tools get a fixed 60 degrees, the same cap filterPointListIfNeed applies to type
        // 4.
        float tilt = (float) (pointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180 / Math.PI);
        if (curMotionEvent.getToolType(curMotionEvent.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            point.setTilt(tilt);
        } else {
            point.setTilt(60);
        }
        point.setOrientation(curMotionEvent.getOrientation());
        point.setTime(curMotionEvent.getEventTime());
        // Velocity is not measured here; every point built from an event starts at 2000.
        point.setVelocity(2000F);
        // Each point gets its own random degree from MathUtil, which transformStroke later shifts
        // by a matrix's rotation.
        point.setDegree(MathUtil.getRandomDegree());
        return point;
    }

    /**
     * 根据路径生成不规则图形
     *
     * @param path 屏幕手写路径
     * @return 获取到不规则图形
     */
    public static Region generateRegionByPath(Path path) {
        // Region.setPath needs a clip region. The path's exact bounds, cast to int, serve as that
        // clip, so the region is the filled path within those integer bounds.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // 调用 setPath 方法生成不规则图形
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region;
    }

    public static long generateStepId() {
        final long id;
        // The increment and the read happen under one lock, so concurrent callers get distinct,
        // increasing ids starting at 1. The counter lives only in this static field.
        synchronized (mLockForStepId) {
            stepId = stepId + 1L;
            id = stepId;
        }

        return id;
    }

    public static List<Point> generateVirtualPoints(List<Point> curPoints) {
        // Needs at least one point; with exactly one, that same Point object is returned in the
        // list. Otherwise only the last two or three points matter, and the result smooths the
        // newest segment.
        List<Point> virtualPoints = new ArrayList<>();
        if (curPoints.size() == 1) {
            virtualPoints.add(curPoints.get(0));
            return virtualPoints;
        }

        Point point1 = curPoints.get(curPoints.size() - 2);
        Point point2 = curPoints.get(curPoints.size() - 1);
        Path path;
        double angle = 0;
        // With two points the curve runs from point1 to the midpoint of point1 and point2, with
        // point1 as control, so it is a straight half-segment.
        if (curPoints.size() <= 2) {
            path = new Path();
            path.moveTo(point1.getX(), point1.getY());
            path.quadTo(point1.getX(), point1.getY(), (point2.getX() + point1.getX()) / 2,
                    (point2.getY() + point1.getY()) / 2);
        } else {
            // With three or more points the curve runs between the midpoints of (point0, point1)
            // and (point1, point2), with point1 as control. Each new call starts at the midpoint
            // where the previous call's curve ended, so successive results join.
            Point point0 = curPoints.get(curPoints.size() - 3);
            path = new Path();
            path.moveTo((point0.getX() + point1.getX()) / 2, (point0.getY() + point1.getY()) / 2);
            path.quadTo(point1.getX(), point1.getY(), (point2.getX() + point1.getX()) / 2,
                    (point2.getY() + point1.getY()) / 2);

            // The turn between the two segments sets the sample count below; with only two points
            // it stays 0, giving one segment.
            angle = MathUtil.getAngle(point0, point1, point1, point2);
        }
        // 根据路径获取虚拟点坐标
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        // 路径长度为0时，直接返回终点
        if (length == 0) {
            virtualPoints.add(point2);
            return virtualPoints;
        }
        // Sharper turns get more samples: under 1 gives one, under 10 two, under 20 four and
        // anything else six, in the units MathUtil.getAngle returns.
        float segmentCount; // 采样分段数
        if (angle < 1) {
            segmentCount = 1;
        } else if (angle < 10) {
            segmentCount = 2;
        } else if (angle < 20) {
            segmentCount = 4;
        } else {
            segmentCount = 6;
        }
        // Example: length 8 and four segments sample at 0, 2, 4 and 6, with ratios 0, 0.25, 0.5
        // and 0.75, before the end point is added at 8.
        float step = length / segmentCount; // 采样步长
        float distance = 0;
        // 根据步长进行路径采样
        while (distance < length) {
            // 获取当前距离处的位置
            float[] position = new float[2];
            pathMeasure.getPosTan(distance, position, null);
            // x, y 通过样条曲线计算
            float x = position[0];
            float y = position[1];

            // 压力、书写速度、倾斜角、方向角、时间通过比例计算
            float ratio = distance / length;
            float pressure = point1.getPressure() + (point2.getPressure() - point1.getPressure()) * ratio;
            float velocity = point1.getVelocity() + (point2.getVelocity() - point1.getVelocity()) * ratio;
            float tilt = point1.getTilt() + (point2.getTilt() - point1.getTilt()) * ratio;
            float orientation = point1.getOrientation() + (point2.getOrientation() - point1.getOrientation()) * ratio;
            // Time is interpolated as a float and cast to long when stored.
            float time = point1.getTime() + ratio * (point2.getTime() - point1.getTime());

            Point virtualPoint = new Point();
            virtualPoint.setType(point2.getType());
            virtualPoint.setAction(MotionEvent.ACTION_MOVE);
            virtualPoint.setX(x);
            virtualPoint.setY(y);
            virtualPoint.setPressure(pressure);
            virtualPoint.setVelocity(velocity);
            virtualPoint.setTilt(tilt);
            virtualPoint.setOrientation(orientation);
            virtualPoint.setTime((long) time);
            virtualPoint.setDegree(MathUtil.getRandomDegree());
            // A sample at the same coordinates as the previous one replaces it, so the list never
            // holds two equal positions in a row and the newer attributes win.
            if (!virtualPoints.isEmpty()) {
                Point last = virtualPoints.get(virtualPoints.size() - 1);
                if (last.getX() == virtualPoint.getX() && last.getY() == virtualPoint.getY()) {
                    virtualPoints.remove(last);
                }
            }
            virtualPoints.add(virtualPoint);
            distance += step;
        }
        // Adds the curve end at full length with point2's own attributes; the sampling loop stops
        // short of it because its bound is strict.
        if (distance - step < length) {
            // 获取当前距离处的位置
            float[] position = new float[2];
            pathMeasure.getPosTan(length, position, null);
            // x, y 通过样条曲线计算
            float x = position[0];
            float y = position[1];

            // 压力、书写速度、倾斜角、方向角、时间取终点的值
            float pressure = point2.getPressure();
            float velocity = point2.getVelocity();
            float tilt = point2.getTilt();
            float orientation = point2.getOrientation();
            float time = point2.getTime();
            Point virtualPoint = new Point();
            virtualPoint.setType(point2.getType());
            virtualPoint.setAction(MotionEvent.ACTION_MOVE);
            virtualPoint.setX(x);
            virtualPoint.setY(y);
            virtualPoint.setPressure(pressure);
            virtualPoint.setVelocity(velocity);
            virtualPoint.setTilt(tilt);
            virtualPoint.setOrientation(orientation);
            virtualPoint.setTime((long) time);
            virtualPoint.setDegree(MathUtil.getRandomDegree());
            if (!virtualPoints.isEmpty()) {
                Point last = virtualPoints.get(virtualPoints.size() - 1);
                if (last.getX() == virtualPoint.getX() && last.getY() == virtualPoint.getY()) {
                    virtualPoints.remove(last);
                }
            }
            virtualPoints.add(virtualPoint);
        }
        return virtualPoints;
    }

    public static List<Point> generateVirtualPredictPoints(Point cachePoint, Point predictPoint, Point predictPoint2) {
        // Any null argument returns null.
        if (cachePoint == null || predictPoint == null || predictPoint2 == null) {
            return null;
        }
        List<Point> points = new ArrayList<>();
        // 根据缓存点和预测点生成二阶贝塞尔曲线
        Path path = new Path();
        path.moveTo(cachePoint.getX(), cachePoint.getY());
        path.quadTo(predictPoint.getX(), predictPoint.getY(), predictPoint2.getX(), predictPoint2.getY());
        double angle = MathUtil.getAngle(cachePoint, predictPoint, predictPoint, predictPoint2);

        // 根据路径获取虚拟点坐标
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();

        // 路径长度为0时，直接返回终点
        if (length == 0) {
            points.add(predictPoint2);
            return points;
        }

        // Uses the same sample-count rule as generateVirtualPoints.
        float segmentCount; // 采样分段数
        if (angle < 1) {
            segmentCount = 1;
        } else if (angle < 10) {
            segmentCount = 2;
        } else if (angle < 20) {
            segmentCount = 4;
        } else {
            segmentCount = 6;
        }
        float step = length / segmentCount; // 采样步长
        float distance = 0;
        // 根据步长进行路径采样
        while (distance < length) {
            // 获取当前距离处的位置
            float[] position = new float[2];
            pathMeasure.getPosTan(distance, position, null);
            // x, y 通过样条曲线计算
            float x = position[0];
            float y = position[1];

            // Unlike generateVirtualPoints, every sample copies predictPoint's pressure, velocity,
            // tilt, orientation and time unchanged, and equal consecutive positions are not
            // removed.
            Point virtualPoint = new Point();
            virtualPoint.setType(predictPoint.getType());
            virtualPoint.setAction(MotionEvent.ACTION_MOVE);
            virtualPoint.setX(x);
            virtualPoint.setY(y);
            virtualPoint.setPressure(predictPoint.getPressure());
            virtualPoint.setVelocity(predictPoint.getVelocity());
            virtualPoint.setTilt(predictPoint.getTilt());
            virtualPoint.setOrientation(predictPoint.getOrientation());
            virtualPoint.setTime(predictPoint.getTime());
            virtualPoint.setDegree(MathUtil.getRandomDegree());
            points.add(virtualPoint);
            distance += step;
        }
        // Appends the curve end at predictPoint2's position, still with predictPoint's attributes.
        if (distance - step < length) {
            // 获取当前距离处的位置
            float[] position = new float[2];
            pathMeasure.getPosTan(length, position, null);
            // x, y 通过样条曲线计算
            float x = position[0];
            float y = position[1];

            Point virtualPoint = new Point();
            virtualPoint.setType(predictPoint.getType());
            virtualPoint.setAction(MotionEvent.ACTION_MOVE);
            virtualPoint.setX(x);
            virtualPoint.setY(y);
            virtualPoint.setPressure(predictPoint.getPressure());
            virtualPoint.setVelocity(predictPoint.getVelocity());
            virtualPoint.setTilt(predictPoint.getTilt());
            virtualPoint.setOrientation(predictPoint.getOrientation());
            virtualPoint.setTime(predictPoint.getTime());
            virtualPoint.setDegree(MathUtil.getRandomDegree());
            points.add(virtualPoint);
        }
        return points;
    }



    // 计算点集合的边界
    public static RectF getBoundOfPointList(List<Point> pointList, float penSize) {
        if (pointList == null || pointList.isEmpty()) {
            return new RectF();
        }
        // left and top start at Float.MAX_VALUE and are pulled in by the points; right and bottom
        // start at 0 and are pushed out.
        RectF bound = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);
        for (Point point : pointList) {
            float xIndex = point.getX();
            float yIndex = point.getY();
            if (xIndex < bound.left) {
                bound.left = xIndex;
            }
            if (xIndex > bound.right) {
                bound.right = xIndex;
            }
            if (yIndex < bound.top) {
                bound.top = yIndex;
            }
            if (yIndex > bound.bottom) {
                bound.bottom = yIndex;
            }
        }
        // Pads every side by penSize. Example: points (10,20) and (30,25) with penSize 5 give
        // (5,15,35,30) before getOptimumRect.
        bound.left -= penSize;
        bound.top -= penSize;
        bound.right += penSize;
        bound.bottom += penSize;
        // A rectangle that is still empty after padding, for example from a zero pad on points
        // sharing one x, returns an empty RectF.
        if (bound.isEmpty()) {
            return new RectF();
        }
        return new RectF(MathUtil.getOptimumRect(bound));
    }

    public static RectF getBoundOfStroke(Stroke stroke, float penSize) {
        // Callers in this file pass a redraw radius, so the bound covers the drawn width.
        List<Point> pointList = stroke.getPoints(true);

        return getBoundOfPointList(pointList, penSize);
    }

    /**
     * 计算一个线段集合的Bound
     *
     * @param strokeList     线段集合
     * @param eraserPenSize  橡皮大小
     * @param isFilterCleard 是否过滤已清理
     * @return 矩形大小
     */
    public static RectF getBoundOfStrokeList(List<Stroke> strokeList, float eraserPenSize, boolean isFilterCleard) {
        if (strokeList == null || strokeList.isEmpty()) {
            return new RectF();
        }
        // Unions the points of every considered stroke, then pads all sides by the largest redraw
        // radius among them rather than padding each stroke by its own.
        RectF bound = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);
        float maxPenRadius = 0F;
        float pressValue = 0F;
        int strokeNull = 0;
        for (Stroke stroke : strokeList) {
            // 过滤已清理的Stroke
            if (isFilterCleard && stroke.isCleared()) {
                // Only cleared strokes are counted; if every stroke is skipped this way the result
                // is empty.
                strokeNull++;
                continue;
            }
            // 空Stroke，不处理
            if (stroke.getPen() == null) {
                // Strokes without a pen are skipped without being counted. If all strokes are
                // skipped, the bound stays inverted and the isEmpty check below returns an empty
                // rect.
                continue;
            }
            float penSize = getRedrawPenRadius(stroke, eraserPenSize);
            // pressValue and maxPenRadius hold the same value, the largest radius so far.
            if (penSize > pressValue) {
                maxPenRadius = getRedrawPenRadius(stroke, eraserPenSize);
                pressValue = penSize;
            }
            List<Point> pointList = stroke.getPoints(true);
            for (Point point : pointList) {
                if (point.getX() < bound.left) {
                    bound.left = point.getX();
                }
                if (point.getX() > bound.right) {
                    bound.right = point.getX();
                }

                if (point.getY() < bound.top) {
                    bound.top = point.getY();
                }
                if (point.getY() > bound.bottom) {
                    bound.bottom = point.getY();
                }
            }
            // Side effect: any stroke with no bound gets one cached, padded by its own redraw
            // radius, which getFilterStrokeList then reuses.
            if (stroke.getBound() == null) {
                RectF bound1 = getBoundOfStroke(stroke, getRedrawPenRadius(stroke, eraserPenSize));
                stroke.setBound(bound1);
            }
        }
        if (strokeNull == strokeList.size()) {
            return new RectF();
        }
        bound.left -= maxPenRadius;
        bound.right += maxPenRadius;
        bound.top -= maxPenRadius;
        bound.bottom += maxPenRadius;
        // 取最优的Rect
        if (bound.isEmpty()) {
            return new RectF();
        }
        return new RectF(MathUtil.getOptimumRect(bound));
    }

    public static float getDistanceOfMarkPenScene(Point point, float eraserPenRadius, float rotation,
                                                  Point singlePoint, Point doublePoint) {
        // The tip rectangle is built axis-aligned around point. Rotating the segment ends by
        // -rotation about that point expresses them in the rectangle's frame, so the result is the
        // distance from the rotated tip to the segment. The first mapped pair is copied into
        // singlePoint1 before mapPoints1 is reused for the second end.
        RectF bounds = getMarkPenBound(point, eraserPenRadius);
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, point.getX(), point.getY());
        float[] singlePoints = {singlePoint.getX(), singlePoint.getY()};
        float[] doublePoints = {doublePoint.getX(), doublePoint.getY()};
        float[] mapPoints1 = new float[2];
        matrix.mapPoints(mapPoints1, singlePoints);
        Point singlePoint1 = new Point(mapPoints1[0], mapPoints1[1]);
        matrix.mapPoints(mapPoints1, doublePoints);
        Point doublePoint1 = new Point(mapPoints1[0], mapPoints1[1]);
        return MathUtil.getDistanceBetweenSegmentAndRect(singlePoint1, doublePoint1, bounds);
    }

    /**
     * 根据直线生成橡皮范围图形
     *
     * @param basePoint 一个点
     * @param doublePoint 另一个点
     * @param eraserPenRadius  橡皮半径
     * @return 不规则图形
     */
    public static Path getEraserPath(Point basePoint, Point doublePoint, float eraserPenRadius) {
        // Builds the eraser's swept shape along +x from basePoint first, then rotates it about
        // basePoint by the angle MathUtil.getAngle gives, which postRotate reads as degrees.
        float length = MathUtil.getDistanceBetweenPoints(basePoint, doublePoint);
        // 创建Path对象
        Path path = new Path();
        // 画半圆和直线
        RectF rectF1 = new RectF(basePoint.getX() - eraserPenRadius, basePoint.getY() - eraserPenRadius,
                basePoint.getX() + eraserPenRadius, basePoint.getY() + eraserPenRadius);
        // In Android's y-down angles, 90 is straight down, so this half circle runs from the
        // bottom through the left to the top of basePoint's circle.
        path.addArc(rectF1, 90, 180);
        path.lineTo(basePoint.getX() + length, basePoint.getY() - eraserPenRadius);
        RectF rectF2 = new RectF(basePoint.getX() + length - eraserPenRadius, basePoint.getY() - eraserPenRadius,
                basePoint.getX() + length + eraserPenRadius, basePoint.getY() + eraserPenRadius);
        // The right cap runs from the top through the right to the bottom, at distance length from
        // basePoint, giving a capsule 2*eraserPenRadius wide.
        path.arcTo(rectF2, 270, 180);
        path.lineTo(basePoint.getX(), basePoint.getY() + eraserPenRadius);
        path.close();
        // 旋转路径
        Matrix matrix = new Matrix();
        matrix.postRotate(MathUtil.getAngle(basePoint, doublePoint), basePoint.getX(), basePoint.getY());
        path.transform(matrix);
        return path;
    }

    public static List<Stroke> getFilterStrokeList(RectF localBound, List<Stroke> drawnStrokes,
                                                   List<Long> skipStrokeIds, float eraserPenSize, boolean isFilterTape) {
        // A null list returns null; otherwise the result is a new list of candidates in input
        // order.
        if (drawnStrokes == null) {
            return null;
        }
        List<Stroke> needReDrawList = new ArrayList<>();
        for (Stroke stroke : drawnStrokes) {
            // 过滤已清理的Stroke
            if (stroke.isCleared()) {
                continue;
            }
            // 过滤指定Id
            if (skipStrokeIds != null && skipStrokeIds.contains(stroke.getId())) {
                continue;
            }

            List<Point> pointList = stroke.getPoints(true);
            if (pointList != null && !pointList.isEmpty()) {
                // A stroke's bound is computed once, padded by its redraw radius at that time, and
                // cached on the stroke; later calls reuse it whatever eraserPenSize they pass.
                if (stroke.getBound() == null) {
                    RectF strokeBound = getBoundOfStroke(stroke, getRedrawPenRadius(stroke, eraserPenSize));
                    stroke.setBound(strokeBound);
                }
                RectF bound = stroke.getBound();
                // Keeps strokes whose bound is not fully outside localBound, so touching and
                // overlapping strokes pass this coarse test.
                if (!MathUtil.isRectOutsideAnother(bound, localBound)) {
                    // With isFilterTape set the result holds only pen type 100 strokes; otherwise
                    // all types pass.
                    if (isFilterTape && stroke.getPen().getPenType() != 100) {
                        continue;
                    }
                    needReDrawList.add(stroke);
                }

            }
        }
        return needReDrawList;
    }

    /**
     * 过滤并取得局部范围内的笔迹Bound
     *
     * @param drawnStrokes  硬笔迹列表
     * @param localBound    局部框
     * @param eraserPenSize 画笔
     */
    public static RectF getFilterStrokeListBound(List<Stroke> drawnStrokes, StrokeIdBuilder strokeIdBuilder,
                                                 RectF localBound, float eraserPenSize) {

        // Null when nothing is selected. Otherwise the result is the union of the selected strokes
        // and pieces, padded by the largest redraw radius, with cleared strokes ignored; pieces
        // without a bound get one cached inside getBoundOfStrokeList.
        List<Stroke> filterStrokes = DoodleUtil.filterRedrawStrokeList(drawnStrokes, strokeIdBuilder, localBound,
                eraserPenSize);
        if (filterStrokes == null || filterStrokes.isEmpty()) {
            return null;
        } else {
            return getBoundOfStrokeList(filterStrokes, eraserPenSize, true);
        }
    }

    /**
     * 获取套索选中的笔画 id 列表
     *
     * @param lineToPoints 套索路径
     * @param drawnStrokes 硬笔迹列表
     * @param eraserPenSize 画笔
     */
    public static List<Long> getLassoStrokeIdList(List<Point> lineToPoints,
                                                  List<Stroke> drawnStrokes,
                                                  float eraserPenSize) {
        if (drawnStrokes == null) {
            return null;
        }
        List<Long> lassoStrokes = new ArrayList<>();
        // A null or empty lasso gives an empty list, not null.
        Path path1 = getLineToPath(lineToPoints);
        if (path1 == null) {
            return lassoStrokes;
        }
        // Closing joins the last lasso point back to the first, so the fill below covers the
        // enclosed area.
        path1.close();
        // 获取路径填充区域
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        // 使用Paint获取填充路径
        Path fillPath1 = new Path(path1);
        path1.reset();
        paint1.getFillPath(fillPath1, path1);

        Region region1 = generateRegionByPath(path1);
        for (Stroke drawnStroke : drawnStrokes) {
            // path2 is whatever Path the stroke returns; it is reset and refilled below.
            Path path2 = drawnStroke.getPath();
            List<Point> points = drawnStroke.getPoints(true);
            // Uses the direct radius, which ignores the stroke's own penSizeRatio but keeps the √2
            // widening for pen type 4.
            float penSize = getRedrawPenRadiusDirectly(drawnStroke, eraserPenSize);
            PathMeasure pathMeasure = new PathMeasure(path2, false);
            float length = pathMeasure.getLength();
            Point firstPoint = points.get(0);
            // A zero-length stroke becomes a disc of that radius at its first point; every stroke
            // needs at least one point here.
            if (length == 0) {
                // 笔迹长度为0时，以首点为圆心生成圆形路径
                path2.reset();
                path2.addCircle(firstPoint.getX(), firstPoint.getY(), penSize, Path.Direction.CCW);
            } else {
                // 按画笔宽度生成笔迹描边路径
                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.STROKE);
                // A stroke width of twice the radius outlines penSize on each side of the centre
                // line.
                paint2.setStrokeWidth(penSize * 2);
                // 使用Paint获取填充路径，复用fillPath1作为临时路径
                fillPath1.reset();
                fillPath1.addPath(path2);
                path2.reset();
                paint2.getFillPath(fillPath1, path2);
            }
            Region region2 = generateRegionByPath(path2);
            // Region.op returns whether the result is non-empty and overwrites region2 with the
            // intersection; region2 is not read afterwards.
            boolean intersect = region2.op(region1, Region.Op.INTERSECT);
            if (intersect) {
                lassoStrokes.add(drawnStroke.getId());
            } else {
                // 判断笔迹出发点是否有交集
                Path path3 = new Path();
                path3.addCircle(firstPoint.getX(), firstPoint.getY(),
                        penSize, Path.Direction.CCW);
                Region region3 = generateRegionByPath(path3);
                boolean intersect3 = region3.op(region1, Region.Op.INTERSECT);
                if (intersect3) {
                    lassoStrokes.add(drawnStroke.getId());
                } else {
                    // 判断笔迹终点是否有交集
                    Path path4 = new Path();
                    Point lastPoint = points.get(points.size() - 1);
                    path4.addCircle(lastPoint.getX(), lastPoint.getY(),
                            penSize, Path.Direction.CCW);
                    Region region4 = generateRegionByPath(path4);
                    boolean intersect4 = region4.op(region1, Region.Op.INTERSECT);
                    if (intersect4) {
                        lassoStrokes.add(drawnStroke.getId());
                    }
                }
            }
        }
        return lassoStrokes;
    }

    public static Path getLineToPath(List<Point> lineToPoints) {
        // Returns null for a null or empty list, otherwise an open polyline; a single point gives
        // a path holding only a moveTo.
        Path selectionPath = null;
        if (lineToPoints != null && !lineToPoints.isEmpty()) {
            selectionPath = new Path();
            for (int i = 0; i < lineToPoints.size(); i++) {
                Point point = lineToPoints.get(i);
                if (i == 0) {
                    selectionPath.moveTo(point.getX(), point.getY());
                } else {
                    selectionPath.lineTo(point.getX(), point.getY());
                }
            }
        }
        return selectionPath;
    }

    /**
     * 根据中心点和半径，确定矩形的范围
     *
     * @param center 中心点
     * @param eraserPenRadius 半径
     * @return 荧光笔画范围
     */
    private static RectF getMarkPenBound(Point center, float eraserPenRadius) {
        // Example: centre (100,100) and radius 14 give a half-width of 5 and the rectangle
        // (95,86,105,114).
        float width = eraserPenRadius * MARK_PEN_WIDTH_HEIGHT_RATIO;
        float left = center.getX() - width;
        float top = center.getY() - eraserPenRadius;
        float right = center.getX() + width;
        float bottom = center.getY() + eraserPenRadius;
        return new RectF(left, top, right, bottom);
    }

    /**
     * 获取荧光笔可能的最大半径，以计算点与荧光笔矩形的最大边距
     * @param radius 笔尖半径
     * @return 最大半径
     */
    private static float getMarkPenRadius(float radius) {
        // Returns the half-diagonal of the tip rectangle, the farthest any tip corner lies from
        // the centre; radius 10 gives a half-width of 3.57 and a result of about 10.62.
        float width = radius * DoodleUtil.MARK_PEN_WIDTH_HEIGHT_RATIO;
        return (float) Math.sqrt(radius * radius + width * width);
    }

    /**
     * 计算实际笔画半径
     * @param stroke 笔画对象，包含画笔信息
     * @param eraserPenSize 橡皮尺寸
     * @param isDirect 是否直接计算
     * @return 实际笔画半径
     */
    private static float getPenRadius(Stroke stroke, float eraserPenSize, boolean isDirect, boolean extraPerD) {
        // The stroke's penSizeRatio replaces the passed factor unless isDirect is set or the ratio
        // is -1, which marks it as unset.
        if (!isDirect) {
            if (stroke.getPenSizeRatio() != -1) {
                eraserPenSize = stroke.getPenSizeRatio();
            }
        }
        // The radius is half the pen size times the factor: pen 8 with factor 1.5 gives 6, and
        // about 8.49 with extraPerD on a type 4 pen.
        float radius = (stroke.getPen().getPenSize() / 2) * eraserPenSize;
        if (extraPerD) {
            if (stroke.getPen().getPenType() == 4) {
                // 该笔型的橡皮范围扩大为√2倍
                radius *= (float) Math.sqrt(2);
            }
        }
        return radius;
    }

    // 计算硬笔迹绘制半径
    public static float getRealPenRadius(Stroke stroke, float eraserPenSize) {
        return getPenRadius(stroke, eraserPenSize, false, false);
    }

    // 计算硬笔迹选择半径
    public static float getRedrawPenRadius(Stroke stroke, float eraserPenSize) {
        return getPenRadius(stroke, eraserPenSize, false, true);
    }

    public static float getRedrawPenRadiusDirectly(Stroke stroke, float eraserPenSize) {
        // Like getRedrawPenRadius, but it always scales by the passed size and ignores any ratio
        // stored on the stroke.
        return getPenRadius(stroke, eraserPenSize, true, true);
    }

    public static List<Stroke> getRedrawStrokeList(RectF localBound, List<Stroke> drawnStrokes,
                                                   List<Long> skipStrokeIds, StrokeIdBuilder strokeIdBuilder, float eraserPenSize) {
        // Same pipeline as filterRedrawStrokeList, except that strokes in skipStrokeIds are left
        // out and localBound is not checked for null or emptiness first.
        List<Stroke> filterStroke = getFilterStrokeList(localBound, drawnStrokes, skipStrokeIds,
                eraserPenSize, false);
        List<Stroke> needReDrawList = new ArrayList<>();

        for (Stroke stroke : filterStroke) {
            if (stroke.getTotalDistance() == 0F) {
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, localBound, eraserPenSize)) {
                    needReDrawList.add(stroke);
                }
                continue;
            }
            float radius = DoodleUtil.getRedrawPenRadius(stroke, eraserPenSize);
            RectF strokeBound = getBoundOfStroke(stroke, radius);
            boolean isInside = MathUtil.isRectInsideAnother(strokeBound, localBound);
            if (isInside) {
                needReDrawList.add(stroke);
                continue;
            }
            float penRadiusSize = DoodleUtil.getRealPenRadius(stroke, eraserPenSize);
            List<Float> redrawPointList = DoodleUtil.findIntersections(stroke, localBound, penRadiusSize);
            if (!redrawPointList.isEmpty()) {
                SplitStroke splitStroke = DoodleUtil.getSplitStroke(stroke, redrawPointList,
                        strokeIdBuilder);
                List<Stroke> removeStroke = splitStroke.getRemoveStrokeList();
                needReDrawList.addAll(removeStroke);
            }
        }
        return needReDrawList;
    }

    // 分割笔画并获取所有分割后的新线段
    public static SplitStroke getSplitStroke(Stroke curStroke, List<Float> splitPointList, StrokeIdBuilder strokeIdBuilder) {
        // splitPointList holds the entry and exit distance pairs from findIntersections. The
        // pieces built here are the stretches between an exit and the next entry, where the centre
        // line lies outside the region.
        SplitStroke splitStroke = new SplitStroke();
        splitStroke.setStrokeIdBuilder(strokeIdBuilder);
        List<Stroke> strokeElementList = new ArrayList<>();
        List<Float> distanceList = curStroke.getDistanceList();
        float totalDistance = 0;
        for (float dis : distanceList) {
            totalDistance += dis;
        }
        List<Point> points = curStroke.getPoints(true);
        // Starting at -1 and stepping by 2 reads the spans [0, p0], [p1, p2], [p3, p4] and so on,
        // with the last one running to totalDistance. Example: [10, 20] on a stroke 50 long yields
        // [0, 10] and [20, 50]; [0, 20] skips the empty first span and yields only [20, 50].
        for (int splitPointIndex = -1; splitPointIndex < splitPointList.size(); splitPointIndex += 2) {
            float startDistance;
            float endDistance;
            if (splitPointIndex == -1) {
                startDistance = 0;
            } else {
                startDistance = splitPointList.get(splitPointIndex);
            }
            if (splitPointIndex == splitPointList.size() - 1) {
                endDistance = totalDistance;
            } else {
                endDistance = splitPointList.get(splitPointIndex + 1);
            }
            if (startDistance == endDistance) {
                continue;
            }
            int startIndex = -1;
            int endIndex = -1;
            float startOffset = 0;
            float endOffset = 1;
            float offsetDistance = 0;
            // Finds the segment holding each end of the span and the fraction along it. Example:
            // lengths [5,5,5] and span [7,12] put the start in segment 1 at (7-5)/5 = 0.4 and the
            // end in segment 2 at (12-10)/5 = 0.4.
            for (int i = 0; i < distanceList.size(); i++) {
                float distance = distanceList.get(i);
                offsetDistance += distance;
                if (startIndex == -1 && offsetDistance >= startDistance) {
                    startOffset = (distance > 0) ? (startDistance - (offsetDistance - distance)) / distance : 0;
                    startIndex = i;
                }
                if (offsetDistance >= endDistance) {
                    endIndex = i;
                    // An end at totalDistance forces fraction 1, so the piece ends exactly on the
                    // stroke's final point.
                    endOffset = (endDistance != totalDistance && distance > 0) ?
                            (endDistance - (offsetDistance - distance)) / distance : 1;
                    break;
                }
            }

            List<Point> pointList = new ArrayList<>();
            // A fraction of 0 reuses a copy of the segment's start point; any other fraction asks
            // the stroke for an interpolated point between the segment's ends.
            if (startOffset == 0) {
                pointList.add(new Point(points.get(startIndex)));
            } else {
                Point point = curStroke.getIntersectPoint(startIndex, startIndex + 1, startOffset);
                pointList.add(point);
            }

            // Copies the whole points that lie strictly inside the span.
            for (int i = startIndex + 1; i <= endIndex; i++) {
                pointList.add(new Point(points.get(i)));
            }

            if (endOffset == 1) {
                // A fraction of exactly 1 takes a copy of the segment's end point and moves
                // endIndex onto it.
                pointList.add(new Point(points.get(++endIndex)));
            } else {
                Point point = curStroke.getIntersectPoint(endIndex, endIndex + 1, endOffset);
                pointList.add(point);
            }

            // Each piece is a new Stroke with a copied pen and tape point and the source's
            // rotation, scale, size ratio and texture settings. Without a builder, its id is left
            // as new Stroke() sets it.
            Stroke lastStroke = new Stroke();
            if (strokeIdBuilder != null) {
                lastStroke.setId(strokeIdBuilder.generateStrokeId());
            }
            if (curStroke.getTapePoint() != null) {
                PointF tapePointF = new PointF();
                tapePointF.set(curStroke.getTapePoint());
                lastStroke.setTapePoint(tapePointF);
            }
            lastStroke.setPen(new Pen(curStroke.getPen()));
            lastStroke.setPoints(pointList);
            lastStroke.setRotation(curStroke.getRotation());
            lastStroke.setScaleFactor(curStroke.getScaleFactor());
            lastStroke.setPenSizeRatio(curStroke.getPenSizeRatio());
            lastStroke.setHideTexture(curStroke.isHideTexture());
            lastStroke.setTextureId(curStroke.getTextureId());
            // Pieces point to the root stroke: a piece cut from a piece inherits the earlier
            // parent id rather than the id of the piece.
            if (curStroke.getParentId() != -1) {
                lastStroke.setParentId(curStroke.getParentId());
            } else {
                lastStroke.setParentId(curStroke.getId());
            }

            // Pieces with fewer than two points are dropped.
            if (lastStroke.getPoints(true).size() > 1) {
                strokeElementList.add(lastStroke);
            }
        }

        // Rejoins the two outer pieces when they meet at the stroke's first point, as in a stroke
        // that closes on itself.
        mergeAdjacentStroke(strokeElementList, curStroke.getPoints(true).get(0));
        splitStroke.setOriginStroke(curStroke);
        splitStroke.setSplitPointList(splitPointList);
        splitStroke.setStrokeElementList(strokeElementList);
        return splitStroke;
    }

    // 判断是否选中所有可擦除笔迹
    public static boolean isLassoAllStrokes(List<Stroke> drawnStrokes, List<Long> lassoStrokes) {
        // True only when every stroke that is not cleared has its id in lassoStrokes and the
        // counts match, so an extra id, such as one for a cleared stroke, makes it false. Example:
        // three live strokes listed in a list of three give true, and adding a fourth id gives
        // false. An empty drawing with an empty list gives true.
        boolean isLassoAll = true;
        int needEraseCount = 0;
        for (int index = 0; index < drawnStrokes.size(); index++) {
            Stroke stroke = drawnStrokes.get(index);
            if (!stroke.isCleared()) {
                ++needEraseCount;
                if (!lassoStrokes.contains(stroke.getId())) {
                    isLassoAll = false;
                    break;
                }
            }
        }
        if (needEraseCount != lassoStrokes.size()) {
            isLassoAll = false;
        }
        return isLassoAll;
    }

    public static boolean isPointInCircle(float x, float y, PointF centerPoint, double radius) {
        // Strict test: a point exactly on the circle counts as outside.
        double dis = Math.sqrt(Math.pow((x - centerPoint.x), 2) + Math.pow((y - centerPoint.y), 2));
        return dis < radius;
    }

    public static boolean isPointInPath(float x, float y, Path path) {
        // Builds a Region on every call and tests the truncated integer position, so this is a
        // pixel-level test.
        Region region = generateRegionByPath(path);
        return region.contains((int) x, (int) y);
    }

    private static boolean isPointNearSegment(float x, float y, float startX, float startY,
                                              float endX, float endY, float radiusSquared) {
        // 线段向量
        float dx = endX - startX;
        float dy = endY - startY;
        // 线段长度平方
        float segmentLengthSquared = dx * dx + dy * dy;
        if (segmentLengthSquared < 0.0001f) { // 避免除零
            // 线段是一个点
            float dx2 = x - startX;
            float dy2 = y - startY;
            return (dx2 * dx2 + dy2 * dy2) <= radiusSquared;
        }
        // 点到线段起点的向量
        float x0 = x - startX;
        float y0 = y - startY;
        // 投影比例 (0-1范围内表示线段上，否则是延长线上)
        float t = (x0 * dx + y0 * dy) / segmentLengthSquared;

        // 寻找最近点
        float closestX, closestY;
        // Clamping t to the segment gives the true closest point. Example: segment (0,0)-(10,0)
        // and point (15,3) give t = 1.5, so the end (10,0) is used and the squared distance is 34.
        if (t < 0) {
            // 最近点是线段起点
            closestX = startX;
            closestY = startY;
        } else if (t > 1) {
            // 最近点是线段终点
            closestX = endX;
            closestY = endY;
        } else {
            // 最近点在线段上
            closestX = startX + t * dx;
            closestY = startY + t * dy;
        }

        // 计算距离平方
        float distX = x - closestX;
        float distY = y - closestY;
        float distanceSquared = distX * distX + distY * distY;
        // 比较距离平方和半径平方
        return distanceSquared <= radiusSquared;
    }

    private static boolean isPointNearSinglePoint(float x, float y, Point point, float radius) {
        // Adds one unit of tolerance, the same extra unit isPointOnStroke adds before its segment
        // tests.
        radius += 1;
        // 计算点到另一点点距离平方
        float dx = (x - point.getX());
        float dy = (y - point.getY());
        // 比较距离和半径
        return dx * dx + dy * dy <= radius * radius;
    }


    // 关键逻辑：判断点是否在笔迹上
    public static boolean isPointOnStroke(float x, float y, Stroke stroke, float eraserPenSize) {
        // The radius comes from getRealPenRadius, so the stroke's own penSizeRatio wins over
        // eraserPenSize when set, and no √2 widening applies.
        float radius = getRealPenRadius(stroke, eraserPenSize);
        List<Point> points = stroke.getPoints(true);
        // Null or empty point lists are never hit; a single point is tested as a disc.
        if (points == null || points.size() < 2) {
            if (points != null && points.size() == 1) {
                return isPointNearSinglePoint(x, y, points.get(0), radius);
            }
            return false;
        }
        radius += 1;
        // 使用平方避免开方运算
        float radiusSquared = radius * radius;
        // 遍历所有线段
        for (int i = 0; i < points.size() - 1; i++) {
            Point p1 = points.get(i);
            Point p2 = points.get(i + 1);
            float x2 = p1.getX();
            float y2 = p1.getY();
            float x3 = p2.getX();
            float y3 = p2.getY();

            // 精确的点到线段距离计算
            if (isPointNearSegment(x, y, x2, y2, x3, y3, radiusSquared)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSrcMode(Stroke drawingStroke, List<Stroke> drawnStrokes) {
        // False for a missing stroke or pen, a null or empty history, or a drawing stroke with
        // parent id -1.
        if (drawingStroke == null || drawingStroke.getPen() == null ||
                drawnStrokes == null || drawnStrokes.isEmpty() ||
                drawingStroke.getParentId() == -1) {
            return false;
        }

        // Only pen types 1 to 5 qualify.
        if (drawingStroke.getPen().getPenType() == 1 ||
                drawingStroke.getPen().getPenType() == 2 ||
                drawingStroke.getPen().getPenType() == 4 ||
                drawingStroke.getPen().getPenType() == 3 ||
                drawingStroke.getPen().getPenType() == 5
        ) {
            int drawnStrokeSize = drawnStrokes.size();
            // Looks back from the end for the most recent drawn stroke with the same pen type and
            // returns whether it shares the drawing stroke's parent id; strokes of other types in
            // between are passed over. If no stroke of that type exists, the result is false.
            for (int index = drawnStrokeSize - 1; index >= 0; index--) {
                Stroke drawnStroke = drawnStrokes.get(index);
                if (drawnStroke == null || drawnStroke.getPen() == null) {
                    continue;
                }
                if (drawnStroke.getPen().getPenType() == drawingStroke.getPen().getPenType()) {
                    return drawnStroke.getParentId() == drawingStroke.getParentId();
                }
            }
            return false;
        }
        return false;
    }

    // 合并相邻两个线段获得一个新的线段列表
    private static void mergeAdjacentStroke(List<Stroke> strokeElementList, Point splitPoint) {
        // splitPoint is the original stroke's first point. If one piece starts there and a
        // different piece ends at the same coordinates, as when a stroke closes on its start, the
        // starting piece's points, minus its repeated first point, are appended to the end piece
        // through the lists getPoints(false) returns, and the starting piece is removed. With
        // several matches, the last ones found are used.
        Stroke startStroke = null;
        Stroke endStroke = null;
        for (int i = 0; i < strokeElementList.size(); i++) {
            Stroke stroke = strokeElementList.get(i);
            List<Point> points = stroke.getPoints(true);
            Point start = points.get(0);
            Point end = points.get(points.size() - 1);
            if (start.getX() == splitPoint.getX() && start.getY() == splitPoint.getY()) {
                startStroke = stroke;
            }
            if (end.getX() == splitPoint.getX() && end.getY() == splitPoint.getY()) {
                endStroke = stroke;
            }
        }
        if (startStroke != null && endStroke != null && startStroke != endStroke) {
            List<Point> endPoints = endStroke.getPoints(false);
            List<Point> startPoints = startStroke.getPoints(false);
            startPoints.remove(startPoints.get(0));
            endPoints.addAll(startPoints);
            strokeElementList.remove(startStroke);
        }
    }

    public static void modifyTapeStateIfNeed(List<Stroke> drawnStrokes, TapeState tapeState) {
        if (drawnStrokes == null || drawnStrokes.isEmpty()) {
            return;
        }
        // NONE leaves textures as they are. HIDE_TEXTURE hides the texture of every live pen type
        // 100 stroke, and any other state shows it.
        if (tapeState == TapeState.NONE) {
            return;
        }
        for (Stroke stroke : drawnStrokes) {
            if (stroke == null || stroke.isCleared() || stroke.getPen() == null) {
                continue;
            }
            if (stroke.getPen().getPenType() == 100) {
                stroke.setHideTexture(tapeState == TapeState.HIDE_TEXTURE);
            }
        }
    }

    public static List<MotionEvent> obtainHistoryMotionEventList(MotionEvent event) {
        List<MotionEvent> motionEventList = new ArrayList<>();
        // Builds one ACTION_MOVE event per batched history sample, with every pointer's historical
        // coordinates and that sample's time, then appends the passed event, so the list runs from
        // oldest to newest. The obtained events are new objects owned by the caller; the last
        // element is the original event, not a copy.
        for (int i = 0; i < event.getHistorySize(); i++) {
            MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[event.getPointerCount()];
            for (int index = 0; index < event.getPointerCount(); index++) {
                pointerProperties[index] = new MotionEvent.PointerProperties();
                event.getPointerProperties(index, pointerProperties[index]);
            }
            MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[event.getPointerCount()];
            for (int index = 0; index < event.getPointerCount(); index++) {
                pointerCoords[index] = new MotionEvent.PointerCoords();
                event.getHistoricalPointerCoords(index, i, pointerCoords[index]);
            }
            MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getHistoricalEventTime(i), MotionEvent.ACTION_MOVE,
                    event.getPointerCount(), pointerProperties,
                    pointerCoords,
                    event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                    event.getEdgeFlags(), event.getSource(), event.getFlags());
            motionEventList.add(ev);
        }
        motionEventList.add(event);
        return motionEventList;
    }

    public static void scaleAndOffsetStrokeIfNeed(float offsetX, float offsetY, float zoomSize, List<Stroke> strokeList) {
        // Identity parameters return at once; cleared strokes are left untouched below.
        if (zoomSize == 1F && offsetX == 0 && offsetY == 0) {
            return;
        }
        for (Stroke stroke : strokeList) {
            if (stroke.isCleared()) {
                continue;
            }
            // 缩放和偏移简化数据
            List<Point> points = stroke.getPoints(false);
            for (Point point : points) {
                // The offset is added before scaling: x 10 with offset 5 and zoom 2 becomes 30.
                point.setX((point.getX() + offsetX) * zoomSize);
                point.setY((point.getY() + offsetY) * zoomSize);
            }
            // 如果当前笔迹是胶带，需要对锚点进行缩放和偏移
            PointF tapePointF = stroke.getTapePoint();
            if (tapePointF != null) {
                tapePointF.set((tapePointF.x + offsetX) * zoomSize, (tapePointF.y + offsetY) * zoomSize);
            }
            // 缩放和偏移笔迹粗细
            float penSizeRatio = stroke.getPenSizeRatio();
            // An unset ratio (-1) stays unset, so such strokes keep scaling by whatever factor
            // callers pass to the radius helpers.
            if (penSizeRatio != -1) {
                penSizeRatio = penSizeRatio * zoomSize;
                stroke.setPenSizeRatio(penSizeRatio);
            }
        }
    }

    /**
     * 简化笔画
     * @param handWritingStrokeList 笔画点信息
     */
    public static void simplifyHandWritingStrokeList(List<HandWritingStroke> handWritingStrokeList) {
        if (handWritingStrokeList == null || handWritingStrokeList.isEmpty()) {
            return;
        }
        // The two PointF objects are reused for every distance check instead of being allocated
        // per point.
        PointF nextPointF = new PointF();
        PointF currentPointF = new PointF();
        for (HandWritingStroke handWritingStroke : handWritingStrokeList) {
            // Collects the points kept for the current stroke; the stroke's list is replaced by it
            // at the end.
            List<HandWritingPoint> size = new ArrayList<>();
            int size1 = handWritingStroke.getPointList().size();
            for (int pointIndex = 0; pointIndex < size1; pointIndex++) {
                HandWritingPoint handWritingPoint = handWritingStroke.getPointList().get(pointIndex);
                // The first and last points are always kept; a middle point is kept only if it
                // lies at least 2 units from the last kept point. Example along x: 0, 1, 2.5, 3, 4
                // keeps 0, 2.5 and 4.
                if (pointIndex != 0 && pointIndex != size1 - 1) {
                    if (size.isEmpty()) {
                        size.add(handWritingPoint);
                        continue;
                    }
                    // 中间点保留距离大于某个距离的点
                    HandWritingPoint lastHandWritingPoint = size.get(size.size() - 1);
                    nextPointF.set(lastHandWritingPoint.getX(), lastHandWritingPoint.getY());
                    currentPointF.set(handWritingPoint.getX(), handWritingPoint.getY());
                    float distance = MathUtil.getDistanceBetweenPoints(nextPointF, currentPointF);
                    if (!(distance < 2)) {
                        size.add(handWritingPoint);
                    }
                } else {
                    size.add(handWritingPoint);
                }
            }
            handWritingStroke.setPointList(size);

        }
    }

    /**
     * transform 笔画
     * @param stroke 笔画
     * @param matrix 笔画和选框所属的矩阵
     */
    public static void transformStroke(Stroke stroke, Matrix matrix) {
        // A null stroke is ignored.
        if (stroke == null) {
            return;
        }

        // Collects each point together with its lastPoint and nextPoint, when present, so all of
        // them move together in one mapPoints call.
        List<Point> points = stroke.getPoints(false);

        List<Point> transformPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            transformPoints.add(point);
            Point lastPoint = point.getLastPoint();
            if (lastPoint != null) {
                transformPoints.add(lastPoint);
            }
            Point nextPoint = point.getNextPoint();
            if (nextPoint != null) {
                transformPoints.add(nextPoint);
            }
        }

        float[] values = new float[transformPoints.size() * 2];
        float[] transformPointValues = new float[transformPoints.size() * 2];
        for (int i = 0; i < transformPoints.size(); i++) {
            Point point = transformPoints.get(i);
            values[i * 2] = point.getX();
            values[i * 2 + 1] = point.getY();
        }
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // The degree shift is the rotation the matrix applies: for a pure 30 degree rotation
        // MSCALE_X is about 0.866 and MSKEW_X is -0.5, atan2 gives -30 and the offset is 30. Scale
        // and skew also enter this value, and the cast truncates it to whole degrees.
        int offset = -(int) Math.toDegrees((float) Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));

        matrix.mapPoints(transformPointValues, 0, values, 0, transformPoints.size());
        for (int i = 0; i < transformPoints.size(); i++) {
            Point point = transformPoints.get(i);
            point.setX(transformPointValues[i * 2]);
            point.setY(transformPointValues[i * 2 + 1]);
            int degree = point.getDegree() + offset;
            // Wraps the shifted degree back toward 0..360 by one turn in either direction; a
            // result of exactly 360 is kept.
            if (degree > 360) {
                degree -= 360;
            }
            if (degree < 0) {
                degree += 360;
            }
            point.setDegree(degree);
        }

        // The tape anchor, if any, is mapped by the same matrix.
        PointF point = stroke.getTapePoint();
        if (point != null) {
            float[] np = new float[]{point.x, point.y};
            float[] result = new float[2];
            matrix.mapPoints(result, 0, np, 0, 1);
            point.set(result[0], result[1]);
        }
    }
}
