package com.torviria.widget.vclickdrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Press feedback drawn behind a list item or card: a rounded shape that takes the pressed colour
 * while the view is pressed. The card style picks the rounded corners the way a list card group
 * does: 1 a single card (all corners), 2 the first card (top corners), 3 the last card (bottom
 * corners), anything else a middle card (none).
 */
public class c_2 extends Drawable {

    private static final float DEFAULT_RADIUS_DP = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int cardStyle;
    private boolean rounded;
    private float radius;
    private ColorStateList pressedColor;
    private boolean pressed;
    private boolean night;
    private int alpha = 255;

    public c_2(Context context) {
        this(context, 0, false);
    }

    public c_2(Context context, int cardStyle, boolean rounded) {
        this.cardStyle = cardStyle;
        this.rounded = rounded;
        this.radius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        c0(context);
    }

    /** Sets the card style (which corners are rounded). */
    public void W(int cardStyle) {
        this.cardStyle = cardStyle;
        invalidateSelf();
    }

    /** Rounds the corners of the card style (false draws a plain rectangle). */
    public void X(boolean rounded) {
        this.rounded = rounded;
        invalidateSelf();
    }

    /** Corner radius in pixels. */
    public void R(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    /** The colour shown while pressed. */
    public void O(ColorStateList color) {
        this.pressedColor = color;
        invalidateSelf();
    }

    /** Takes the pressed colour for the context's day or night mode. */
    public void c0(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        night = mode == Configuration.UI_MODE_NIGHT_YES;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean now = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                now = true;
                break;
            }
        }
        if (now != pressed) {
            pressed = now;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!pressed) {
            return;
        }
        int color = pressedColor != null
                ? pressedColor.getColorForState(getState(), pressedColor.getDefaultColor()) & 0x00FFFFFF | 0x1F000000
                : (night ? 0x1FFFFFFF : 0x0F000000);
        paint.setColor(color);
        paint.setAlpha((color >>> 24) * alpha / 255);
        rect.set(getBounds());
        float top = 0f;
        float bottom = 0f;
        if (rounded) {
            boolean topRound = cardStyle == 1 || cardStyle == 2;
            boolean bottomRound = cardStyle == 1 || cardStyle == 3;
            top = topRound ? radius : 0f;
            bottom = bottomRound ? radius : 0f;
        }
        path.reset();
        path.addRoundRect(rect, new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
