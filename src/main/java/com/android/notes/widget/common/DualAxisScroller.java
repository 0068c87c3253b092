/*
 * Drives a two-axis scroll or fling by pairing one AxisScroller per axis, and the caller polls it
 * once per frame. A caller starts motion with startScroll, fling or springBack, then calls
 * computeScrollOffset repeatedly and reads getCurrX and getCurrY until it returns false. In scroll
 * mode both axes share one interpolated fraction of a common duration. In fling mode each axis
 * advances on its own along a precomputed deceleration spline, and a fling clamped at a bound
 * switches to an over-scroll phase before it finishes. The spline tables and the density-based
 * physical coefficient are static, so every instance shares them.
 */
package com.android.notes.widget.common;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

/*
 * An OverScroller is similar to the Scroller except it can bounce back to valid scrolling ranges after over scrolling.
 */
public class DualAxisScroller {
    /**
     * Selects how computeScrollOffset advances the axes: time-interpolated in SCROLL_MODE,
     * physics-driven in FLING_MODE.
     */
    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    /**
     * Set by startScroll, fling and springBack, and read only by computeScrollOffset; it starts as
     * SCROLL_MODE.
     */
    private int state;

    /**
     * Maps an elapsed fraction to progress in scroll mode only; fling, bounce and over-scroll
     * motion never consult it.
     */
    private Interpolator interpolator;

    /**
     * When true, a fling started while motion is still running can add the running velocity to the
     * new one.
     */
    private final boolean syncAxes;

    private final AxisScroller horizontal, vertical;

    public DualAxisScroller(Context ctx) {
        this(ctx, null);
    }

    public DualAxisScroller(Context ctx, Interpolator i) {
        this(ctx, i, true);
    }

    /**
     * A null interpolator falls back to accelerate-decelerate easing. initPhysics rewrites a
     * static coefficient from this context's display density, so the last instance built sets it
     * for all.
     */
    public DualAxisScroller(Context ctx, Interpolator i, boolean sync) {
        if (i == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        } else {
            interpolator = i;
        }
        syncAxes = sync;
        horizontal = new AxisScroller();
        vertical = new AxisScroller();
        AxisScroller.initPhysics(ctx);
    }

    /**
     * Friction divides the velocity inside the spline log, so a higher value gives shorter,
     * quicker flings on both axes.
     */
    public final void setFriction(float friction) {
        horizontal.setFriction(friction);
        vertical.setFriction(friction);
    }

    /**
     * Motion counts as done only when both axes have finished; while one axis is still flinging
     * this stays false.
     */
    public final boolean isFinished() {
        return horizontal.finished && vertical.finished;
    }

    public final int getCurrX() {
        return horizontal.current;
    }

    public final int getCurrY() {
        return vertical.current;
    }

    /**
     * Returns false only if both axes were already finished before the call. The pass that
     * finishes the last axis still returns true, so callers read the final position on that pass.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }

        switch (state) {
            case SCROLL_MODE:
                long time = AnimationUtils.currentAnimationTimeMillis();
                // Any scroller can be used for time, since they were started
                // together in scroll mode. We use X here.
                final long elapsedTime = time - horizontal.startTime;

                // Both axes received the same duration in startScroll, so the horizontal one
                // stands for both. Once that time has elapsed, abortAnimation snaps both axes to
                // their targets.
                final int duration = horizontal.duration;
                if (elapsedTime < duration) {
                    // Example: 125 ms into a 250 ms scroll passes 0.5 to the interpolator;
                    // accelerate-decelerate returns 0.5, which places each axis halfway.
                    final float q = interpolator.getInterpolation(elapsedTime / (float) duration);
                    if (!horizontal.finished) {
                        horizontal.computeCurrent(q);
                    }
                    if (!vertical.finished) {
                        vertical.computeCurrent(q);
                    }
                } else {
                    abortAnimation();
                }
                break;

            case FLING_MODE:
                // An axis first follows its current phase. When that phase's time is up,
                // continueFling may chain into an over-scroll; otherwise the axis snaps to its
                // final position.
                if (!horizontal.finished) {
                    if (!horizontal.updatePosition()) {
                        if (!horizontal.continueFling()) {
                            horizontal.finish();
                        }
                    }
                }

                if (!vertical.finished) {
                    if (!vertical.updatePosition()) {
                        if (!vertical.continueFling()) {
                            vertical.finish();
                        }
                    }
                }
                break;
        }

        return true;
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 250);
    }

    /**
     * Both axes start on the same clock and duration, which the scroll-mode branch of
     * computeScrollOffset relies on.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        state = SCROLL_MODE;
        horizontal.startScroll(startX, dx, duration);
        vertical.startScroll(startY, dy, duration);
    }

    /**
     * Returns true when either position lies outside its range and a bounce toward the nearer
     * bound has started; an in-range axis is finished at once.
     */
    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        state = FLING_MODE;
        boolean springBackX = horizontal.springBack(startX, minX, maxX);
        boolean springBackY = vertical.springBack(startY, minY, maxY);
        return springBackX || springBackY;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will depend on the initial velocity of the fling.
     * 
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per second
     * @param minX Minimum X value.
     * @param maxX Maximum X value.
     * @param minY Minimum Y value.
     * @param maxY Maximum Y value.
     * @param overX Over-scroll distance (X) used when the fling reaches a boundary.
     * @param overY Over-scroll distance (Y) used when the fling reaches a boundary.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Continue a scroll or fling in progress
        if (syncAxes && !isFinished()) {
            // Velocities are added only when each axis keeps its sign, and a zero sign matches
            // zero. Example: running (800, 0) plus new (500, 0) gives 1300 on X; a reversal on
            // either axis uses the new velocities alone.
            float oldVelocityX = horizontal.currVelocity;
            float oldVelocityY = vertical.currVelocity;
            if (StaticUtils.floatEquals(Math.signum((float) velocityX), Math.signum(oldVelocityX)) && StaticUtils.floatEquals(Math.signum((float) velocityY), Math.signum(oldVelocityY))) {
                velocityY = (int) (velocityY + oldVelocityY);
                velocityX = (int) (velocityX + oldVelocityX);
            }
        }

