/*
 * Accumulates per-tool use spans in static arrays indexed by the private tool constants, all
 * guarded by the class lock. Each public start and end method forwards to start or end with its
 * tool index. A start must come before its end, because end reads and then clears the stored
 * start. The picker duration keeps its own start and total beside the tool arrays, and resetParams
 * clears the totals without touching any running span.
 */
package com.vivo.penengine.toolpicker.vcode;

/**
 * Use times of the drawing tools for the use-time report (VCodeUtils.stylusUseTimeVCodeEvent).
 * A tool's time runs from its start (touch down) to its end (touch up); the span is added to the
 * stylus total or to the hand (finger) total. A cancelled touch drops the running span. The picker
 * duration runs from the picker being shown to it being hidden. resetParams clears all totals once
 * they are reported.
 */
public class StylusUseTimeConfig {
    /**
     * These indices are internal only and differ from ConvertUtil's tool numbering (ballpoint is 0
     * here, 6 there), so callers use the named methods rather than numbers.
     */
    private static final int BALL_POINT = 0;
    private static final int FOUNTAIN = 1;
    private static final int PENCIL = 2;
    private static final int WATERCOLOR = 3;
    private static final int MARK = 4;
    private static final int ERASER = 5;
    private static final int LASSO = 6;
    private static final int TOOL_COUNT = 7;

    /**
     * A stored 0 means no running span, so a start time of 0 is indistinguishable from none and
     * end ignores it.
     */
    private static final long[] sStartTime = new long[TOOL_COUNT];
    private static final long[] sStylusTotal = new long[TOOL_COUNT];
    private static final long[] sHandTotal = new long[TOOL_COUNT];
    private static long sPenDurStartTime;
    private static long sDurTotal;

    /**
     * A second start without an end overwrites the first, so only the latest span counts.
     */
    private static synchronized void start(int tool, long time) {
        sStartTime[tool] = time;
    }

    private static synchronized void end(int tool, long time, boolean isStylus) {
        long start = sStartTime[tool];
        // Cleared before the checks, so a repeated end for one start adds nothing. Example: start
        // 1000 then end 1450 adds 450 to one total; a second end at 1500 finds 0 and returns.
        sStartTime[tool] = 0;
        // An end earlier than its start is dropped rather than subtracting a negative span from
        // the total.
        if (start <= 0 || time < start) {
            return;
        }
        if (isStylus) {
            sStylusTotal[tool] += time - start;
        } else {
            sHandTotal[tool] += time - start;
        }
    }

    /**
     * Synchronized so a read does not race an end's += on a long, which Java does not guarantee to
     * be atomic.
     */
    private static synchronized long stylusTotal(int tool) {
        return sStylusTotal[tool];
    }

    private static synchronized long handTotal(int tool) {
        return sHandTotal[tool];
    }

    public static void setBallPointPenStartTime(long time) {
        start(BALL_POINT, time);
    }

    public static void setBallPointPenEndTime(long time, boolean isStylus) {
        end(BALL_POINT, time, isStylus);
    }

    public static void setFountainPenStartTime(long time) {
        start(FOUNTAIN, time);
    }

    public static void setFountainPenEndTime(long time, boolean isStylus) {
        end(FOUNTAIN, time, isStylus);
    }

    public static void setPencilPenStartTime(long time) {
        start(PENCIL, time);
    }

    public static void setPencilPenEndTime(long time, boolean isStylus) {
        end(PENCIL, time, isStylus);
    }

    public static void setWatercolorPenStartTime(long time) {
        start(WATERCOLOR, time);
    }

    public static void setWatercolorPenEndTime(long time, boolean isStylus) {
        end(WATERCOLOR, time, isStylus);
    }

    public static void setMarkPenStartTime(long time) {
        start(MARK, time);
    }

    public static void setMarkPenEndTime(long time, boolean isStylus) {
        end(MARK, time, isStylus);
    }

    public static void setEraserStartTime(long time) {
        start(ERASER, time);
    }

    public static void setEraserEndTime(long time, boolean isStylus) {
        end(ERASER, time, isStylus);
    }

    public static void setLassoStartTime(long time) {
        start(LASSO, time);
    }

    public static void setLassoEndTime(long time, boolean isStylus) {
        end(LASSO, time, isStylus);
    }

    /**
     * Drops the running span of every pen (a cancelled stroke).
     */
    public static synchronized void resetPenUseTime() {
        // Only the five pen indices are cleared; eraser and lasso have their own resets, so a
        // cancelled pen stroke leaves their spans running.
        sStartTime[BALL_POINT] = 0;
        sStartTime[FOUNTAIN] = 0;
        sStartTime[PENCIL] = 0;
        sStartTime[WATERCOLOR] = 0;
        sStartTime[MARK] = 0;
    }

    public static synchronized void resetEraserUseTime() {
        sStartTime[ERASER] = 0;
    }

    public static synchronized void resetLassoUseTime() {
        sStartTime[LASSO] = 0;
    }

    /**
     * Overwrites any open picker span without adding it to the total.
     */
    public static synchronized void setPenDurStartTime(long time) {
        sPenDurStartTime = time;
    }

    public static synchronized void setDurEndTime(long time) {
        // Same rule as end: with no open start, or an end before it, nothing is added, and the
        // start is cleared either way.
        if (sPenDurStartTime > 0 && time >= sPenDurStartTime) {
            sDurTotal += time - sPenDurStartTime;
        }
        sPenDurStartTime = 0;
    }

    /**
     * The lock is taken inside stylusTotal and handTotal, so these getters need none of their own.
     */
    public static long getBallPointTotalUseTime() {
        return stylusTotal(BALL_POINT);
    }

    public static long getBallPointHandTotalUseTime() {
        return handTotal(BALL_POINT);
    }

    public static long getFountainTotalUseTime() {
        return stylusTotal(FOUNTAIN);
    }

    public static long getFountainHandTotalUseTime() {
        return handTotal(FOUNTAIN);
    }

    public static long getPencilPenTotalUseTime() {
        return stylusTotal(PENCIL);
    }

    public static long getPencilPenHandTotalUseTime() {
        return handTotal(PENCIL);
    }

    public static long getWatercolorPenTotalUseTime() {
        return stylusTotal(WATERCOLOR);
    }

    public static long getWatercolorPenHandTotalUseTime() {
        return handTotal(WATERCOLOR);
    }

    public static long getMarkPenTotalUseTime() {
        return stylusTotal(MARK);
    }

    public static long getMarkPenHandTotalUseTime() {
        return handTotal(MARK);
    }

    public static long getEraserTotalUseTime() {
        return stylusTotal(ERASER);
    }

    public static long getEraserHandTotalUseTime() {
        return handTotal(ERASER);
    }

    public static long getLassoTotalUseTime() {
        return stylusTotal(LASSO);
    }

    public static long getLassoHandTotalUseTime() {
        return handTotal(LASSO);
    }

    public static synchronized long getDurTotalUseTime() {
        return sDurTotal;
    }

    /**
     * Clears every total after a report; running spans stay.
     */
    public static synchronized void resetParams() {
        // Start times are left alone, so a span open during a report ends into the fresh totals
        // and is counted in the next report.
        for (int i = 0; i < TOOL_COUNT; i++) {
            sStylusTotal[i] = 0;
            sHandTotal[i] = 0;
        }
        sDurTotal = 0;
    }
}
