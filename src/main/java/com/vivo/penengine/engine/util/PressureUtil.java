/*
 * Turns raw stylus pressure into a drawing pressure of at most 1 for down, move and up events, and
 * reshapes the pressures at the start and end of a stroke. Each public method first copies its
 * considerPressureFactor argument into the shared static flag. It then runs the value through a
 * log curve (filterPressure), a step limit against the last pressure (filterPressureWithHistory)
 * and a floor and cap (filterPressureWithFactor), in that order. The stroke methods rewrite Point
 * pressures in place as linear ramps along the path length.
 */
package com.vivo.penengine.engine.util;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;

import java.util.List;

public class PressureUtil {

    /**
     * Static and shared by every caller: any public method given a value other than -1 overwrites
     * it, so the last such call decides whether the floor applies to later calls.
     */
    private static boolean mConsiderPressureFactor = false;
    /**
     * The floor used while the flag is on is 1 minus this value; the default 1.0 gives a floor of
     * 0, so no non-negative pressure is ever raised.
     */
    private static float PRESSURE_SENSITIVE_FACTOR = 1.0f;
    private static final float PRESSURE_FILTER_THRESHOLD = 0.01f;

    /**
     * Passes -1 so the flag set by the calling public method stays as it is.
     */
    private static float filterPressureWithFactor(float pressure){
        return filterPressureWithFactor(pressure,-1);
    }

    /**
     * Raises pressure to the floor 1 - factor only while the flag is on, then caps it at 1.
     * Example: with factor 0.8 the floor is 0.2, so 0.1 becomes 0.2 and 1.3 becomes 1.
     */
    public static float filterPressureWithFactor(float pressure,int considerPressureFactor){
        float result;
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        if (mConsiderPressureFactor && pressure < (1-PRESSURE_SENSITIVE_FACTOR)){
            result = 1-PRESSURE_SENSITIVE_FACTOR;
        }else {
            result = pressure;
        }
        if (result>1){
            result = 1f;
        }
        return result;
    }

    /**
     * Log curve that lifts light presses: 0 stays 0, and 0.2 gives log(1.34) ≈ 0.293, which
     * becomes ≈ 0.527 after the 1.8 gain or ≈ 0.351 after the 1.2 gain on the isProjectDPD2106
     * branch; 0.5 gives ≈ 1.107 and is capped to 1.
     */
    private static float filterPressure(float pressure){
        float result;
        // 滤波系数
        if (SystemPropertiesUtils.isProjectDPD2106()) {
            result = (float) Math.log(1 + (pressure * 1.7));
            result = result * 1.2f;
            if (result > 1) {
                result = 1f;
            }
        } else {
            result = (float) Math.log(1 + (pressure * 1.7));
            result = result * 1.8f;
            if (result > 1) {
                result = 1f;
            }
        }
        return result;
    }

    private static float filterPressureWithHistory(float pressure,float lastInputPressure,boolean isUp){
        float result = pressure;
        // Limits each step to 25% of the last pressure: last 0.4 and new 0.7 give 0.5. When the
        // last pressure is 0, any different value is clamped to 0.
        if (Math.abs(result - lastInputPressure) > 0.25f * lastInputPressure) {
            if (result > lastInputPressure) {
                result = lastInputPressure + 0.25f * lastInputPressure;
            } else {
                result = lastInputPressure - 0.25f * lastInputPressure;
            }
        }
        if (SystemPropertiesUtils.isProjectDPD2106()) {
            // On this branch small steps are pushed out to exactly 10%: last 0.4 and new 0.42 give
            // 0.44, while a value equal to the last one takes the else side and drops to 0.36.
            if (Math.abs(result - lastInputPressure) < 0.1f * lastInputPressure) {
                if (result > lastInputPressure) {
                    result = lastInputPressure + 0.1f * lastInputPressure;
                } else {
                    result = lastInputPressure - 0.1f * lastInputPressure;
                }
            }
            result = filterPressureWithFactor(result);
            // A result below 0.01 is replaced by the last pressure rather than being kept.
            if (result < PRESSURE_FILTER_THRESHOLD){
                result = lastInputPressure;
            }else if (result > 1){
                result = 1f;
            }
        }else {
            result = filterPressureWithFactor(result);
            // On lift the pressure is scaled by 0.65 so the stroke thins as it ends; during a move
            // it is held at 0.3 or more.
            if (isUp) {
                result *= 0.65f;
            } else {
                if (result < 0.3f) {
                    result = 0.3f;
                }
            }
            result = Math.min(result, 1f);
        }
        return result;
    }

    // down事件
    public static float processDownPressure(float pressure,int considerPressureFactor) {
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        return filterPressureWithFactor(filterPressure(pressure));
    }

