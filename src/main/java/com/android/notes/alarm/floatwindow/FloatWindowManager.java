/*
 * Shows a list of alarms in an overlay window pinned to the top of the screen and lets the user
 * swipe it away. show builds the window parameters, attaches one AlarmClockFloatView with this
 * manager as its touch listener, and slides it down from above. onTouch locks each gesture to one
 * SwipeDirection: horizontal drags move the window's x, and an upward drag past 40% of the height
 * dismisses at once. On release, shouldDismiss, snapBack and dismissView decide the outcome from
 * distance and fling velocity. The shared layoutParams, swipeDirection, velocity and viewShown
 * fields carry state between touch handling and the animators.
 */
package com.android.notes.alarm.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.FtDeviceInfo;
import android.util.FtFeature;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.utils.BezierCurveUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;

public final class FloatWindowManager implements View.OnTouchListener {
    /**
     * Receives every touch event in raw screen coordinates; shouldDismiss reads its velocities on
     * release.
     */
    private VelocityTracker velocityTracker;
    private WindowManager windowManager;
    private AlarmClockFloatView floatView;
    private WindowManager.LayoutParams layoutParams;
    private Context appContext;
    /**
     * Raw screen position of the last ACTION_DOWN; move and release deltas are measured from it.
     */
    private float downRawY;
    private float downRawX;
    private int windowWidth;

    /**
     * True from show until dismissView clears floatView; onTouch and the show and snap-back
     * animators do nothing while it is false.
     */
    private boolean viewShown = false;
    /**
     * Primary-axis velocity in px/s from the most recent shouldDismiss call; animateDismiss uses
     * it to shorten the exit animation.
     */
    private float velocity = -1;
    private int swipeThreshold = 50;
    private int densityDpi;
    /**
     * Axis the current gesture is locked to. It is NULL until a move picks one, and goes back to
     * NULL when a snap-back ends, when a release lands in place, or in tearDown.
     */
    private SwipeDirection swipeDirection = SwipeDirection.NULL;

    /**
     * Together with earHeight, gives the portrait top offset returned by getEarOffset.
     */
    private boolean earPhoneMask = false;
    private int earHeight = 0;

