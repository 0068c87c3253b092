/*
 * Static converters between the stroke engine's Point and Stroke types and the render, algorithm,
 * track-predictor and handwriting point types. Most converters return null on null or empty input,
 * but convert2PredictHwPoint and convertPointFsToPoints return empty lists. Some converters fill
 * fields the source lacks: a random degree, a tilt taken from pressure or an offset argument, or a
 * velocity computed by getVelocity. convertToAlgoShapeData can also build an android.graphics.Path
 * from the converted points.
 */
package com.vivo.penengine.engine.util;

import android.graphics.Path;
import android.graphics.PointF;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penalgoengine.entity.HandWritingPoint;
import com.vivo.penalgoengine.entity.HandWritingStroke;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penrender.pen.TouchPoint;
import com.vivo.trackpredictor.utils.HwPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description: 数据转换类
 */
public class ConvertUtil {
    public static List<TouchPoint> convertToTouchPoint(List<Point> points) {
        // Applies zero offset and the scale factor 1f through the overloads below.
        return convertToTouchPoint(points, 0, 0);
    }

    public static List<TouchPoint> convertToTouchPoint(Stroke stroke, float offsetX, float offsetY) {
        return convertToTouchPoint(stroke, offsetX, offsetY, 1f);
    }

    public static List<TouchPoint> convertToTouchPoint(List<Point> points, float offsetX, float offsetY) {
        return convertToTouchPoint(points, offsetX, offsetY, 1f);
    }

    public static List<TouchPoint> convertToTouchPoint(Stroke stroke, float offsetX, float offsetY, float value) {
        // Converts the points returned by stroke.getPoints(true).
        return convertToTouchPoint(stroke.getPoints(true), offsetX, offsetY, value);
    }

    public static List<TouchPoint> convertToTouchPoint(List<Point> points, float offsetX, float offsetY, float value) {
        // Null or empty input yields null rather than an empty list.
        if(points == null || points.isEmpty()) return null;
        List<TouchPoint> touchPoints = new ArrayList<>();
        Iterator<Point> pointIterator = points.iterator();
        while (pointIterator.hasNext()) {
            Point enginePoint = pointIterator.next();
            // A null source point becomes a null element, so the output keeps the input's length
            // and order.
            touchPoints.add(convertToTouchPoint(enginePoint, offsetX, offsetY, value));
        }
        return touchPoints;
    }

    private static TouchPoint convertToTouchPoint(Point enginePoint, float offsetX, float offsetY, float value) {
        if (enginePoint == null) return null;
        TouchPoint touchPoint = new TouchPoint();
        touchPoint.action = enginePoint.getAction();
        touchPoint.type = enginePoint.getType();
        // The offset is added before scaling: for offset (10, 5) and value 2, point (3, 4) becomes
        // (26, 18).
        touchPoint.x = (enginePoint.getX() + offsetX) * value;
        touchPoint.y = (enginePoint.getY() + offsetY) * value;
        touchPoint.orientation = enginePoint.getOrientation();
        touchPoint.pressure = enginePoint.getPressure();
        touchPoint.velocity = enginePoint.getVelocity();
        touchPoint.tilt = enginePoint.getTilt();
        touchPoint.time = enginePoint.getTime();
        touchPoint.degree = enginePoint.getDegree();
        Point lastPoint = enginePoint.getLastPoint();
        // The neighbour links are filled by converting those neighbours again with the same offset
        // and scale, so they are new objects, separate from the entries of the returned list.
        if (lastPoint != null) touchPoint.lastPoint = convertToTouchPoint(lastPoint, offsetX, offsetY, value);
        Point nextPoint = enginePoint.getNextPoint();
        if (nextPoint != null) touchPoint.nextPoint = convertToTouchPoint(nextPoint, offsetX, offsetY, value);
        return touchPoint;
    }

