package com.android.notes.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * Coordinates of one view in another's: the rectangle (left, top, right, bottom) given in the
 * child's coordinates is written to out in the parent's.
 */
public class ViewCoordinateUtils {

    public static void mapRectToParent(View child, View parent, int left, int top, int right, int bottom, RectF out) {
        if (out == null) {
            return;
        }
        out.set(left, top, right, bottom);
        if (child == null || parent == null) {
            return;
        }
        int[] childLocation = new int[2];
        int[] parentLocation = new int[2];
        child.getLocationInWindow(childLocation);
        parent.getLocationInWindow(parentLocation);
        out.offset(childLocation[0] - parentLocation[0], childLocation[1] - parentLocation[1]);
    }
}
