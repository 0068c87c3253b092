package com.android.notes.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

/**
 * Positions of views relative to one another: a view's offset inside an ancestor (following
 * translations, scales and scrolls), a rectangle mapped from one view to another, and whether a
 * view is attached, laid out and shown.
 */
public class ViewPositionUtils {
    private static final String TAG = "ViewPositionUtils";

    /** Nothing to prepare: positions are computed from the live view tree. */
    public static void init() {
    }

    /** Whether the view is attached, laid out and visible in its window. */
    public static boolean isViewPositioned(View view) {
        return view != null && view.isAttachedToWindow() && view.isLaidOut() && view.isShown()
                && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The matrix from the view's coordinates to its window's, or null when it is detached. */
    private static Matrix toWindow(View view) {
        Matrix matrix = new Matrix();
        View current = view;
        while (current != null) {
            if (!current.getMatrix().isIdentity()) {
                matrix.postConcat(current.getMatrix());
            }
            matrix.postTranslate(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            if (parent instanceof View) {
                current = (View) parent;
                matrix.postTranslate(-current.getScrollX(), -current.getScrollY());
            } else {
                current = null;
            }
        }
        return matrix;
    }

    /** The top-left corner of the view in the root view's coordinates, or null without a view. */
    public static PointF getPointForWindow(View view, View root) {
        if (view == null || root == null) {
            return null;
        }
        float[] point = new float[]{0f, 0f};
        toWindow(view).mapPoints(point);
        Matrix rootInverse = new Matrix();
        if (!toWindow(root).invert(rootInverse)) {
            Logger.debug(TAG, "getPointForWindow: root not invertible");
            return null;
        }
        rootInverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** The rectangle (left, top, right, bottom in from's coordinates) in to's coordinates. */
    public static void mapRect(View from, View to, float left, float top, float right, float bottom, RectF out) {
        out.set(left, top, right, bottom);
        if (from == null || to == null) {
            return;
        }
        Matrix toInverse = new Matrix();
        if (!toWindow(to).invert(toInverse)) {
            return;
        }
        Matrix matrix = toWindow(from);
        matrix.postConcat(toInverse);
        matrix.mapRect(out);
    }
}