        state = FLING_MODE;
        horizontal.fling(startX, velocityX, minX, maxX, overX);
        vertical.fling(startY, velocityY, minY, maxY, overY);
    }

    /**
     * Returns pixels for an unbounded fling at this velocity, using the horizontal axis's
     * friction.
     */
    public double getSplineFlingDistance(int velocity) {
        return horizontal.getSplineFlingDistance(velocity);
    }

    /**
     * Snaps both axes to their current targets; the next computeScrollOffset then returns false.
     */
    public void abortAnimation() {
        horizontal.finish();
        vertical.finish();
    }

    /**
     * Duration in ms of every bounce and over-scroll phase; it is static and public, so a change
     * applies to all scrollers.
     */
    public static int defaultDuration = 400;

    /*
     * The AxisScroller class is able to do 1-dimensional scroll operations.
     */
    static class AxisScroller {
        /* Physical coefficient in tune for the scrolling. */
        private static float physicalCoeff;
        /**
         * Folded into physicalCoeff by initPhysics.
         */
        private static final float mPhysicalCoeffFactor = 0.84f;

        /* Deacceleration rate for fling. */
        private static float decelRate = (float) (Math.log(0.78) / Math.log(0.9));

        /**
         * Each table holds 101 samples over [0,1]. splinePositions gives the distance fraction
         * reached at each time fraction; splineVelocities is the inverse, giving the time fraction
         * at which each distance fraction is reached.
         */
        private static final float[] splinePositions;
        private static final float[] splineVelocities;

        /**
         * Holds the platform's default scroll friction until setFriction replaces it.
         */
        private float friction = ViewConfiguration.getScrollFriction();

        static {
            // Both tables come from bisection on the cubic 3t(1-t)((1-t)a+tb)+t^3. The control
            // pair (0.175, 0.35000002) yields the time coordinate and (0.5, 1) yields the distance
            // coordinate; each sample solves one coordinate for i/100 and stores the other.
            splinePositions = new float[101];
            splineVelocities = new float[101];

            // The lower bisection bounds are not reset between samples. Targets rise with i, so
            // the previous solution is still a valid lower bound and each search is shorter.
            float xMin = 0.0f;
            float yMin = 0.0f;

            for (int i = 0; i < 100; i++) {
                float alpha = i / 100.0f;
                float xMax = 1.0f;
                float xCoef;
                float yCoef;
                float tX, tY;

                while (true) {
                    tX = xMin + (xMax - xMin) / 2.0f;
                    xCoef = 3.0f * tX * (1.0f - tX);
                    yCoef = tX * tX * tX;
                    final float x = xCoef * ((1.0f - tX) * 0.175f + tX * 0.35000002f) + yCoef;

                    // Stops within 1E-5 of the target; otherwise it halves the bracket toward the
                    // side that holds alpha.
                    if (Math.abs(x - alpha) < 1E-5)
                        break;
                    if (x > alpha) {
                        xMax = tX;
                    } else {
                        xMin = tX;
                    }
                }
                // The distance fraction at time fraction alpha.
                splinePositions[i] = xCoef * ((1.0f - tX) * 0.5f + tX) + yCoef;

                float yMax = 1.0f;

                while (true) {
                    tY = yMin + (yMax - yMin) / 2.0f;
                    xCoef = 3.0f * tY * (1.0f - tY);
                    yCoef = tY * tY * tY;
                    final float y = xCoef * ((1.0f - tY) * 0.5f + tY) + yCoef;

                    if (Math.abs(y - alpha) < 1E-5)
                        break;
                    if (y > alpha) {
                        yMax = tY;
                    } else {
                        yMin = tY;
                    }
                }
                // The time fraction at which distance fraction alpha is reached.
                splineVelocities[i] = xCoef * ((1.0f - tY) * 0.175f + tY * 0.35000002f) + yCoef;
            }
            // Index 100 is set directly because both curves end at 1, where full time covers full
            // distance.
            splineVelocities[100] = splinePositions[100] = 1.0f;
        }

        /**
         * start and finalPos bound the current phase. current is the last computed position, which
         * getCurrX and getCurrY read.
         */
        private int start;
        private int current;
        private int finalPos;
        /**
         * Time and velocity of the previous sample, used to estimate acceleration by difference.
         */
        private long prevTime;
        private double prevVelocity;

        /* Duration of the current animation in milliseconds. */
        private int duration;

        /* Whether the animation has finished. */
        private boolean finished = true;

        /* The acceleration to use to slow the animation to a stop */
        private float accel;

        /*
         * The initial velocity being applied to this scroller. Used to determine the state of the fling animation.
         */
        private int velocity;

        /*
         * Variables to keep track of the current velocity and how to handle a bounce.
         */
        private float currVelocity;

        /*
         * The type of Scroller we use.
         */
        private static final int TYPE_DECELERATE = 0;
        private static final int TYPE_BOUNCE = 1;
        private static final int TYPE_OVER_SCROLL = 3;
        private static final int TYPE_SPRING = 4;
        private int type = TYPE_DECELERATE;

        private long startTime;

        /*
         * Speed factor of the over-scroll animation.
         */
        private float initialSpeed;

        /*
         * Distance of the bounce or over-scroll animation.
         */
        private int distance;

        /*
         * Duration of a fling along the spline curve.
         */
        private int splineFlingDuration;

        AxisScroller() {}

        /**
         * The method is static, so the context passed last sets the coefficient for every axis
         * scroller.
         */
        static void initPhysics(Context ctx) {
            // pixels per inch * g (m/s^2) in inch/s^2
            physicalCoeff = ctx.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * mPhysicalCoeffFactor;
        }

        void setFriction(float friction) {
            this.friction = friction;
        }

        /*
         * Compute the number of pixels we should have traveled in whatever period of time has passed.
         */
        void computeCurrent(float q) {
            // q is the shared fraction. Rounding sends q=0.5 over 0..101 to 51, where truncation
            // would give 50.
            current = start + Math.round(q * (finalPos - start));
        }

        /**
         * Scales duration when a fling's spline end is clamped. The ratio of clamped to full
         * distance is looked up in splineVelocities, with linear interpolation between
         * neighbouring samples. Example: a full distance of 1000 clipped to 400 gives x=0.4 and
         * index 40, so duration is scaled by the time fraction at 40% distance. A ratio of 1 or
         * more leaves duration unchanged.
         */
        private void adjustDuration(int start, int oldFinal, int newFinal) {
            final int oldDistance = oldFinal - start;
            final int newDistance = newFinal - start;
            final float x = Math.abs((float) newDistance / oldDistance);
            final int index = (int) (100.0f * x);
            if (index < 100) {
                final float x_inf = index / 100.0f;
                final float x_sup = (index + 1) / 100.0f;
                final float t_inf = splineVelocities[index];
                final float t_sup = splineVelocities[index + 1];
                final float timeCoef = t_inf + (x - x_inf) / (x_sup - x_inf) * (t_sup - t_inf);
                duration *= timeCoef;
            }
        }

        /**
         * Sets up a plain move of distance pixels. computeScrollOffset then places the axis
         * through computeCurrent using the shared fraction.
         */
        void startScroll(int start, int distance, int duration) {
            finished = false;

            this.duration = duration;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.start = start;
            finalPos = start + distance;
            accel = 0.0f;
            velocity = 0;

            type = TYPE_SPRING;
        }

        /**
         * Snaps to the current phase's target. For an over-scroll phase finalPos is its starting
         * boundary, so the axis ends back on the bound.
         */
        void finish() {
            current = finalPos;
            finished = true;
        }

        /**
         * Starts out finished at start, so an in-range position returns false with no motion. Only
         * a position beyond min or max starts a bounce toward that bound and returns true.
         */
        boolean springBack(int start, int min, int max) {
            finished = true;

            finalPos = start;

            this.start = start;
            this.velocity = 0;

            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 0;

            if (start < min) {
                startBounce(start, min, 0);
            } else if (start > max) {
                startBounce(start, max, 0);
            }

            return !finished;
        }

        private void startBounce(int start, int end, int velocity) {
            finished = false;

            type = TYPE_BOUNCE;

            this.start = start;

            // Example: a start of 120 with max 100 gives a distance of -20, covered over
            // defaultDuration.
            finalPos = end;
            distance = end - start;

            duration = defaultDuration;
        }

        /**
         * over is kept in distance for an over-scroll that may follow a clamped fling. An
         * out-of-range start instead bounces straight back to the nearer bound, and startBounce
         * overwrites distance.
         */
        void fling(int start, int velocity, int min, int max, int over) {
            NoteLog.debug("OverScroller", "fling: mFinal:" + finalPos + " max:" + max + " min:" + min + " mSplineDistance:" + splineDistance);
            distance = over;
            finished = false;

            this.velocity = velocity;
            currVelocity = velocity;
            splineFlingDuration = duration = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.start = current = start;

            if (start > max || start < min) {
                startBounce(start, start > max ? max : min, velocity);
                return;
            }

            type = TYPE_DECELERATE;

            double totalDistance = 0.0;

            // A zero velocity leaves duration and distance at zero, so the axis ends where it
            // started.
            if (velocity != 0) {
                duration = splineFlingDuration = getSplineFlingDuration(velocity);
                accel = (float) (getSplineDeceleration(velocity) * 1000.0);
                totalDistance = getSplineFlingDistance(velocity);
            }

            // The spline distance is unsigned; the velocity's sign supplies the direction.
            splineDistance = (int) (totalDistance * Math.signum(velocity));

            finalPos = start + splineDistance;

            // adjustDuration receives the unclamped end, so the ratio is measured against the full
            // spline distance before finalPos is replaced.
            if (finalPos < min) {
                adjustDuration(this.start, finalPos, min);
                finalPos = min;
            }

            if (finalPos > max) {
                adjustDuration(this.start, finalPos, max);
                finalPos = max;
            }

            // Seeds the difference-based acceleration estimate in updatePosition and updateSpline.
            prevVelocity = velocity;
            prevTime = startTime;
        }

        /**
         * Takes the log of speed scaled by friction and physicalCoeff. decelRate exceeds 1, so
         * both the distance and the duration below grow with speed.
         */
        private double getSplineDeceleration(int velocity) {
            return Math.log(INFLEXION * Math.abs(velocity) / (friction * physicalCoeff));
        }

        /**
         * The result is friction times physicalCoeff times exp(l * decelRate/(decelRate-1)). A
         * zero velocity gives a log of negative infinity and therefore a distance of 0.
         */
        private double getSplineFlingDistance(int velocity) {
            final double l = getSplineDeceleration(velocity);
            final double decelMinusOne = decelRate - 1.0;
            return friction * physicalCoeff * Math.exp(decelRate / decelMinusOne * l);
        }

        /**
         * Returns milliseconds, truncated to int.
         */
        private int getSplineFlingDuration(int velocity) {
            final double l = getSplineDeceleration(velocity);
            final double decelMinusOne = decelRate - 1.0;
            return (int) (1000.0 * Math.exp(l / decelMinusOne));
        }

        // 回弹

        /* Start alternative over scroll animations */
        void startOverScroll(int start, int distance, int v0, int duration) {
            // The phase starts and ends at the boundary start. Example: distance 100 and duration
            // 400 give offsetVel near 2401.5. A v0 of 1200 then gives initialSpeed near 5.0, while
            // a v0 of 3000 or more is capped at 10 with v0's sign.
            final int MAX_MS = 200;
            final float X1 = distance * 0.09606f;
            final float DURATION_TO_TIME_STEP = 1.0000001E-5f;
            final float offsetTime = duration * DURATION_TO_TIME_STEP;
            final float offsetVel = X1 / offsetTime;

            final float maxVel = v0 > 0 ? MAX_MS * 0.05f : -MAX_MS * 0.05f;

            final float newVel = Math.abs(v0) < offsetVel ? MAX_MS * 0.05f * v0 / offsetVel : maxVel;

            this.start = start;
            this.finalPos = start;

            this.velocity = v0;
            this.distance = distance;

            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;

            initialSpeed = newVel;

            type = TYPE_OVER_SCROLL;
        }

        /*
         * Switches a fling that was cut short at a boundary to an over-scroll animation, starting at the end time of the fling.
         */
        private void updateSpline() {
            // The over-scroll is timed from when the clamped fling ended, not from now, so motion
            // stays continuous. The entry velocity is the slope of splinePositions at the clamped
            // time fraction, converted to pixels per second.
            final long endTime = startTime + duration;
            final int index = (int) ((float) duration / splineFlingDuration * 100.0f);
            float velocityCoef;
            if (index < 100) {
                final float d_inf = splinePositions[index];
                final float d_sup = splinePositions[index + 1];
                velocityCoef = (d_sup - d_inf) / ((index + 1) / 100.0f - index / 100.0f);
            } else {
                velocityCoef = 0.0f;
            }
            currVelocity = velocityCoef * splineDistance / splineFlingDuration * 1000.0f;
            final float velocityAtEnd = currVelocity;
            accel = (float) ((velocityAtEnd - prevVelocity) / (endTime - prevTime) * 1000.0);

            startOverScroll(finalPos, distance, (int) velocityAtEnd, defaultDuration);
            startTime = endTime;

            updatePosition();
        }

        /**
         * Called once the current phase's time is up. A decelerate phase shortened by clamping
         * chains into an over-scroll and returns true; an unclamped fling, a bounce or an
         * over-scroll returns false, and the caller then finishes the axis.
         */
        boolean continueFling() {
            switch (type) {
                case TYPE_DECELERATE:
                    if (duration < splineFlingDuration) {
                        updateSpline();
                        break;
                    } else {
                        return false;
                    }

                case TYPE_BOUNCE:
                case TYPE_OVER_SCROLL:
                    return false;
                default:
                    break;
            }

            updatePosition();
            return true;
        }

        /*
         * Computes the new location. Returns false once the duration of the animation has passed.
         */
        boolean updatePosition() {
            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            final long timePassed = currentTime - startTime;
            final int duration = this.duration;

            // Leaves current unchanged when the phase has run out; continueFling or finish decides
            // the last position.
            if (timePassed > duration) {
                return false;
            }

            double newDistance = 0.0;

            switch (type) {
                case TYPE_DECELERATE: {
                    // Time is measured against the full spline duration, not the possibly
                    // shortened one. A clamped fling therefore follows the same curve and is cut
                    // off early by the check above.
                    final float t = (float) timePassed / splineFlingDuration;
                    final int index = (int) (t * 100.0f);
                    float distanceCoef = 1.0f;
                    float velocityCoef;

                    // Interpolates linearly in the position table, and the slope between samples
                    // doubles as the velocity coefficient. Example: t=0.253 uses samples 25 and
                    // 26.
                    if (index < 100) {
                        final float t_inf = index / 100.0f;
                        final float t_sup = (index + 1) / 100.0f;
                        final float d_inf = splinePositions[index];
                        final float d_sup = splinePositions[index + 1];
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = d_inf + (t - t_inf) * velocityCoef;
                    } else {
                        velocityCoef = 0.0f;
                    }

                    newDistance = distanceCoef * splineDistance;
                    // Converts the slope per unit time fraction into pixels per second, the unit
                    // fling velocities use.
                    currVelocity = velocityCoef * splineDistance / splineFlingDuration * 1000.0f;
                    accel = (float) ((currVelocity - prevVelocity) / (currentTime - prevTime) * 1000.0);
                    break;
                }
                case TYPE_BOUNCE: {
                    // Eases out with distance*(1-(1-f)^2) for fraction f, so at f=0.5 three
                    // quarters of the distance is covered.
                    final float oppPos = 1.0f - (float) timePassed / duration;
                    newDistance = (1.0f - oppPos * oppPos) * distance;
                    break;
                }
                case TYPE_OVER_SCROLL: {
                    // The offset is distance*initialSpeed*pos^4*(1+pos), with pos running from -1
                    // to 0. It is zero at both ends and peaks at a fifth of the duration, at
                    // 0.08192*distance*initialSpeed.
                    final float pos = (float) timePassed / duration - 1.0f;
                    final float distanceCoef = distance * pos * pos * pos * pos;
                    newDistance = distanceCoef * (pos * initialSpeed + initialSpeed);
                    break;
                }
                default:
                    break;
            }

            current = start + (int) Math.round(newDistance);
            return true;
        }

        /**
         * The signed, unclamped spline distance, kept after clamping so later phases follow the
         * original curve.
         */
        private int splineDistance;

        private static final float INFLEXION = 0.35f;
    }

}
