/*
 * Replaces LinearSmoothScroller's final approach only when an interpolator is set. It computes the
 * same snap distances, turns their straight-line length into a deceleration time, and hands both
 * to the action with the custom interpolator.
 */
package scroller;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear smooth scroller that settles on its target with the interpolator it is given (the
 * default deceleration while none is set).
 */
public class InterpolatorSmoothScroller extends LinearSmoothScroller {
    private Interpolator interpolator;

    public InterpolatorSmoothScroller(Context context) {
        super(context);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        if (interpolator == null) {
            super.onTargetFound(targetView, state, action);
            return;
        }
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // Example: dx 30 and dy 40 give a distance of 50 pixels for the timing.
        int time = calculateTimeForDeceleration((int) Math.sqrt(dx * dx + dy * dy));
        // A target already in place gives zero distance and zero time, so the action is left
        // unchanged.
        if (time > 0) {
            action.update(-dx, -dy, time, interpolator);
        }
    }
}
