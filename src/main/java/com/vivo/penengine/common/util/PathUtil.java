/*
 * Appends a rectangle or a rounded rectangle to a Path, choosing the plain rectangle when every
 * corner radius is zero. A null path or rect, an empty rect, or a wrongly sized radius array
 * leaves the path unchanged.
 */
package com.vivo.penengine.common.util;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 路径工具类
 */

public class PathUtil {

    /**
     * addRoundRect 带有圆角的路径
     *
     * @param path
     * @param rect
     * @param radii
     * @param dir
     */
    public static void addRoundRect(Path path, RectF rect, float[] radii, Path.Direction dir) {
        // radii holds an x and a y radius for each of the four corners, so exactly 8 values are
        // required.
        if (path != null && rect != null && !rect.isEmpty() && radii != null && 8 == radii.length) {
            int count = 0;
            for (float radius : radii) {
                if (radius == 0) {
                    count++;
                }
            }
            // If all eight values are zero, a plain rectangle is added; a single non-zero value
            // switches to the rounded form.
            if (count == 8) {
                path.addRect(rect, dir);
            } else {
                path.addRoundRect(rect, radii, dir);
            }
        }
    }

    /**
     * addRoundRect 带有圆角的路径
     * @param path
     * @param rect
     * @param rx
     * @param ry
     * @param dir
     */
    public static void addRoundRect(Path path, RectF rect, float rx, float ry, Path.Direction dir) {
        if (null == path || null == rect || rect.isEmpty()) {
            return;
        }

        if (rx == 0 && ry == 0) {
            path.addRect(rect, dir);
        } else {
            path.addRoundRect(rect, rx, ry, dir);
        }
    }
}
