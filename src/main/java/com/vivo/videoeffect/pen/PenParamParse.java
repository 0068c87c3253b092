/*
 * Turns stylus touch points into the point arrays the render engine draws, by resampling a
 * smoothed curve, a straight line or a predicted polyline at fixed spacing, or by passing points
 * through. Every public getter fills and returns the one shared PencilParam, so a result held from
 * an earlier call changes on the next. The getters also share mPenType, the pen type of the
 * previous call, which decides whether a new pen bitmap is flagged and, in the line and prediction
 * getters, the sample spacing. For types 4 and 5, insertPoint stores each sample's random stamp
 * angle on the touch point so it can be replayed.
 */
package com.vivo.videoeffect.pen;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.vivo.videoeffect.ImageProcessRenderEngine;
import com.vivo.videoeffect.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PenParamParse {
    private static final float MAX_VELOCITY_THRESHOLD = 6000.0f;
    private static final float MIN_VELOCITY_THRESHOLD = 2000.0f;
    private static final float PRESSURE_FILTER_THRESHOLD = 0.01f;
    /**
     * Reused for every call; only the fields a getter sets change, so pPenBitmap and fRotation
     * keep values from earlier calls until overwritten.
     */
    private ImageProcessRenderEngine.PencilParam mEffectParam = new ImageProcessRenderEngine.PencilParam();
    /**
     * Starts at -1, so the first call with a non-null bitmap flags it as new unless penType is
     * also -1.
     */
    private int mPenType = -1;

    /**
     * Resamples the newest curve segment of points into outPoints at a spacing set by penType,
     * shifted by the offsets; with fewer than two points it adds nothing. Pressure and velocity
     * are interpolated from the second-last to the last point, and the last point's type, action,
     * tilt, orientation and time are copied onto every sample.
     */
    private void insertPoint(List<TouchPoint> points, List<TouchPoint> outPoints, int penType, float offsetX, float offsetY, float trimStart, float trimEnd) {
        if (points.size() < 2) {
            return;
        }
        TouchPoint lastPoint = points.get(points.size() - 1);
        TouchPoint prevPoint = points.get(points.size() - 2);
        Path curvePath = new Path();
        Path trimmedPath = new Path();
        float distance = 0.0f;
        // With three or more points the segment runs from the midpoint of the third- and
        // second-last points to the midpoint of the second-last and last, with the second-last as
        // control, so consecutive calls join end to end. Example: (0,0), (10,0), (10,10) give a
        // curve from (5,0) to (10,5) with control (10,0).
        if (points.size() > 2) {
            TouchPoint thirdLastPoint = points.get(points.size() - 3);
            TouchPoint controlPoint = points.get(points.size() - 2);
            curvePath.moveTo((thirdLastPoint.getX() + controlPoint.getX()) / 2.0f, (thirdLastPoint.getY() + controlPoint.getY()) / 2.0f);
            trimmedPath.moveTo((thirdLastPoint.getX() + controlPoint.getX()) / 2.0f, (thirdLastPoint.getY() + controlPoint.getY()) / 2.0f);
            curvePath.quadTo(controlPoint.getX(), controlPoint.getY(), (lastPoint.getX() + controlPoint.getX()) / 2.0f, (lastPoint.getY() + controlPoint.getY()) / 2.0f);
        } else {
            curvePath.moveTo(prevPoint.getX(), prevPoint.getY());
            trimmedPath.moveTo(prevPoint.getX(), prevPoint.getY());
            curvePath.quadTo(prevPoint.getX(), prevPoint.getY(), (lastPoint.getX() + prevPoint.getX()) / 2.0f, (lastPoint.getY() + prevPoint.getY()) / 2.0f);
        }
        boolean hasDegrees = lastPoint.mRandomDegrees.size() > 0;
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(curvePath, false);
        // Cuts trimStart off the front and trimEnd off the back of the curve's length and measures
        // only what remains; with both zero the untrimmed curve is used.
        if (trimStart != 0.0f || trimEnd != 0.0f) {
            pathMeasure.getSegment(trimStart, pathMeasure.getLength() - trimEnd, trimmedPath, true);
            pathMeasure.setPath(trimmedPath, false);
        }
        float length = pathMeasure.getLength();
        // A zero-length curve still yields one sample at the last point with velocity 0; its angle
        // depends on mPenType, the previous call's type, not on penType, and reuses the first
        // stored angle when there is one.
        if (length == 0.0f) {
            int degree;
            if (this.mPenType != 4 && this.mPenType != 5) {
                degree = 0;
            } else if (hasDegrees) {
                degree = lastPoint.getRandomDegree().get(0).intValue();
            } else {
                Random random = new Random();
                degree = random.nextInt(360);
                lastPoint.getRandomDegree().add(Integer.valueOf(degree));
            }
            outPoints.add(new TouchPoint(lastPoint.type, lastPoint.action, lastPoint.x - offsetX, lastPoint.y - offsetY, lastPoint.pressure, lastPoint.tilt, lastPoint.orientation, lastPoint.time, 0.0f, degree));
            return;
        }
        Path segmentPath = new Path();
        RectF rectF = new RectF();
        // Spacing between interpolated points depends on the pen type
        float step = (penType == 4 || penType == 5) ? 4.0f : penType == 3 ? 2.0f : 1.0f;
        int degreeIndex = 0;
        // Samples start at distance 0 and advance by step while below length, so a 10-unit curve
        // with step 4 gives samples at 0, 4 and 8.
        while (distance < length) {
            segmentPath.reset();
            pathMeasure.getSegment(distance, distance + step, segmentPath, true);
            // Each sample sits at the center of the bounding box of the piece from distance to
            // distance + step, not at the point at distance itself.
            segmentPath.computeBounds(rectF, false);
            float centerX = (rectF.left + rectF.right) / 2.0f;
            float centerY = (rectF.top + rectF.bottom) / 2.0f;
            // Linear interpolation by the fraction travelled; example: prev pressure 0.2, last
            // 0.6, distance 4 of length 10 gives 0.2 + 0.4 × 0.4 = 0.36. The fraction stays below
            // 1, so the last point's value is never reached.
            float pressure = prevPoint.pressure + ((lastPoint.pressure - prevPoint.pressure) * (distance / length));
            float velocity = prevPoint.velocity + ((lastPoint.velocity - prevPoint.velocity) * (distance / length));
            int degree = 0;
            if (penType == 4 || penType == 5) {
                // Stored angles before the last entry are replayed in sample order; once
                // degreeIndex reaches the last stored entry, a fresh angle is appended and used,
                // and every later sample does the same because the list grows with the index.
                // Example: stored [a, b, c] gives a, b, then new d and e, leaving [a, b, c, d, e].
                if (hasDegrees) {
                    if ((lastPoint.getRandomDegree().size() - 1) == degreeIndex) {
                        Random random = new Random();
                        degree = random.nextInt(360);
                        lastPoint.getRandomDegree().add(Integer.valueOf(degree));
                    } else {
                        degree = lastPoint.getRandomDegree().get(degreeIndex).intValue();
                    }
                    degreeIndex++;
                } else {
                    // With no stored angles each sample draws a new one and records it on
                    // lastPoint, so the next call for the same point takes the replay branch.
                    Random random = new Random();
                    degree = random.nextInt(360);
                    lastPoint.mRandomDegrees.add(Integer.valueOf(degree));
                }
            }
            outPoints.add(new TouchPoint(lastPoint.type, lastPoint.action, centerX - offsetX, centerY - offsetY, pressure, lastPoint.tilt, lastPoint.orientation, lastPoint.time, velocity, degree));
            distance += step;
        }
    }

    /**
     * Resamples the straight line from startPoint to endPoint, shifted by the offsets, into the
     * shared param. Spacing follows mPenType from the previous call, and each sample takes a fresh
     * random angle that is not stored on endPoint.
     */
    public final ImageProcessRenderEngine.PencilParam getLinePencilParam(TouchPoint startPoint, TouchPoint endPoint, int penType, Bitmap penBitmap, float penWidth, int color, int alpha, float offsetX, float offsetY) {
        ArrayList points = new ArrayList();
        Path path = new Path();
        path.moveTo(startPoint.getX(), startPoint.getY());
        path.lineTo(endPoint.getX(), endPoint.getY());
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        boolean hasDegrees = endPoint.mRandomDegrees.size() > 0;
        float length = pathMeasure.getLength();
        // A zero-length line gives a single sample at endPoint, reusing or storing its first angle
        // as insertPoint does.
        if (length == 0.0f) {
            int degree;
            if (this.mPenType != 4 && this.mPenType != 5) {
                degree = 0;
            } else if (hasDegrees) {
                degree = endPoint.getRandomDegree().get(0).intValue();
            } else {
                degree = new Random().nextInt(360);
                endPoint.getRandomDegree().add(Integer.valueOf(degree));
            }
            points.add(new InsertPoint(endPoint.type, endPoint.action, endPoint.x - offsetX, endPoint.y - offsetY, endPoint.pressure, endPoint.tilt, endPoint.orientation, endPoint.time, endPoint.pressure, degree));
        } else {
            Path segmentPath = new Path();
            RectF rectF = new RectF();
            // Scratch point reused for every sample; its tilt, orientation and time are never set,
            // so every sample carries 0 for them.
            TouchPoint samplePoint = new TouchPoint();
            float distance = 0.0f;
            float step = this.mPenType == 4 ? 4 : this.mPenType == 5 ? 4 : this.mPenType == 3 ? 2 : 1;
            while (distance < length) {
                segmentPath.reset();
                pathMeasure.getSegment(distance, distance + step, segmentPath, true);
                segmentPath.computeBounds(rectF, false);
                float centerX = (rectF.left + rectF.right) / 2.0f;
                float centerY = (rectF.top + rectF.bottom) / 2.0f;
                float pressure = startPoint.pressure + ((endPoint.pressure - startPoint.pressure) * (distance / length));
                float velocity = startPoint.velocity + ((endPoint.velocity - startPoint.velocity) * (distance / length));
                samplePoint.setType(endPoint.getType());
                samplePoint.setX(centerX);
                samplePoint.setY(centerY);
                samplePoint.setPressure(pressure);
                samplePoint.velocity = velocity;
                int degree = (this.mPenType == 4 || this.mPenType == 5) ? new Random().nextInt(360) : 0;
                points.add(new InsertPoint(samplePoint.type, endPoint.action, centerX - offsetX, centerY - offsetY, samplePoint.pressure, samplePoint.tilt, samplePoint.orientation, samplePoint.time, samplePoint.velocity, degree));
                distance += step;
            }
        }
        // A new bitmap is flagged only when one is given and the pen type differs from the
        // previous call; otherwise bIsNewBitmap is 0 and pPenBitmap keeps its old value. Example:
        // starting from -1, calls with types 4, 4, 5 and a bitmap each time set 1, 0, 1.
        if (penBitmap == null || this.mPenType == penType) {
            this.mEffectParam.bIsNewBitmap = 0;
        } else {
            this.mEffectParam.bIsNewBitmap = 1;
            this.mEffectParam.pPenBitmap = penBitmap;
        }
        // Updated only after sampling, so the spacing above used the previous call's type.
        this.mPenType = penType;
        this.mEffectParam.mTouchPointList = (TouchPoint[]) points.toArray(new TouchPoint[points.size()]);
        this.mEffectParam.fPenWidth = penWidth;
        this.mEffectParam.nPenColor = Utils.intToColor(color, alpha);
        this.mEffectParam.nPenType = penType;
        return this.mEffectParam;
    }

    /**
     * Hands the two endpoints to the engine as references and shifts them in place by the offsets,
     * so passing the same objects again subtracts the offset twice. An existing two-point array is
     * reused.
     */
    public final ImageProcessRenderEngine.PencilParam getLinePencilParam2(TouchPoint startPoint, TouchPoint endPoint, int penType, Bitmap penBitmap, float penWidth, int color, int alpha, float offsetX, float offsetY, boolean isNewStroke) {
        if (this.mEffectParam.mTouchPointList == null || this.mEffectParam.mTouchPointList.length != 2) {
            this.mEffectParam.mTouchPointList = new TouchPoint[2];
        }
        this.mEffectParam.mTouchPointList[0] = startPoint;
        this.mEffectParam.mTouchPointList[1] = endPoint;
        startPoint.x -= offsetX;
        startPoint.y -= offsetY;
        endPoint.x -= offsetX;
        endPoint.y -= offsetY;
        // Only a new stroke updates width, color, pen type and mPenType; continuing points keep
        // the previous stroke's settings and never flag a new bitmap.
        if (isNewStroke) {
            if (penBitmap == null || this.mPenType == penType) {
                this.mEffectParam.bIsNewBitmap = 0;
            } else {
                this.mEffectParam.bIsNewBitmap = 1;
                this.mEffectParam.pPenBitmap = penBitmap;
            }
            this.mPenType = penType;
            this.mEffectParam.fPenWidth = penWidth;
            this.mEffectParam.nPenColor = Utils.intToColor(color, alpha);
            this.mEffectParam.nPenType = penType;
            this.mEffectParam.bIsNewStroke = 1;
        } else {
            this.mEffectParam.bIsNewStroke = 0;
            this.mEffectParam.bIsNewBitmap = 0;
        }
        return this.mEffectParam;
    }

    /**
     * Resamples the newest segment of the list through insertPoint and stores the samples with the
     * pen settings in the shared param. A null list returns the shared param untouched; fewer than
     * two points yield an empty point array.
     */
    public final ImageProcessRenderEngine.PencilParam getPencilParam(List<TouchPoint> list, int penType, Bitmap penBitmap, float penWidth, int color, int alpha, float offsetX, float offsetY, float trimStart, float trimEnd) {
        if (list == null) {
            return this.mEffectParam;
        }
        ArrayList points = new ArrayList();
        insertPoint(list, points, penType, offsetX, offsetY, trimStart, trimEnd);
        if (penBitmap == null || this.mPenType == penType) {
            this.mEffectParam.bIsNewBitmap = 0;
        } else {
            this.mEffectParam.bIsNewBitmap = 1;
            this.mEffectParam.pPenBitmap = penBitmap;
        }
        this.mPenType = penType;
        this.mEffectParam.mTouchPointList = (TouchPoint[]) points.toArray(new TouchPoint[points.size()]);
        this.mEffectParam.fPenWidth = penWidth;
        this.mEffectParam.nPenColor = Utils.intToColor(color, alpha);
        this.mEffectParam.nPenType = penType;
        return this.mEffectParam;
    }

    /**
     * Resamples the polyline start, middle and, if given, end, without offsets, giving every
     * sample startPoint's pressure, velocity and action. Returns null for a zero-length path
     * without touching shared state; otherwise spacing follows mPenType and each sample takes a
     * fresh random angle.
     */
    public final ImageProcessRenderEngine.PencilParam getPredictPencilParam(TouchPoint startPoint, TouchPoint middlePoint, TouchPoint endPoint, int penType, Bitmap penBitmap, float penWidth, int color, int alpha) {
        Path path = new Path();
        path.moveTo(startPoint.getX(), startPoint.getY());
        path.lineTo(middlePoint.getX(), middlePoint.getY());
        if (endPoint != null) {
            path.lineTo(endPoint.getX(), endPoint.getY());
        }
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        if (length == 0.0f) {
            return null;
        }
        Path segmentPath = new Path();
        RectF rectF = new RectF();
        // Only type, position, pressure and velocity are set here, so tilt, orientation and time
        // are 0 in every sample.
        TouchPoint samplePoint = new TouchPoint();
        float distance = 0.0f;
        float step = 1.0f;
        if (this.mPenType == 4 || this.mPenType == 5) {
            step = 4.0f;
        } else if (this.mPenType == 3) {
            step = 2.0f;
        }
        ArrayList points = new ArrayList();
        while (distance < length) {
            segmentPath.reset();
            pathMeasure.getSegment(distance, distance + step, segmentPath, true);
            segmentPath.computeBounds(rectF, false);
            float centerX = (rectF.left + rectF.right) / 2.0f;
            float centerY = (rectF.top + rectF.bottom) / 2.0f;
            samplePoint.setType(startPoint.getType());
            samplePoint.setX(centerX);
            samplePoint.setY(centerY);
            samplePoint.setPressure(startPoint.getPressure());
            samplePoint.velocity = startPoint.velocity;
            int degree = (this.mPenType == 4 || this.mPenType == 5) ? new Random().nextInt(360) : 0;
            points.add(new TouchPoint(samplePoint.type, startPoint.action, centerX, centerY, samplePoint.pressure, samplePoint.tilt, samplePoint.orientation, samplePoint.time, samplePoint.velocity, degree));
            distance += step;
        }
        if (penBitmap == null || this.mPenType == penType) {
            this.mEffectParam.bIsNewBitmap = 0;
        } else {
            this.mEffectParam.bIsNewBitmap = 1;
            this.mEffectParam.pPenBitmap = penBitmap;
        }
        this.mPenType = penType;
        this.mEffectParam.mTouchPointList = (TouchPoint[]) points.toArray(new TouchPoint[points.size()]);
        this.mEffectParam.fPenWidth = penWidth;
        this.mEffectParam.nPenColor = Utils.intToColor(color, alpha);
        this.mEffectParam.nPenType = penType;
        return this.mEffectParam;
    }

    /**
     * Stores the caller's points unresampled, shifting each in place by the offsets, so
     * resubmitting the same list subtracts them again. Null entries leave null slots, list must
     * not be null, and this is the only getter that sets fRotation.
     */
    public final ImageProcessRenderEngine.PencilParam getStrokeParam(List<TouchPoint> list, int penType, Bitmap penBitmap, float penWidth, int color, int alpha, float offsetX, float offsetY, float rotation) {
        this.mEffectParam.mTouchPointList = new TouchPoint[list.size()];
        for (int index = 0; index < list.size(); index++) {
            TouchPoint touchPoint = list.get(index);
            if (touchPoint != null) {
                this.mEffectParam.mTouchPointList[index] = touchPoint;
                touchPoint.x -= offsetX;
                touchPoint.y -= offsetY;
            }
        }
        if (penBitmap == null || this.mPenType == penType) {
            this.mEffectParam.bIsNewBitmap = 0;
        } else {
            this.mEffectParam.bIsNewBitmap = 1;
            this.mEffectParam.pPenBitmap = penBitmap;
        }
        this.mPenType = penType;
        this.mEffectParam.fPenWidth = penWidth;
        this.mEffectParam.nPenColor = Utils.intToColor(color, alpha);
        this.mEffectParam.nPenType = penType;
        this.mEffectParam.fRotation = rotation;
        return this.mEffectParam;
    }
}