    // move事件
    public static float processMovePressure(float pressure,float lastPressure,int considerPressureFactor) {
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        return filterPressureWithFactor(filterPressureWithHistory(filterPressure(pressure),lastPressure,false));
    }

    // up事件
    public static float processUpPressure(float pressure,float lastPressure,int considerPressureFactor) {
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        return filterPressureWithFactor(filterPressureWithHistory(filterPressure(pressure),lastPressure,true));
    }

    /**
     * Needs at least one point, since get(0) fails on an empty list. The first point is set to
     * 0.85 times the lowest pressure in the list, and each later point is ramped linearly by
     * cumulative distance from that lowest pressure up to the last point's pressure. Example:
     * pressures 0.5, 0.3 and 0.6 with gaps of 10 and 10 become 0.255, 0.45 and 0.6.
     */
    public static void processStartSegmentOfStroke(List<Point> pointList,int considerPressureFactor) {
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        float minPressure = pointList.get(0).getPressure();
        float totalLength = 0;
        for (int i = 1; i < pointList.size(); i++) {
            Point p1 = pointList.get(i - 1);
            Point p2 = pointList.get(i);
            if (minPressure > p2.getPressure()) {
                minPressure = p2.getPressure();
            }
            totalLength += MathUtil.getDistanceBetweenPoints(p1, p2);
        }
        float[] kv = new float[]{0.85f};
        float startPressure = kv[0] * minPressure;
        startPressure = filterPressureWithFactor(startPressure);
        pointList.get(0).setPressure(startPressure);
        // Read after the first point was changed, so for a one-point list this is the new value;
        // in that case the loop below never runs.
        float endPressure = pointList.get(pointList.size() - 1).getPressure();

        float curLength = 0;
        for (int i = 1; i < pointList.size(); i++) {
            Point p1 = pointList.get(i - 1);
            Point p2 = pointList.get(i);
            curLength += MathUtil.getDistanceBetweenPoints(p1, p2);
            if (totalLength > 0) {
                float pressure = (endPressure - minPressure) * (curLength) / totalLength + minPressure;
                p2.setPressure(filterPressureWithFactor(pressure));
            } else {
                p2.setPressure(filterPressureWithFactor(minPressure));
            }
        }
    }

    public static void processEndSegmentOfStroke(List<Point> pointList,int considerPressureFactor) {
        setIfNeedConsiderPressureFactor(considerPressureFactor);
        // Strokes under 20 points are left unchanged.
        if (pointList.size() < 20) {
            return;
        }
        List<Point> target;
        // A view of the last four points, so setPressure on it changes the same Point objects the
        // caller holds.
        target = pointList.subList(pointList.size() - 4, pointList.size());

        float minPressure = target.get(0).getPressure();
        float totalLength = 0;
        for (int i = 1; i < target.size(); i++) {
            Point p1 = target.get(i - 1);
            Point p2 = target.get(i);
            if (minPressure > p2.getPressure()) {
                minPressure = p2.getPressure();
            }
            totalLength += MathUtil.getDistanceBetweenPoints(p1, p2);
        }
        float[] kv = new float[]{0.6f};
        float endPressure = kv[0] * minPressure;
        endPressure = filterPressureWithFactor(endPressure);
        target.get(target.size() - 1).setPressure(endPressure);
        // Read before the backward loop rewrites it, so the ramp ends at the window's first
        // pressure as it was.
        float startPressure = target.get(0).getPressure();

        float curLength = 0;
        // Walks backward from the tapered last point. Example: window pressures 0.5, 0.4, 0.6 and
        // 0.5 with gaps of 1 give a last value of 0.24, then about 0.327, 0.413 and 0.5 going
        // back.
        for (int i = target.size() - 2; i >= 0; i--) {
            Point p1 = target.get(i + 1);
            Point p2 = target.get(i);
            curLength += MathUtil.getDistanceBetweenPoints(p1, p2);
            if (totalLength > 0) {
                float pressure = endPressure + (startPressure - endPressure) * (curLength) / totalLength;
                p2.setPressure(filterPressureWithFactor(pressure));
            } else {
                p2.setPressure(filterPressureWithFactor(endPressure));
            }
        }
    }

    /**
     * -1 leaves the flag unchanged, 2 turns it on, and any other value turns it off.
     */
    private static void setIfNeedConsiderPressureFactor(int considerPressureFactor){
        if (considerPressureFactor == -1){
            return;
        }
        if (considerPressureFactor == 2){
            mConsiderPressureFactor = true;
        }else {
            mConsiderPressureFactor = false;
        }
    }

    /**
     * Values outside 0 to 1 are ignored. A factor of 0 makes the floor 1, so while the flag is on
     * every pressure becomes 1.
     */
    public static void setPressureSensitiveFactor(float factor){
        if (factor < 0 || factor > 1){
            return;
        }
        PRESSURE_SENSITIVE_FACTOR = factor;
    }
}