    public static List<HwPoint> convert2PredictHwPoint(List<Point> points) {
        // Null or empty input returns an empty list. Only x, y, action, time and pressure are
        // copied.
        List<HwPoint> tempPoints = new ArrayList<>();
        if (points == null || points.isEmpty()) return tempPoints;
        Iterator<Point> pointIterator = points.iterator();
        while (pointIterator.hasNext()) {
            Point nextPoint = pointIterator.next();
            HwPoint hwPoint = new HwPoint();
            hwPoint.setPointY(nextPoint.getY());
            hwPoint.setPointX(nextPoint.getX());
            hwPoint.setActionCode(nextPoint.getAction());
            // The time is narrowed with an int cast.
            hwPoint.setPointTime((int) (nextPoint.getTime()));
            hwPoint.setPressure(nextPoint.getPressure());
            tempPoints.add(hwPoint);
        }
        return tempPoints;
    }

    public static List<Point> convertPointFsToPoints(List<PointF> pointFs) {
        // Null input gives an empty list. The int casts truncate toward zero, so 3.7 becomes 3 and
        // -1.2 becomes -1.
        if (pointFs ==null) return Collections.emptyList();
        return pointFs.stream()
                .map(pointF -> new Point((int) pointF.x, (int) pointF.y))
                .collect(Collectors.toList());
    }

    public static ShapeData convertToAlgoShapeData(com.vivo.penalgoengine.entity.ShapeData shapeData, boolean needToPath, float pathOffsetX) {
        // Returns null when the shape or its point list is missing or empty, so the path code
        // below always has a first point.
        if (shapeData == null || shapeData.getTouchPoints() == null || shapeData.getTouchPoints().isEmpty()) return null;
        List<com.vivo.penalgoengine.entity.TouchPoint> touchPoints = shapeData.getTouchPoints();
        // One velocity is computed for the whole point list and stored on every converted point.
        float velocity = getVelocity(touchPoints);
        List<Point> originPoints = new ArrayList<>();
        for (int i = 0; i < touchPoints.size(); i++) {
            Point p = new Point();
            p.setAction(touchPoints.get(i).getAction());
            p.setType(touchPoints.get(i).getType());
            p.setX(touchPoints.get(i).getX());
            p.setY(touchPoints.get(i).getY());
            p.setTime(touchPoints.get(i).getTime());
            p.setPressure(touchPoints.get(i).getPressure());
            p.setVelocity(velocity);
            // pathOffsetX is stored in each point's tilt field, and each point gets its own value
            // from MathUtil.getRandomDegree.
            p.setTilt(pathOffsetX);
            p.setDegree(MathUtil.getRandomDegree());
            originPoints.add(p);
        }
        ShapeData algoShapeData = new ShapeData();
        algoShapeData.setType(shapeData.getType());
        algoShapeData.setOriginPoints(originPoints);
        if (needToPath) {
            Path path = new Path();
            // The path is a polyline that starts at the first point and joins every later point in
            // order with straight segments.
            path.moveTo(originPoints.get(0).getX(), originPoints.get(0).getY());
            for (int i = 1; i < originPoints.size(); i++) {
                path.lineTo(originPoints.get(i).getX(), originPoints.get(i).getY());
            }
            algoShapeData.setPath(path);
        }
        return algoShapeData;
    }


