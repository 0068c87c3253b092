package com.android.notes.widget.common.holding.scroll;

import android.animation.TimeAnimator;
import android.content.Context;
import android.view.animation.PathInterpolator;
import android.widget.OverScroller;

/**
 * Animates one position (how far a holding header is revealed): a move to a target, a fling
 * between bounds with some overshoot, or a spring back to 0. start() drives the frames and tells
 * the callback each new position and the end.
 */
public class HoldingScroller {

    private static final int MOVE_MILLIS = 300;

    private final OverScroller scroller;
    private final TimeAnimator ticker = new TimeAnimator();
    private ScrollAnimationCallback callback;

    public HoldingScroller(Context context) {
        scroller = new OverScroller(context, new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        ticker.setTimeListener((animation, totalTime, deltaTime) -> {
            boolean running = scroller.computeScrollOffset();
            ScrollAnimationCallback cb = callback;
            if (cb != null) {
                cb.onAnimationUpdate();
            }
            if (!running || scroller.isFinished()) {
                ticker.end();
                if (cb != null) {
                    cb.onAnimationEnd();
                }
            }
        });
    }

    /** Moves from one position to another. */
    public void startScroll(int from, int to) {
        scroller.startScroll(0, from, 0, to - from, MOVE_MILLIS);
    }

    /** Flings from a position within [min, max], overshooting by up to overRange. */
    public void fling(int start, int velocity, int min, int max, int overRange) {
        scroller.fling(0, start, 0, velocity, 0, 0, min, max, 0, overRange);
    }

    /** Springs back to 0 from a position of up to limit. */
    public void springBack(int start, int limit, int velocity) {
        int from = Math.min(start, limit);
        scroller.startScroll(0, from, 0, -from, MOVE_MILLIS);
    }

    /** Runs the set-up animation, telling the callback each frame and the end. */
    public void start(ScrollAnimationCallback callback) {
        this.callback = callback;
        if (!ticker.isStarted()) {
            ticker.start();
        }
    }

    /** Stops the animation where it is; the next frame ends it. */
    public void abortAnimation() {
        scroller.abortAnimation();
    }

    /** Stops the animation without telling the callback. */
    public void cancel() {
        callback = null;
        scroller.forceFinished(true);
        ticker.cancel();
    }

    public int getCurrentPosition() {
        return scroller.getCurrY();
    }
}
