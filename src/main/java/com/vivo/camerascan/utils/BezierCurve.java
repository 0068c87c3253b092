/*
 * Builds an android Path for a Bezier curve that always starts at (0,0) and ends at (1,1), with
 * the caller's points as inner control points. The curve is evaluated by de Casteljau recursion
 * and sampled in steps of 0.001. The result suits unit-square easing curves.
 */
package com.vivo.camerascan.utils;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class BezierCurve {
    private static float interpolateX(int n, int start, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1 - t) * points.get(start).x + (t * points.get(start + 1).x);
        }
        // Each level blends adjacent points, so one sample costs 2^n leaf calls. With points
        // (0,0),(0.4,0),(0.2,1),(1,1) at t=0.5, x is 0.375*0.4+0.375*0.2+0.125*1=0.35.
        return (1 - t) * interpolateX(n - 1, start, t, points) + (t * interpolateX(n - 1, start + 1, t, points));
    }

    private static float interpolateY(int n, int start, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1 - t) * points.get(start).y + (t * points.get(start + 1).y);
        }
        return (1 - t) * interpolateY(n - 1, start, t, points) + (t * interpolateY(n - 1, start + 1, t, points));
    }

    private static ArrayList<PointF> sampleCurve(ArrayList<PointF> points) {
        ArrayList<PointF> results = new ArrayList<>();
        // The degree is at least 1, because createPath always adds both endpoints; no control
        // points gives a straight line.
        int n = points.size() - 1;

        for (float t = 0; t <= 1.0f; t += 0.001f) {
            results.add(new PointF(interpolateX(n, 0, t, points), interpolateY(n, 0, t, points)));
        }

        return results;
    }

    public static Path createPath(PointF... ctrlPointArray) {
        ArrayList<PointF> pointFArrayList = new ArrayList<>();
        Path path = new Path();
        pointFArrayList.add(new PointF(0, 0));
        for (PointF pointF : ctrlPointArray) {
            pointFArrayList.add(pointF);
        }
        pointFArrayList.add(new PointF(1, 1));
        ArrayList<PointF> results = sampleCurve(pointFArrayList);
        path.reset();
        path.moveTo(0, 0);
        for (PointF pointF : results) {
            path.lineTo(pointF.x, pointF.y);
        }
        // Float stepping can stop just short of t=1, so the endpoint is drawn explicitly.
        path.lineTo(1, 1);
        return path;
    }
}
