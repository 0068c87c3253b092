package com.vivo.trackpredictor.core;

import android.content.Context;

import com.vivo.trackpredictor.utils.HwPoint;

import java.util.List;

/**
 * Stand-in for the vendor's pen-stroke predictor: it extrapolates where the pen will be after the
 * given time from the mean velocity of the last few points (up to four intervals).
 */
public class TrackPredCore {

    private static final int HISTORY = 4;
    private static final TrackPredCore INSTANCE = new TrackPredCore();

    public static TrackPredCore getInstance() {
        return INSTANCE;
    }

    /** Needs no model: always ready. */
    public boolean init(Context context, String deviceKey) {
        return true;
    }

    public HwPoint doPredict(List<HwPoint> points, int toolType, float predictMillis) {
        HwPoint result = new HwPoint();
        if (points == null || points.isEmpty()) {
            return result;
        }
        HwPoint last = points.get(points.size() - 1);
        result.setPointX(last.getPointX());
        result.setPointY(last.getPointY());
        int first = Math.max(0, points.size() - 1 - HISTORY);
        HwPoint start = points.get(first);
        long dt = (long) last.getPointTime() - start.getPointTime();
        if (dt > 0 && predictMillis > 0) {
            float vx = (last.getPointX() - start.getPointX()) / dt;
            float vy = (last.getPointY() - start.getPointY()) / dt;
            result.setPointX(last.getPointX() + vx * predictMillis);
            result.setPointY(last.getPointY() + vy * predictMillis);
        }
        return result;
    }


    public void release() {
    }
}