    /**
     * Runs once through InstanceHolder. The cutout lookup is tried only on Oreo or later, and it
     * falls back to no mask and zero height when the platform methods are absent at runtime.
     */
    private FloatWindowManager(Context context) {
        appContext = context.getApplicationContext();
        velocityTracker = VelocityTracker.obtain();

        if (StaticUtils.isOreoOrLater()) {
            try {
                earPhoneMask = FtFeature.isFeatureSupport(FtFeature.FEATURE_EAR_PHONE_MASK)
                        || (FtFeature.isFeatureSupport("vivo.hardware.holescreen"));
                earHeight = FtDeviceInfo.getEarHeight(context);
            } catch (NoSuchMethodError e) {
                earPhoneMask = false;
                earHeight = 0;
            }
        }

        // Cached density scales the fling thresholds in shouldDismiss.
        densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Returns the instance that InstanceHolder builds from the application object.
     */
    public static FloatWindowManager getInstance(Context context) {
        return InstanceHolder.instance;
    }

    /**
     * Rebuilds layoutParams from scratch on each show and refreshLayout, so any x or y left over
     * from an earlier gesture is discarded. It also fetches windowManager, so one of those two
     * must run before the touch or animation code uses it.
     */
    private void initWindow() {
        NoteLog.debug("FloatWindowManager", "initWindow,add view");
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Platform-signed builds pick a system window type by release; other builds use the
        // standard application overlay type.
        if (StaticUtils.isPlatformSignature()) {
            if (StaticUtils.isPieOrLater()) {
                layoutParams.type = 2024;
            } else {
                layoutParams.type = 2014;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let outside touches and key input reach whatever lies
        // underneath. LAYOUT_NO_LIMITS lets x and y push the window partly off screen during
        // swipes and the slide animations.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With this gravity, x is an offset from the centred position and y an offset from the top
        // edge, and these are the values the gestures and animators change.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Portrait spans the full width; landscape uses a fixed dimension.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowWidth = appContext.getResources()
                    .getDimensionPixelSize(R.dimen.float_window_width);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            windowWidth = appContext.getResources()
                    .getDimensionPixelSize(R.dimen.float_window_width_landscape);
            layoutParams.width = windowWidth;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void show(ArrayList<AlarmInfo> list) {
        initWindow();
        // floatView is nulled in dismissView, so a show after a dismissal builds a fresh view;
        // otherwise the existing view just gets the new events.
        if (floatView == null) {
            floatView = new AlarmClockFloatView(appContext,
                    FloatWindowManager.getInstance(NotesApplication.getInstance()));
            floatView.setOnTouchListener(this);
        }
        floatView.setEvents(list);
        // Set before addView so that the show animator's updates are not skipped.
        viewShown = true;
        try {
            // An addView failure is only logged. The show animation still starts, but it updates
            // only while the view is attached.
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            NoteLog.error("FloatWindowManager", "createAlarmClockFloatView:" + e);
        }
        animateShow(floatView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!viewShown) {
            return false;
        }

        // The window itself moves during a drag, so positions relative to the view would drift. A
        // copy moved to raw screen coordinates keeps the velocity measurement steady.
        final MotionEvent trackedEvent = MotionEvent.obtain(event);
        trackedEvent.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(trackedEvent);
        trackedEvent.recycle();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                NoteLog.debug("FloatWindowManager", "action down");
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                NoteLog.debug("FloatWindowManager", "action move");
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                final float xDelta = rawX - downRawX;
                final float yDelta = rawY - downRawY;
                // The direction is decided once per gesture. Example: dx=-30, dy=4 locks X, since
                // |dx|>|dy| and |dx|>10. Example: dx=2, dy=-90 on a view 200 px tall exceeds
                // 0.4*200=80 upward and dismisses at once. Downward or small moves leave the
                // direction NULL.
                if (swipeDirection == SwipeDirection.NULL) {
                    if (Math.abs(xDelta) > Math.abs(yDelta) && Math.abs(xDelta) > 10) {
                        swipeDirection = SwipeDirection.X;
                    } else if (Math.abs(yDelta) > Math.abs(xDelta)
                            && Math.abs(yDelta) > getSwipeSize(view) * 0.4 && yDelta < 0) {
                        swipeDirection = SwipeDirection.Y;
                        dismissView(view, true);
                        // Skips the x update; once dismissView clears viewShown, later events in
                        // this gesture are ignored.
                        return false;
                    }
                }
                // Only a horizontal lock moves the window, and x follows the finger delta
                // directly.
                if (Math.abs(xDelta) > 0 && swipeDirection == SwipeDirection.X) {
                    layoutParams.x = (int) xDelta;
                    windowManager.updateViewLayout(view, layoutParams);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                NoteLog.debug("FloatWindowManager", "ACTION_UP | ACTION_CANCEL");
                final float upRawY = event.getRawY();
                final float upRawX = event.getRawX();
                final float upramp = upRawY - downRawY;
                final float upRampX = upRawX - downRawX;
                if (view == null) {
                    break;
                }
                // A cancel never dismisses; it falls through to the reset or snap-back branch.
                final boolean isCancelAction = MotionEvent.ACTION_CANCEL == event.getActionMasked();
                if (shouldDismiss(view) && (!isCancelAction)) {
                    // Even when distance or fling qualifies, a release that ended mostly downward
                    // (|dy|>|dx| and dy>0) snaps back instead.
                    if (Math.abs(upramp) > Math.abs(upRampX) && upramp > 0) {
                        snapBack(view);
                    } else {
                        dismissView(view, true);
                    }
                } else {
                    // A near-tap, under 5 px on both axes, resets x and the lock without any
                    // animation.
                    if (Math.abs(upRampX) < 5 && Math.abs(upramp) < 5) {
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(view, layoutParams);
                        swipeDirection = SwipeDirection.NULL;
                    } else {
                        snapBack(view);
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * autoRemove is passed through to onSlideRemove. A NULL direction becomes Y, so animateDismiss
     * slides the window upward rather than leaving it in place until tearDown.
     */
    public void dismissView(View view, boolean autoRemove) {
        NoteLog.debug("FloatWindowManager", "the remove View is " + view);
        if (!viewShown) {
            return;
        }
        if (swipeDirection == SwipeDirection.NULL) {
            swipeDirection = SwipeDirection.Y;
        }

        if (view instanceof AlarmClockFloatView) {
            ((AlarmClockFloatView) view).onSlideRemove(autoRemove);
            floatView = null;
        }
        // viewShown turns false only once floatView has been cleared; for a view of another type
        // the state stays shown.
        if (floatView == null) {
            viewShown = false;
        }

        animateDismiss(view);
    }

    /**
     * Size along the locked axis: width for X, height for Y or NULL.
     */
    private float getSwipeSize(View v) {
        if (swipeDirection == SwipeDirection.X) {
            return v.getMeasuredWidth();
        }
        return v.getMeasuredHeight();
    }

    /**
     * Moves y from one window height above the rest position down to getEarOffset over 270 ms.
     * Example: a 300 px window with a 40 px offset goes from -260 to 40. Frames are skipped once
     * dismissed or while detached.
     */
    private void animateShow(final View targetView) {
        final ValueAnimator animator = ValueAnimator.ofInt(-appContext.getResources()
                .getDimensionPixelSize(R.dimen.float_window_height) + getEarOffset(), getEarOffset());

        final Path path = BezierCurveUtils.buildPath(new PointF(0.28f, 0.85f), new PointF(0.85f, 0.36f),
                new PointF(0.36f, 1f));

        final PathInterpolator interpolator = new PathInterpolator(path);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!viewShown) {
                    return;
                }
                if (targetView != null && targetView.isAttachedToWindow()) {
                    layoutParams.y = (int) animation.getAnimatedValue();
                    windowManager.updateViewLayout(targetView, layoutParams);
                }
            }
        });

        animator.setInterpolator(interpolator);
        animator.setDuration(270);
        animator.start();
    }

    /**
     * Animates a fraction from 0 to 1 and maps it onto the locked axis. When it ends, the view is
     * hidden, its layer is released and tearDown removes it.
     */
    private void animateDismiss(final View targetView) {
        final float startPosition = getPosition(layoutParams);
        final int widthPixels = appContext.getResources().getDisplayMetrics().widthPixels;

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        final Path path = BezierCurveUtils.buildPath(new PointF(0.25f, 0.1f), new PointF(0.1f, 0.25f),
                new PointF(0.25f, 1f));

        // Remaining distance divided by fling speed, capped at 225 ms. Example: a view 1000 px
        // wide at x=400 with velocity 3000 px/s gives |1000-400|*1000/3000 = 200 ms. A velocity of
        // 0 uses the full 225 ms.
        final long duration = velocity == 0
                ? 225
                : Math.min(225,
                (int) (Math.abs(getSwipeSize(targetView) - getPosition(layoutParams)) * 1000 / Math.abs(velocity)));
        // A hardware layer is used while animating and dropped in onAnimationEnd.
        targetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setVisibility(View.GONE);
                targetView.setLayerType(View.LAYER_TYPE_NONE, null);
                tearDown(targetView);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                if (swipeDirection == SwipeDirection.X) {
                    // Exits toward the side the window already leans to; x=0 exits left. Example:
                    // start 200 with widthPixels 1080 at value 0.5 gives 200+880*0.5 = 640.
                    if (getPosition(layoutParams) > 0) {
                        layoutParams.x = (int) (startPosition + (widthPixels - startPosition) * value);
                    } else {
                        layoutParams.x = (int) (startPosition + (-widthPixels - startPosition) * value);
                    }
                    if (targetView.isAttachedToWindow()) {
                        windowManager.updateViewLayout(targetView, layoutParams);
                    }
                } else if (swipeDirection == SwipeDirection.Y) {
                    // Moves up from the offset rest position by one full height. Example: offset
                    // 40 and height 300 at value 1 give y=-260.
                    layoutParams.y = (int) (getEarOffset() - getSwipeSize(targetView) * value);
                    if (targetView.isAttachedToWindow()) {
                        windowManager.updateViewLayout(targetView, layoutParams);
                    }
                }
            }
        });

        animator.setInterpolator(new PathInterpolator(path));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Offset along the locked axis; y when the direction is Y or NULL.
     */
    private float getPosition(WindowManager.LayoutParams layoutParams) {
        return swipeDirection == SwipeDirection.X ? layoutParams.x : layoutParams.y;
    }

    private float getSecondaryVelocity(VelocityTracker tracker) {
        return swipeDirection == SwipeDirection.X ? tracker.getYVelocity() : tracker.getXVelocity();
    }

    private float getPrimaryVelocity(VelocityTracker tracker) {
        return swipeDirection == SwipeDirection.X ? tracker.getXVelocity() : tracker.getYVelocity();
    }

    /**
     * Dismisses when the window has been dragged past 40% of its size on the locked axis, or flung
     * fast enough. A fling counts when the primary velocity exceeds 3×densityDpi px/s, beats the
     * cross-axis velocity, and points the same way as the offset. Example at 440 dpi: the bar is
     * 1320 px/s, so x=+100 on a 1000 px view with vx=+2000 and vy=300 dismisses, but vx=-2000 does
     * not.
     */
    private boolean shouldDismiss(View view) {
        final float elasticity = densityDpi * 3f;
        final float MAX_ESCAPE_VELOCITY = 200 * densityDpi;
        // Velocities are in px/s and clamped to 200×densityDpi.
        velocityTracker.computeCurrentVelocity(1000 /* px/sec */, MAX_ESCAPE_VELOCITY);
        // Kept in the field for the duration calculation in animateDismiss.
        velocity = getPrimaryVelocity(velocityTracker);
        float perVelocity = getSecondaryVelocity(velocityTracker);
        NoteLog.debug("FloatWindowManager", "mVelocity = " + velocity + "escapeVelocity:" + elasticity);
        final boolean dismissable = Math.abs(getPosition(layoutParams)) > getSwipeSize(view) * 0.4;
        boolean hasDismissVelocity = Math.abs(velocity) > elasticity && Math.abs(velocity) > Math.abs(perVelocity)
                && ((velocity > 0) == (getPosition(layoutParams) > 0));
        return dismissable || hasDismissVelocity;
    }

    /**
     * Eases only x back to 0 over 150 ms. The direction lock is cleared when it ends, so the next
     * gesture picks its axis afresh.
     */
    private void snapBack(final View view) {
        final ValueAnimator snapBackAnimator = ValueAnimator.ofFloat(layoutParams.x, 0);
        snapBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!viewShown) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                layoutParams.x = (int) value;
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, layoutParams);
                }
            }
        });
        snapBackAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipeDirection = SwipeDirection.NULL;
            }
        });
        snapBackAnimator.setInterpolator(new DecelerateInterpolator());
        snapBackAnimator.setDuration(150);
        snapBackAnimator.start();
    }

    /**
     * Class initialisation of this holder creates the single instance on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static FloatWindowManager instance =
                new FloatWindowManager(NotesApplication.getInstance());
    }

    /**
     * Clears any listener on the view's property animator, removes the view only if it is still
     * attached, and resets the direction lock.
     */
    private void tearDown(final View view) {
        NoteLog.debug("FloatWindowManager", "tearDown");
        final ViewPropertyAnimator animator = view.animate();
        animator.setListener(null);
        if (view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
        swipeDirection = SwipeDirection.NULL;
    }

    public enum SwipeDirection {
        NULL, X, Y
    }

    /**
     * The cutout height applies only in portrait; landscape and devices without the mask get 0.
     */
    private int getEarOffset() {
        return earPhoneMask && isPortrait(appContext) ? earHeight : 0;
    }

    public boolean hasEarPhoneMask() {
        return earPhoneMask;
    }

    private static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Rebuilds the parameters for the current orientation and rests the window at the ear offset.
     * It reapplies them only when a view exists, but it always sets up windowManager and
     * layoutParams.
     */
    public void refreshLayout() {
        initWindow();
        layoutParams.y = getEarOffset();
        if (floatView != null) {
            floatView.updateMargins();
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }
}
