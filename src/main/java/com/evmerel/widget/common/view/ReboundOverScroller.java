package com.evmerel.widget.common.view;

import android.content.Context;
import android.view.Choreographer;
import android.view.animation.PathInterpolator;
import android.widget.OverScroller;

/**
 * An OverScroller with the library's extras: a spring back to a given end, flings that settle on
 * a step grid (positioning), and the velocity along each axis.
 */
public class ReboundOverScroller extends OverScroller {

    private static final int BASE_MILLIS = 400;

    private final Context context;
    /** Spring of the rebound: higher tension is quicker, higher friction damps sooner. */
    private float bounceTension = 200f;
    private float bounceFriction = 26f;
    private float positioningTension = 90f;
    private float positioningFriction = 20f;
    private float flingFriction = -1f;
    /** Whether a fling during a fling adds to its speed; off, each fling starts afresh. */
    private static boolean enableFlywheel = true;

    public ReboundOverScroller(Context context) {
        super(context, new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        this.context = context;
    }

    public void initBounceConfig(float tension, float friction) {
        bounceTension = tension;
        bounceFriction = friction;
    }

    public void initCubicConfig(float tension, float friction) {
        initBounceConfig(tension, friction);
    }

    public void initBounceConfig(double tension, double friction) {
        initBounceConfig((float) tension, (float) friction);
    }

    public void initCubicConfig(double tension, double friction) {
        initBounceConfig((float) tension, (float) friction);
    }

    public static void setEnableFlywheel(boolean enable) {
        enableFlywheel = enable;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                      int overX, int overY) {
        if (!enableFlywheel) {
            forceFinished(true);
        }
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /** Runs the scroll started last on the display's frames: update() each frame, stop() at the end. */
    public void start(final ScrollerListener listener) {
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (computeScrollOffset()) {
                    listener.update();
                    Choreographer.getInstance().postFrameCallback(this);
                } else {
                    listener.stop();
                }
            }
        });
    }

    public void setScrollingPositioningConfig(float tension, float friction) {
        positioningTension = tension;
        positioningFriction = friction;
    }

    public void setSplineFlingDistanceFriction(float friction) {
        flingFriction = friction;
        setFriction(friction);
    }

    /** Springs from start back to end along x; a velocity lengthens the way back. */
    public void springBackToEndX(int start, int end, int velocity) {
        startScroll(start, 0, end - start, 0, springMillis(bounceTension, bounceFriction, velocity));
    }

    public void springBackToEndY(int start, int end, int velocity) {
        startScroll(0, start, 0, end - start, springMillis(bounceTension, bounceFriction, velocity));
    }

    /** Flings along x and settles on the nearest multiple of step within [min, max]. */
    public void startScrollingPositioningX(int start, int velocity, int step, int min, int max, int overRange) {
        int target = positionedTarget(start, velocity, step, min, max, overRange);
        startScroll(start, getCurrY(), target - start, 0, springMillis(positioningTension, positioningFriction, velocity));
    }

    public void startScrollingPositioningY(int start, int velocity, int step, int min, int max, int overRange) {
        int target = positionedTarget(start, velocity, step, min, max, overRange);
        startScroll(getCurrX(), start, 0, target - start, springMillis(positioningTension, positioningFriction, velocity));
    }

    public float getCurrVelocityX() {
        return Math.signum(getFinalX() - getCurrX()) * getCurrVelocity();
    }

    public float getCurrVelocityY() {
        return Math.signum(getFinalY() - getCurrY()) * getCurrVelocity();
    }

    private int positionedTarget(int start, int velocity, int step, int min, int max, int overRange) {
        OverScroller probe = new OverScroller(context);
        if (flingFriction > 0) {
            probe.setFriction(flingFriction);
        }
        probe.fling(start, 0, velocity, 0, min, max, 0, 0, overRange, 0);
        int end = probe.getFinalX();
        if (step > 0) {
            end = Math.round(end / (float) step) * step;
        }
        return Math.max(min, Math.min(max, end));
    }

    private static int springMillis(float tension, float friction, int velocity) {
        float base = BASE_MILLIS * (float) Math.sqrt(200f / Math.max(1f, tension)) * (friction / 26f);
        return Math.max(120, Math.round(base + Math.min(300, Math.abs(velocity) / 20f)));
    }

    /** Frames of a scroll run by start(). */
    public interface ScrollerListener {
        void update();

        void stop();
    }
}
