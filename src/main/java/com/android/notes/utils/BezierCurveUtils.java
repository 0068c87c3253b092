/*
 * Builds an android.graphics.Path running from (0,0) to (1,1) through the curve that the given
 * control points define. buildPath wraps the caller's points between those two fixed ends.
 * sampleCurve evaluates the curve at steps of 0.001 in t, and the two interpolate methods compute
 * each coordinate by repeated linear blending of neighbouring points.
 */
package com.android.notes.utils;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class BezierCurveUtils {
    // 递归计算贝塞尔曲线在参数t处的x坐标
    private static float interpolateX(int n, int i, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1 - t) * (points.get(i).x) + t * (points.get(i + 1)).x;
        }
        // Blends the degree n-1 curves over points i..i+n-1 and i+1..i+n. For points
        // (0,0),(1,0),(1,1) at t=0.5 the halves give x 0.5 and 1, so x = 0.75 (y comes out as
        // 0.25).
        return (1 - t) * interpolateX(n - 1, i, t, points) + t * interpolateX(n - 1, i + 1, t, points);
    }

    private static float interpolateY(int n, int i, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1 - t) * (points.get(i).y) + t * (points.get(i + 1)).y;
        }
        return (1 - t) * interpolateY(n - 1, i, t, points) + t * interpolateY(n - 1, i + 1, t, points);
    }
    //该函数得到一组贝塞尔曲线上的点

    private static ArrayList<PointF> sampleCurve(ArrayList<PointF> points) {
        float deltaT = 0.001f;
        ArrayList<PointF> tempPoints = new ArrayList<PointF>();
        // Degree is one less than the point count; buildPath always supplies at least two points,
        // so the degree is at least 1 and the n == 1 base case is reached.
        int count = points.size() - 1;
        for (float i = 0; i <= 1; i += deltaT) {
            PointF p = new PointF(interpolateX(count, 0, i, points), interpolateY(count, 0, i, points));
            tempPoints.add(p);
        }
        return tempPoints;
    }
    //pointFs：控制点数组；返回从(0,0)到(1,1)、由贝塞尔曲线采样点连成的Path

    public static Path buildPath(PointF... pointFs) {
        ArrayList<PointF> pointFList = new ArrayList<>();
        Path path = new Path();
        pointFList.add(new PointF(0f, 0f));
        for (PointF pointF : pointFs) {
            pointFList.add(pointF);
        }
        pointFList.add(new PointF(1f, 1f));
        pointFList = sampleCurve(pointFList);
        // path初始化
        path.reset();
        // path开始点
        path.moveTo(0, 0);
        // 匹配样条
        for (PointF pointF : pointFList) {
            path.lineTo(pointF.x, pointF.y);
        }
        // path结束点
        path.lineTo(1, 1);
        return path;
    }
}
