package com.torviria.core.utils;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the widget SDK's rounded background: a filled rounded rectangle with an optional
 * stroke, per-corner radii, optional smooth ("G2") corners, extra alpha factors for fill and
 * stroke, and sides whose stroke can be hidden.
 */
public class VRoundedCornerDrawable extends Drawable {

    /** Sides whose stroke is hidden: 1 left, 2 right, 4 top, 8 bottom (0 none). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StrokeHideFlag {
    }

    private static final int HIDE_LEFT = 1;
    private static final int HIDE_RIGHT = 2;
    private static final int HIDE_TOP = 4;
    private static final int HIDE_BOTTOM = 8;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    /** top-left, top-right, bottom-right, bottom-left */
    private final float[] radii = new float[4];
    private ColorStateList solidColor = ColorStateList.valueOf(Color.TRANSPARENT);
    private ColorStateList strokeColor = ColorStateList.valueOf(Color.TRANSPARENT);
    private int strokeWidth;
    private float solidAlphaPlus = 1f;
    private float strokeAlphaPlus = 1f;
    private int hideStrokeFlag;
    private boolean drawG2;
    private int alpha = 255;

    public VRoundedCornerDrawable() {
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public VRoundedCornerDrawable(float radius, int color) {
        this();
        setRadius(radius);
        setColor(color);
    }

    /** A rounded fill with a stroke of strokeWidth px (rounded to whole px) in strokeColor. */
    public VRoundedCornerDrawable(float radius, int color, int strokeColor, float strokeWidth) {
        this(radius, color);
        setStroke(Math.round(strokeWidth), strokeColor);
    }

    public void setColor(int color) {
        solidColor = ColorStateList.valueOf(color);
        invalidateSelf();
    }

    public ColorStateList getSolidColor() {
        return solidColor;
    }

    public void setStroke(int width, int color) {
        strokeWidth = Math.max(0, width);
        strokeColor = ColorStateList.valueOf(color);
        invalidateSelf();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public ColorStateList getStrokeColor() {
        return strokeColor;
    }

    public void setRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /** The radius on the chosen corners (top-left, top-right, bottom-left, bottom-right), 0 on the others. */
    public void setCornerRadii(float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        setCornerRadii(topLeft ? radius : 0, topRight ? radius : 0, bottomLeft ? radius : 0, bottomRight ? radius : 0);
    }

    void setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        invalidateSelf();
    }

    public void setDrawG2RoundRectRadii(boolean g2) {
        drawG2 = g2;
        invalidateSelf();
    }

    public void setSolidAlphaPlus(float alphaPlus) {
        solidAlphaPlus = Math.max(0f, Math.min(1f, alphaPlus));
        invalidateSelf();
    }

    public void setStrokeAlphaPlus(float alphaPlus) {
        strokeAlphaPlus = Math.max(0f, Math.min(1f, alphaPlus));
        invalidateSelf();
    }

    public float getStrokeAlphaPlus() {
        return strokeAlphaPlus;
    }

    public void setHideStrokeFlag(@StrokeHideFlag int flag) {
        hideStrokeFlag = flag;
        invalidateSelf();
    }

    public int getHideStrokeFlag() {
        return hideStrokeFlag;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float inset = strokeWidth / 2f;
        rect.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        buildPath();
        int[] state = getState();
        fillPaint.setColor(withAlpha(solidColor.getColorForState(state, solidColor.getDefaultColor()), solidAlphaPlus));
        canvas.drawPath(path, fillPaint);
        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(withAlpha(strokeColor.getColorForState(state, strokeColor.getDefaultColor()), strokeAlphaPlus));
            int save = canvas.save();
            if ((hideStrokeFlag & HIDE_LEFT) != 0) {
                canvas.clipOutRect(b.left, b.top, b.left + strokeWidth, b.bottom);
            }
            if ((hideStrokeFlag & HIDE_RIGHT) != 0) {
                canvas.clipOutRect(b.right - strokeWidth, b.top, b.right, b.bottom);
            }
            if ((hideStrokeFlag & HIDE_TOP) != 0) {
                canvas.clipOutRect(b.left, b.top, b.right, b.top + strokeWidth);
            }
            if ((hideStrokeFlag & HIDE_BOTTOM) != 0) {
                canvas.clipOutRect(b.left, b.bottom - strokeWidth, b.right, b.bottom);
            }
            canvas.drawPath(path, strokePaint);
            canvas.restoreToCount(save);
        }
    }

    private void buildPath() {
        path.reset();
        if (drawG2) {
            float r = Math.max(Math.max(radii[0], radii[1]), Math.max(radii[2], radii[3]));
            path.set(G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, r,
                    radii[0] == 0, radii[1] == 0, radii[2] == 0, radii[3] == 0));
        } else {
            path.addRoundRect(rect, new float[]{radii[0], radii[0], radii[1], radii[1],
                    radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        }
    }

    private int withAlpha(int color, float factor) {
        int a = Math.round(Color.alpha(color) * factor * alpha / 255f);
        return (color & 0x00ffffff) | (Math.max(0, Math.min(255, a)) << 24);
    }

    @Override
    public boolean isStateful() {
        return solidColor.isStateful() || strokeColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
