/*
 * A Lottie animation view marked as usable inside RemoteViews that can apply an extra canvas
 * scale. setCanvasScale stores the factor and invalidates, and onDraw applies it only on
 * software-rendered canvases.
 */
package com.android.notes.appwidgets.appwidget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.airbnb.lottie.LottieAnimationView;

@RemoteViews.RemoteView
public class LottieRemoteView extends LottieAnimationView {

    private float mCanvasScale = 1.0f;

    public LottieRemoteView(Context context) {
        this(context, null);
    }

    public LottieRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieRemoteView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A scale of 1 or a hardware canvas draws unchanged; otherwise a factor of 0.5 halves the
        // drawing toward the top-left origin (0,0), and save/restore keeps the scale from leaking.
        if (mCanvasScale == 1.0f || canvas.isHardwareAccelerated()) {
            super.onDraw(canvas);
        } else {
            int saveCount = canvas.save();
            canvas.scale(mCanvasScale, mCanvasScale, 0, 0);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /** Scales the drawn animation about the view's centre (the scale older Lottie views kept). */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setCanvasScale(float scale) {
        // invalidate forces a redraw so onDraw picks up the new factor.
        mCanvasScale = scale;
        invalidate();
    }
}
