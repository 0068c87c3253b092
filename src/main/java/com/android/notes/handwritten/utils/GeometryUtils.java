package com.android.notes.handwritten.utils;

import android.graphics.Point;
import android.graphics.RectF;

/** Points and rectangles turned or scaled about a centre, and distances. */
public class GeometryUtils {

    /** Scales the rectangle about its centre. */
    public static void scaleRect(RectF rect, float scale) {
        float halfWidth = rect.width() * scale / 2;
        float halfHeight = rect.height() * scale / 2;
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /** Turns the point by degrees about (centerX, centerY). */
    public static void rotatePoint(Point point, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float dx = point.x - centerX;
        float dy = point.y - centerY;
        point.set((int) Math.round(centerX + dx * cos - dy * sin), (int) Math.round(centerY + dx * sin + dy * cos));
    }

    /** Moves the rectangle, keeping its size, so that its centre turns by degrees about (centerX, centerY). */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float newX = (float) (centerX + dx * Math.cos(radians) - dy * Math.sin(radians));
        float newY = (float) (centerY + dx * Math.sin(radians) + dy * Math.cos(radians));
        rect.offset(newX - rect.centerX(), newY - rect.centerY());
    }

    /** The distance between two points given as {x, y}. */
    public static double distance(float[] start, float[] end) {
        return Math.hypot(end[0] - start[0], end[1] - start[1]);
    }
}
