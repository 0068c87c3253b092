/*
 * Draws a filled circle badge whose pixel radius comes from the display density, and places it in
 * one corner of an anchor view according to a gravity. updateBadgeCoordinates binds the badge to
 * an anchor and registers a layout listener, so every relayout recomputes the bounds. detachAnchor
 * removes that listener. draw paints nothing while the drawable is not visible.
 */
package com.torviria.widget.vbadgedrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * A badge drawn over the corner of an anchor view (a red dot for type 1). It is added to the
 * anchor's overlay by {@link VBadgeUtils}.
 */
public class VBadgeDrawable extends android.graphics.drawable.Drawable {

    /**
     * END is resolved against the anchor's layout direction in updateBadgeCoordinates, so in a
     * right-to-left layout this default lands on the left corner.
     */
    public static final int TOP_END = Gravity.TOP | Gravity.END;

    private static final int DOT_COLOR = 0xFFF04747;
    /**
     * At density 2.0 this gives a radius of 7 px and bounds of 14 x 14.
     */
    private static final float DOT_RADIUS_DP = 3.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int badgeGravity = TOP_END;
    private View anchorView;
    /**
     * The listener passes the same view back, so anchorView == v and only the bounds are
     * recomputed, without registering again.
     */
    private final View.OnLayoutChangeListener anchorLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateBadgeCoordinates(v);
        }
    };

    private VBadgeDrawable(Context context) {
        radius = DOT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        paint.setColor(DOT_COLOR);
    }

    public static VBadgeDrawable create(Context context, int type) {
        return new VBadgeDrawable(context);
    }

    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        // The new gravity only moves the badge at the next updateBadgeCoordinates call, which a
        // layout change triggers.
        invalidateSelf();
    }

    public void setVisible(boolean visible) {
        setVisible(visible, false);
        invalidateSelf();
    }

    /** Stops following the anchor's layout. */
    void detachAnchor() {
        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(anchorLayoutListener);
            anchorView = null;
        }
    }

    /** Places the badge on the anchor's corner that the gravity names. */
    void updateBadgeCoordinates(View anchor) {
        // The old anchor's listener is dropped first, so only one anchor drives the bounds.
        if (anchorView != anchor) {
            detachAnchor();
            anchorView = anchor;
            anchor.addOnLayoutChangeListener(anchorLayoutListener);
        }
        int size = Math.round(radius * 2);
        // START and END become LEFT or RIGHT here. Any horizontal value but LEFT falls to the
        // right edge: width 100 and size 14 give left 86.
        int horizontal = Gravity.getAbsoluteGravity(badgeGravity, anchor.getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        int left = horizontal == Gravity.LEFT ? 0 : anchor.getWidth() - size;
        // Only BOTTOM puts the badge at the bottom edge; any other vertical gravity keeps it at
        // the top.
        int top = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? anchor.getHeight() - size : 0;
        setBounds(left, top, left + size, top + size);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        Rect bounds = getBounds();
        // Before the first updateBadgeCoordinates the bounds are empty, so the circle is centred
        // at the origin.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(radius * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(radius * 2);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
