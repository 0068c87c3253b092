/*
 * Draws a full-view black scrim that fades in over 450 ms and, on its next run, fades out over 200
 * ms, animating by calling invalidate from its own onDraw. Timing starts at the first draw after
 * isAnimationStarted clears; progress is elapsed time over durationMs, eased by a cubic Bezier
 * PathInterpolator and scaled by maxProgress so opacity peaks at 0.75. When progress passes 1 the
 * phase flips and openInvalidate goes false, so the loop halts until setOpenInvalidate(true) and a
 * fresh invalidate. The view consumes every touch event.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.notes.utils.LogUtils;

public class GuideMaskView extends View {
    private static final String TAG = "GuideMaskView";
    private GuideMaskViewUpdateListener updateListener;
    /**
     * 450 ms for the fade-in; set to 200 once the fade-in ends.
     */
    private int durationMs = 450;
    private PathInterpolator interpolator;
    private long startTime = System.currentTimeMillis();
    private boolean openInvalidate = true;
    /**
     * False while fading in, true while fading out.
     */
    private boolean isExpand = false;
    private int maxAlpha = 191;
    /**
     * Peak opacity fraction; packColor turns 0.75 into alpha 191 of 255.
     */
    private float maxProgress = 0.75f;
    /**
     * Last drawn alpha, reused to paint the closing frame without a jump.
     */
    private float lastProgress;
    private boolean isAnimationStarted = false;
    private boolean notified = false;

    public interface GuideMaskViewUpdateListener {
    }

    public GuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    private void initAnimation() {
        lastProgress = 0f;
        interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        startTime = System.currentTimeMillis();
    }

    /**
     * Scales each 0 to 1 channel to 0 to 255 with rounding and packs ARGB, alpha in the top byte;
     * for example a = 0.75 with black gives 0xBF000000.
     */
    public static int packColor(final float a, final float r, final float g, final float b) {
        final int format = ((int) (a * 255.0f + 0.5f) << 24) | ((int) (r * 255.0f + 0.5f) << 16)
                | ((int) (g * 255.0f + 0.5f) << 8) | (int) (b * 255.0f + 0.5f);

        return format;
    }

    public void setOnGuideMaskViewUpdateListener(GuideMaskViewUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw of each run stamps the start time, so delays before drawing do not eat
        // into the animation.
        if (!isAnimationStarted) {
            // Just started
            startTime = System.currentTimeMillis();
            isAnimationStarted = true;
        }

        // Example: 225 ms elapsed over 450 ms gives progress 0.5.
        final float progress = (float) (System.currentTimeMillis() - startTime)
                / (float) durationMs;
        if (progress <= 1f) {
            // Animation not finish
            final float alpha = maxProgress * interpolator.getInterpolation(progress);
            if (!isExpand) {
                // Fade in
                canvas.drawColor(packColor(alpha, 0f, 0f, 0f));

                LogUtils.trace(TAG, "isExpand=" + isExpand + " alpha=" + (alpha * maxAlpha));
            } else {
                // Fading out draws the complement of the eased value, so opacity falls from 0.75
                // toward 0.
                canvas.drawColor(packColor(maxProgress - alpha, 0f, 0f, 0f));

                LogUtils.trace(TAG, "isExpand=" + isExpand + " alpha=" + (alpha * maxAlpha));
            }

            lastProgress = alpha;
        } else {
            // Animation finish
            if (!isExpand) {
                isExpand = true;
                // The closing frame keeps the last opacity, and the shorter duration is set for
                // the fade-out run.
                canvas.drawColor(packColor(lastProgress, 0f, 0f, 0f));
                durationMs = 200;
            } else {
                canvas.drawColor(packColor(maxProgress - lastProgress, 0f, 0f, 0f));
                isExpand = false;
            }

            LogUtils.d(TAG, "isExpand=" + isExpand);

            // Stops the self-invalidation loop; both phase flags are reset so the next run
            // restarts timing.
            openInvalidate = false;
            isAnimationStarted = false;

            if (!isExpand) {
                notified = false;
                if (updateListener != null) {

                }
            }
        }

        // Keeps the animation going each frame; it does nothing once openInvalidate is false.
        invalidate();
    }

    @Override
    public void invalidate() {
        if (openInvalidate) {
            super.invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true swallows every touch so views beneath the scrim get none.
        return true;
    }

    public void setOpenInvalidate(boolean openInvalidate) {
        this.openInvalidate = openInvalidate;
    }
}
