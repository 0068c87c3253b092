package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Stand-in for the widget SDK's smooth-corner helper. A "G2" corner is a rounded corner whose
 * curvature eases in: each corner curve starts 1.28 radii from the corner (at most half the
 * side) and is one cubic whose control points sit near the corner.
 */
public class G2CornerUtil {

    private static final float EXTENT = 1.28f;
    private static final float CONTROL = 0.3f;

    /**
     * The outline of a rectangle with smooth corners. Each flag, in the order top-left,
     * top-right, bottom-right, bottom-left, keeps that corner square when true.
     */
    public static Path getG2RoundConerPath(float left, float top, float right, float bottom, float radius,
            boolean squareTopLeft, boolean squareTopRight, boolean squareBottomRight, boolean squareBottomLeft) {
        Path path = new Path();
        float w = right - left;
        float h = bottom - top;
        if (w <= 0 || h <= 0) {
            return path;
        }
        float p = Math.max(0f, Math.min(radius * EXTENT, Math.min(w, h) / 2f));
        float tl = squareTopLeft ? 0 : p;
        float tr = squareTopRight ? 0 : p;
        float br = squareBottomRight ? 0 : p;
        float bl = squareBottomLeft ? 0 : p;
        path.moveTo(left + tl, top);
        path.lineTo(right - tr, top);
        path.cubicTo(right - tr * CONTROL, top, right, top + tr * CONTROL, right, top + tr);
        path.lineTo(right, bottom - br);
        path.cubicTo(right, bottom - br * CONTROL, right - br * CONTROL, bottom, right - br, bottom);
        path.lineTo(left + bl, bottom);
        path.cubicTo(left + bl * CONTROL, bottom, left, bottom - bl * CONTROL, left, bottom - bl);
        path.lineTo(left, top + tl);
        path.cubicTo(left, top + tl * CONTROL, left + tl * CONTROL, top, left + tl, top);
        path.close();
        return path;
    }

    public static void canvasDrawG2RoundRect(Canvas canvas, float left, float top, float right, float bottom,
            float rx, float ry, Paint paint) {
        canvas.drawPath(getG2RoundConerPath(left, top, right, bottom, Math.min(rx, ry),
                false, false, false, false), paint);
    }

    public static void canvasDrawG2RoundRectF(Canvas canvas, RectF rect, float rx, float ry, Paint paint) {
        canvasDrawG2RoundRect(canvas, rect.left, rect.top, rect.right, rect.bottom, rx, ry, paint);
    }

    /** Clips the canvas to the path; an empty path clips to the view's smooth-cornered bounds with no radius. */
    public static void canvasClipG2Path(Canvas canvas, Path path, View view) {
        if (path != null && !path.isEmpty()) {
            canvas.clipPath(path);
        } else if (view != null) {
            canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
        }
    }

    public static void setOutLineG2RoundRect(Outline outline, int left, int top, int right, int bottom,
            float radius, View view) {
        Path path = getG2RoundConerPath(left, top, right, bottom, radius, false, false, false, false);
        if (path.isEmpty()) {
            outline.setRect(left, top, right, bottom);
        } else {
            outline.setPath(path);
        }
    }

    public static void setViewOutLineG2RoundRect(View view, final float radius) {
        setViewG2Corner(view, radius);
    }

    public static void setViewG2Corner(View view, float radius) {
        setViewG2Corner(view, 0f, 0f, radius, true, true, true, true);
    }

    /** Rounds the chosen corners (top-left, top-right, bottom-left, bottom-right) of the view's outline. */
    public static void setViewG2Corner(View view, float radius, boolean topLeft, boolean topRight,
            boolean bottomLeft, boolean bottomRight) {
        setViewG2Corner(view, 0f, 0f, radius, topLeft, topRight, bottomLeft, bottomRight);
    }

    /** As above, with the outline inset by the given horizontal and vertical amounts. */
    public static void setViewG2Corner(View view, final float insetX, final float insetY, final float radius,
            final boolean topLeft, final boolean topRight, final boolean bottomLeft, final boolean bottomRight) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                Path path = getG2RoundConerPath(insetX, insetY, v.getWidth() - insetX, v.getHeight() - insetY,
                        radius, !topLeft, !topRight, !bottomRight, !bottomLeft);
                if (path.isEmpty()) {
                    outline.setEmpty();
                } else {
                    outline.setPath(path);
                }
            }
        });
        view.setClipToOutline(true);
        view.invalidateOutline();
    }
}
