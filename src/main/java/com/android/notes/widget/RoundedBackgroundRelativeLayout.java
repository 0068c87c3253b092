/*
 * A RelativeLayout that can paint a filled circle behind its children, centered and sized to three
 * eighths of the smaller measured side. The fill color comes from a day or night resource at
 * construction. showBackground and hideBackground animate only its alpha byte, from 0 to 255 or
 * back, and the circle is drawn only after setBackgroundEnabled(true). Only one fade runs at a
 * time, because starting one cancels any fade still running.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class RoundedBackgroundRelativeLayout extends RelativeLayout {

    private float backgroundRadius = 0;
    private Paint backgroundPaint;
    private Path clipPath = new Path();
    private int backgroundColor = 0xf2f2f2;
    private boolean drawBackground = false;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private Animator currentAnimator;

    public RoundedBackgroundRelativeLayout(Context context) {
        super(context);
        initPaint();
    }

    public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        // StaticUtils.isNightMode is read once here, so the color does not follow a mode change
        // made after construction. The value replaces the 0xf2f2f2 set at declaration.
        backgroundColor = StaticUtils.isNightMode ? NotesApplication.getInstance().getColor(R.color.bill_keyboard_bg_color_in_night_mode) :
                NotesApplication.getInstance().getColor(R.color.bill_keyboard_bg_color);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 120x80 measurement gives 80 * 3 / 8f = 30px.
        backgroundRadius = Math.min(getMeasuredHeight(), getMeasuredWidth()) * 3 / 8f;
        clipPath.reset();
        clipPath.addCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, backgroundRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawBackground) {
            // The color is reapplied on each draw because the animators change backgroundColor,
            // not the paint.
            backgroundPaint.setColor(backgroundColor);
            canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, backgroundRadius, backgroundPaint);
        }
        // Drawing the circle before super.dispatchDraw keeps it beneath the children.
        super.dispatchDraw(canvas);

    }

    public void setBackgroundEnabled(boolean enabled) {
        drawBackground = enabled;
        postInvalidate();
    }

    public void showBackground() {
        // Cancelling the running fade first stops its listener from writing alpha values that
        // compete with the new fade.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        showAnimator = ValueAnimator.ofInt(0, /*opacity*/255);
        showAnimator.setInterpolator(new PathInterpolator(0.26f, 0.80f, 0.2f, 1f));
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                Integer val = (Integer) va.getAnimatedValue();
                // Keeps the RGB bits and replaces the alpha byte; for example val 128 turns
                // 0xFFRRGGBB into 0x80RRGGBB.
                backgroundColor = (backgroundColor & 0xffffff) | (val << 24);
                invalidate();
            }
        });
        showAnimator.setDuration(250).start();
        currentAnimator = showAnimator;
    }

    public void hideBackground() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }

        // 隐藏
        hideAnimator = ValueAnimator.ofInt(/*opacity*/ 255, 0);
        // The fade-out starts at full opacity whatever the current alpha is, so hiding during a
        // fade-in jumps to opaque first. After it ends the alpha is 0, but the transparent circle
        // is still drawn until setBackgroundEnabled(false).
        hideAnimator.setDuration(300).start();
        hideAnimator.setInterpolator(new PathInterpolator(0f, 0.30f, 0.70f, 1f));

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                Integer val = (Integer) va.getAnimatedValue();
                backgroundColor = (backgroundColor & 0xffffff) | (val << 24);
                invalidate();
            }
        });
        currentAnimator = hideAnimator;
    }

}