    public static List<com.vivo.penalgoengine.entity.TouchPoint> convertToAlgoTouchPoint(List<Point> points) {
        // The reverse of convertToEnginePoint: only action, type, x, y, pressure and time are
        // copied. Null or empty input returns null.
        if (points == null || points.isEmpty()) return null;
        List<com.vivo.penalgoengine.entity.TouchPoint> touchPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            com.vivo.penalgoengine.entity.TouchPoint touchPoint = new com.vivo.penalgoengine.entity.TouchPoint();
            touchPoint.setAction(points.get(i).getAction());
            touchPoint.setType(points.get(i).getType());
            touchPoint.setX(points.get(i).getX());
            touchPoint.setY(points.get(i).getY());
            touchPoint.setPressure(points.get(i).getPressure());
            touchPoint.setTime(points.get(i).getTime());
            touchPoints.add(touchPoint);
        }
        return touchPoints;
    }

    public static List<Point> convertToEnginePoint(List<com.vivo.penalgoengine.entity.TouchPoint> points) {
        if (points == null || points.isEmpty()) return null;
        List<Point> touchPoints = new ArrayList<>();
        for (com.vivo.penalgoengine.entity.TouchPoint temp : points) {
            // Null entries are skipped, so the result can be shorter than the input, or empty if
            // every entry is null.
            if (temp == null) continue;
            float pressure = temp.getPressure();
            // Tilt is derived as pressure times 60, so pressure 0.5 gives tilt 30.
            float tilt = pressure * 60;
            Point touchPoint = new Point();
            touchPoint.setAction(temp.getAction());
            touchPoint.setType(temp.getType());
            touchPoint.setX(temp.getX());
            touchPoint.setY(temp.getY());
            touchPoint.setPressure(pressure);
            touchPoint.setTilt(tilt);
            touchPoint.setTime(temp.getTime());
            touchPoint.setDegree(MathUtil.getRandomDegree());
            touchPoints.add(touchPoint);
        }
        return touchPoints;
    }

    public static List<HandWritingStroke> convertToHandWritingStrokeList(List<Stroke> strokes, float penScale) {
        // Null or empty input returns null. Otherwise there is one output stroke per input stroke,
        // keeping only the x and y of each point.
        if (strokes == null || strokes.isEmpty()) return null;
        List<HandWritingStroke> result = new ArrayList<>();
        for (Stroke stroke : strokes) {
            List<HandWritingPoint> handWritingPoints = new ArrayList<>();
            List<Point> points = stroke.getPoints(true);
            for (Point point : points) {
                handWritingPoints.add(new HandWritingPoint(point.getX(), point.getY()));
            }
            // The radius comes from DoodleUtil.getRedrawPenRadius with the given penScale,
            // together with the stroke's id.
            float penRadius = DoodleUtil.getRedrawPenRadius(stroke, penScale);
            HandWritingStroke handWritingStroke = new HandWritingStroke(stroke.getId(), penRadius, handWritingPoints);
            result.add(handWritingStroke);
        }
        return result;
    }

    public static int convertToWritingVibrateWaveform(int nativeEffect) {
        // Only inputs 1, 2, 4, 6 and 7 are mapped: 4 gives 0, 6 and 7 give 1, 1 keeps the default
        // 2, and 2 gives 3. Any other input returns -1.
        if (nativeEffect != 1 && nativeEffect != 2 && nativeEffect != 4 && nativeEffect != 6 && nativeEffect != 7) {
            return -1;
        } else {
            int style = 2;
            if (nativeEffect == 4) {
                style = 0;
            } else if (nativeEffect == 6 || nativeEffect == 7) {
                style = 1;
            } else if (nativeEffect != 1) {
                style = 3;
            }
            return style;
        }
    }

    // average speed over the points, clamped to [2000, 6000]
    private static float getVelocity(List<com.vivo.penalgoengine.entity.TouchPoint> inkTouchPoints) {
        // Fewer than three points returns the floor value 2000. For example, three points with a
        // total path length of 300 over a time span of 100 give times 0.1 and velocity 3000, which
        // is inside the clamp range.
        if (inkTouchPoints == null || inkTouchPoints.size() <= 2) return 2000f;
        float times = (inkTouchPoints.get(inkTouchPoints.size() - 1).getTime() - inkTouchPoints.get(0).getTime()) / 1000.f;
        // A zero or negative time span, from equal or reversed timestamps, also falls back to 2000
        // instead of dividing.
        if (times <= 0f) return 2000f;
        float length = 0;
        for (int i = 1; i < inkTouchPoints.size(); i++) {
            com.vivo.penalgoengine.entity.TouchPoint inkTouchPoint1 = inkTouchPoints.get(i - 1);
            com.vivo.penalgoengine.entity.TouchPoint inkTouchPoint2 = inkTouchPoints.get(i);
            // Sums the Euclidean distances between consecutive points in list order.
            length += (float) Math.sqrt(Math.pow(inkTouchPoint1.getY() - inkTouchPoint2.getY(), 2) + Math.pow(inkTouchPoint1.getX() - inkTouchPoint2.getX(), 2));
        }
        float velocity = length / times;
        if (velocity < 2000f) velocity = 2000f;
        if (velocity > 6000f) velocity = 6000f;
        return velocity;
    }
}
