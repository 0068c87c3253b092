package com.android.notes.handwritten.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** Touch helpers of the handwritten pages' elements. */
public class HandwrittenUtils {

    private HandwrittenUtils() {
    }

    /**
     * Whether the finger was lifted within the touch slop of where it went down: a tap, not a
     * drag. down is in screen coordinates when raw, else in the view's.
     */
    public static boolean isClick(Context context, MotionEvent event, PointF down, boolean raw) {
        float x = raw ? event.getRawX() : event.getX();
        float y = raw ? event.getRawY() : event.getY();
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return Math.abs(x - down.x) <= slop && Math.abs(y - down.y) <= slop;
    }
}
