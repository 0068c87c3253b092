/*
 * Draws and drives a seekbar whose progress steps between gear ticks, with a popup toast that
 * names the current tick. Touch, key and programmatic changes all end in applyProgress. It turns
 * the request into a drag-resisted value, may stick that value to a nearby tick, then sets or
 * animates it and notifies the listener. enableStateChangeDelay is set at ACTION_DOWN and cleared
 * on ACTION_UP and ACTION_CANCEL, and it switches the helpers between tap handling and drag
 * handling. The toast's host view is chosen in onStretchHook, and a reposted handler task hides it
 * 700 ms after the last update. initDrawables must run before setupVigourTheme, which reads the
 * thumb.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

/**
 * Extends the base gear adjuster with touch-velocity tracking, three animators (touchAnimator for
 * short stick moves, visualAnimator for tap and settle moves, stretchAnimator for thumb growth),
 * and a toast hosted in one of three places.
 */
public class VAbsSeekbarNewStyle extends VBaseGearAdjuster {
    /**
     * Five dp in pixels, computed once when the class loads; snapToTick turns it into a progress
     * distance for each view width.
     */
    private static final int SNAP_DISTANCE_DP = VResUtils.dp2Px(5);
    /**
     * Static, so it is shared by every instance; while it is false, applyProgress replaces a stuck
     * target with the tick's own value unless the bar is stretching.
     */
    private static boolean sSnapToTick = false;

    /**
     * Progress last requested through applyProgress, possibly replaced by a tick value or a fling
     * value; touchAnimator reads it on every frame and on end as its destination.
     */
    private int targetProgress;
    private AccessibilityManager accessibilityManager2;
    private float visualProgress;
    private ToastTextProvider toastListener;
    /**
     * Set while the hide animation runs, so repeated hide calls don't restart it; reset when the
     * animation ends, when a show starts, and on detach.
     */
    private boolean popupDismissing;
    private boolean toastEnabled = true;
    /**
     * Written by setToastContent; it stays false when there is no toastTextView, and the show and
     * position paths then dismiss the toast.
     */
    private boolean toastContentReady;
    private boolean clipParentChildren;
    private int toastColor;
    /**
     * Index of a tick drawn with gearTickDrawable instead of the normal mark; -1 turns that off.
     */
    private int tickGearIndex = -1;
    private long lastUpdateTime;
    private Drawable stateThumbDrawable;
    private Drawable stateProgressDrawable;
    /**
     * Added to the progress computed by xToProgress, but only for touches that fall inside the
     * padded track.
     */
    float progressOffset;
    private int touchSlop;
    private float downY;
    private boolean isDragging;
    private boolean dismissOnEnd;
    private int translateDuration;
    private ValueAnimator visualAnimator;
    private PathInterpolator translateInterpolator;
    private int toastColorId;
    /**
     * Absolute horizontal pixels between the last two touch samples; computeFlingProgress converts
     * it into a progress step.
     */
    private float lastMoveDistance;
    /**
     * Tick-stick radius in progress units, equal to tickSpacing pixels at the current width;
     * recomputed on every applyProgress.
     */
    private int snapThreshold;
    /**
     * SNAP_DISTANCE_DP expressed in progress units; recomputed in snapToTick when the width is
     * known.
     */
    private int snapPixelThreshold;
    private VelocityTracker velocityTracker;
    /**
     * Pixels per second, because ACTION_MOVE computes velocity with units of 1000; flings at or
     * above it skip resistance and tick sticking.
     */
    private int velocityThreshold = 500;
    private int keyStep = 1;
    private boolean interceptedScroll = false;
    /**
     * Extra fraction of the range added to every in-track ratio in xToProgress and
     * distanceToProgress; 0 leaves positions unbiased.
     */
    private float progressBias = 0.0f;
    private int lastTickIndex2 = -1;
    /**
     * -10000 marks "no previous move sample"; ACTION_UP and ACTION_CANCEL restore it, so the first
     * drag move after them does not compute a direction.
     */
    private float touchStartX = -10000;
    /**
     * True when the finger moves toward lower progress (mirrored in RTL) and the tracker's
     * velocity agrees in sign; it flips the stick and fling rules.
     */
    private boolean reversedDrag = false;
    private boolean animateThumbEnabled = true;
    private boolean allowStepOnDrag = true;
    private boolean firstMove = true;
    private boolean immediateProgress = false;
    /**
     * End value of the current visualAnimator run; -1 means no run has been started yet.
     */
    private float animTargetProgress = -1;
    private boolean stickEnabled = true;
    private boolean highlightProgress = true;
    private boolean followTalkback = true;
    private boolean refreshColorOnAttach = false;
    private boolean forceTickMark = false;
    /**
     * Progress last handled by snapToTick; a repeat of the same value returns early.
     */
    private int lastTouchProgress = -1;
    /**
     * Milliseconds the toast stays up after its last update before dismissTask hides it.
     */
    private long popupHideDelay = 700;
    private Handler handler = new Handler();
    /**
     * A single reused instance, so that removeCallbacks can cancel the pending hide before a new
     * one is posted.
     */
    private DismissPopupTask dismissTask = new DismissPopupTask();

    /**
     * Hides the toast once no update has come for popupHideDelay ms; while a touch is in progress
     * (enableStateChangeDelay) it does nothing, so the toast stays up during a drag.
     */
    private class DismissPopupTask implements Runnable {
        @Override
        public void run() {
            if (hasToastView()) {
                if (!enableStateChangeDelay) {
                    hideToastAnimated();
                }
            } else {
                if (toastPopupWindow != null && toastPopupWindow.isShowing()) {
                    if (!enableStateChangeDelay) {
                        toastPopupWindow.dismiss();
                    }
                }
            }
        }
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setToastListener(ToastTextProvider toastListener) {
        this.toastListener = toastListener;
    }

    /**
     * tickValue picks the text to show and toastProgress places the toast; a negative
     * toastProgress uses the current progress. Nothing happens when the toast is off or there are
     * no tick descriptions.
     */
    private void updateToast(int tickValue, int toastProgress) {
        if (!toastEnabled || tickDescriptions == null || tickDescriptions.isEmpty()) {
            return;
        }
        int popupProgress = toastProgress < 0 ? getProgress() : toastProgress;
        int paddingWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Maps progress linearly onto the padded width, e.g. min 0, max 100, progress 25 and 400
        // px of track give positionX 100.
        int positionX = (int) (((popupProgress - getMinCompat()) / (float) (getMax() - getMinCompat())) * paddingWidth);

        // A hidden toast goes through the show path with its animation; a visible one is only
        // moved and given new text.
        if (!isToastVisible()) {
            showToastAndPopup(positionX, popupProgress, tickValue);
        } else {
            positionToastWithAnchor(positionX, popupProgress, tickValue);
        }
    }

    /**
     * Records a tick as the new snap point when the progress lands within SNAP_DISTANCE_DP of it,
     * resetting the toast state the first time each tick is reached.
     */
    private void snapToTick(int newProgress) {
        if (lastTouchProgress == newProgress) {
            return;
        }

        lastTouchProgress = newProgress;

        // Moving more than snapThreshold away from the last pending tick sets hasTouchPosition, so
        // coming back to the same tick is treated as a fresh snap.
        if (Math.abs(newProgress - pendingTick) > snapThreshold && pendingTick != -1) {
            hasTouchPosition = true;
        }
        int adjustedProgress = Math.round(newProgress);
        int tickIndex = calcTickIndex(adjustedProgress);

        int paddedWidth = getWidth() - getPaddingEnd() - getPaddingStart();
        if (paddedWidth > 0) {
            // Integer maths, e.g. range 100, a 15 px snap distance and 500 px of track give
            // 100*15/500 = 3 progress units.
            snapPixelThreshold = (getMax() - getMinCompat()) * SNAP_DISTANCE_DP / paddedWidth;
        }

        // calcTickIndex returns -1 when there is no tick to use; otherwise the snap needs the
        // progress to be within snapPixelThreshold of that tick's stored progress.
        if (tickIndex != -1 && Math.abs(newProgress - tickPositions[tickIndex]) < snapPixelThreshold) {
            if (lastTickIndex != tickIndex || hasTouchPosition) {
                resetToastState();
                lastTickIndex = tickIndex;
                hasTouchPosition = false;
                pendingTick = newProgress;
            }
        }
    }

    /**
     * Updates a toast that is already showing: it sets new text, measures the anchor for positionX
     * and moves the view or PopupWindow. It restarts the hide countdown, and dismisses the toast
     * if there is no text view.
     */
    private void positionToastWithAnchor(int positionX, int popupProgress, int tickValue) {
        setToastContent(tickValue >= 0 ? tickValue : popupProgress);
        final int[] anchor = new int[2];
        measureToastContainer(anchor, positionX);
        if (toastContentReady) {
            if (isToastVisible()) {
                if (hasToastView()) {
                    showToastAt(getToastLocation(anchor));
                } else {
                    // The update is posted. toastPopupWindow may have been dropped by onStretchHook
                    // before the post runs.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (toastPopupWindow == null) {
                                return;
                            }
                            toastPopupWindow.update(VAbsSeekbarNewStyle.this, anchor[0], anchor[1], -1, -1);
                        }
                    });
                }
                // Reposting on each update pushes the hide back, so the toast stays up as long as
                // updates keep arriving within popupHideDelay.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, popupHideDelay);
            }
        } else {
            dismissToast();
        }
    }

    /**
     * Equal values return at once, so no animator is created for a move to the current value.
     * Otherwise it animates from current to target and shows the toast text for the target at the
     * current position.
     */
    private void animateProgress(float currentProgress, float target) {
        if (currentProgress == target) {
            return;
        }

        ensureVisualAnimator();
        animateVisualProgress(currentProgress, target);
        updateToast(Math.round(target), Math.round(currentProgress));
    }

    private void animateVisualProgress(float start, float end) {
        // The target is stored before the cancel below, so the end callback fired by cancelling an
        // earlier run already applies this new target.
        animTargetProgress = end;
        if (visualAnimator == null) return;
        // Cancelling a running ValueAnimator fires its cancel and end listeners before the new run
        // starts.
        if (visualAnimator.isRunning()) visualAnimator.cancel();
        visualAnimator.setFloatValues(start, end);
        visualAnimator.start();
    }

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Hides the toast in whichever host holds it, without cancelling the pending dismissTask;
     * hidePopup also does that.
     */
    private void dismissToast() {
        if (hasToastView()) {
            hideToastAnimated();
        } else if (toastPopupWindow != null && toastPopupWindow.isShowing()) {
            toastPopupWindow.dismiss();
        }
    }

    private void hideToastAnimated() {
        // Returns early when toasts are off, when there is no toast view, or when the view is not
        // VISIBLE, so a hidden toast is not animated again.
        if (!toastEnabled || !hasToastView() || toastContainerView.getVisibility() != View.VISIBLE) return;
        if (!popupDismissing) {
            popupDismissing = true;
            Animation hideAnim = AnimationUtils.loadAnimation(themeContext, R.anim.torviria_seekbar_popup_view_dismiss_rom14_0);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popupDismissing = false;
                    toastContainerView.setTranslationX(toastContainerView.getTranslationX());
                    toastContainerView.setTranslationY(toastContainerView.getTranslationY());
                    // INVISIBLE rather than GONE keeps the view in its host, so the next show does
                    // not need to add it again.
                    toastContainerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toastContainerView.startAnimation(hideAnim);
        }
    }

    /**
     * Draws tick marks evenly across the padded track. The canvas is moved one step per tick and
     * each mark is drawn at the origin; skipped ticks still move the canvas so later marks keep
     * their places.
     */
    private void drawTickMarks(Canvas canvas) {
        if (tickMark == null) return;
        // Each tick draw clears isPendingReset, the flag set by a thumb touch or stretch.
        resetOnLayoutPending();
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        int positionsToCompute = tickCount - 1;
        // With tickCount - 1 steps, fewer than three ticks draw nothing.
        if (positionsToCompute <= 1) return;
        int markWidth = tickMark.getIntrinsicWidth();
        int markHeight = tickMark.getIntrinsicHeight();
        // A negative intrinsic size, as Drawable reports for no intrinsic size, falls back to a
        // half-size of 1.
        int halfWidth = markWidth >= 0 ? markWidth / 2 : 1;
        int halfHeight = markHeight >= 0 ? markHeight / 2 : 1;

        int centerY = getHeight() / 2;
        tickMark.setBounds(-halfWidth, centerY - halfHeight, halfWidth, centerY + halfHeight);
        float availableWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight() - markWidth);
        // E.g. width 500, padding 20 each side, an 8 px mark and 5 ticks give (500-40-8)/4 = 113
        // px per step, starting at paddingStart + 4.
        float stepDist = availableWidth / (float) positionsToCompute;
        int checkCount = canvas.save();
        canvas.translate(getPaddingStart() + halfWidth, 0);
        for (int i = 0; i < tickCount; i++) {
            // Ticks already covered by the progress are not drawn, but the canvas still advances.
            if (isTickReached(i)) {
                if (i != tickCount - 1) {
                    canvas.translate(stepDist, 0);
                }
                continue;
            }
            if (tickGearIndex != -1 && i == tickGearIndex && gearTickDrawable != null) {
                gearTickDrawable.setBounds(tickMark.getBounds());
                gearTickDrawable.draw(canvas);
                if (i != tickCount - 1) {
                    canvas.translate(stepDist, 0);
                }
                continue;
            }
            if (isStretching) {
                // While stretching without isStartStretch, marks other than the last are drawn
                // only when forceTickMark is set, and the canvas advances only in that case.
                if (!isStartStretch) {
                    if (forceTickMark && i != tickCount - 1) {
                        tickMark.draw(canvas);
                        canvas.translate(stepDist, 0);
                    }
                    continue;
                }
                // The first tick is hidden while stretching from the start
                if (i == 0) {
                    canvas.translate(stepDist, 0);
                    continue;
                }
            }
            // The last tick is drawn without a move, so the translation total stays at
            // positionsToCompute steps.
            if (i != tickCount - 1) {
                tickMark.draw(canvas);
                canvas.translate(stepDist, 0);
            } else {
                tickMark.draw(canvas);
            }
        }
        // Restores to the saved count so the translations don't leak into thumb drawing.
        canvas.restoreToCount(checkCount);
    }

    // While dragging, moves from the current progress by the drag distance with resistance between ticks;
    // fast flings move without resistance.
    private int computeFlingProgress(int paddedWidth, int targetProgressInput) {
        // Outside a touch the request is used as it is.
        if (!enableStateChangeDelay) {
            return targetProgressInput;
        }

        int currentProgress = getProgress();
        int progressInput = targetProgressInput;
        // A request against the drag direction keeps the current progress, so the thumb never
        // jumps backwards during a drag.
        if (reversedDrag) {
            if (progressInput > currentProgress) {
                return currentProgress;
            }
        } else if (progressInput < currentProgress) {
            return currentProgress;
        }

        // Pixels per tick interval, e.g. 400 px and 5 ticks give 100.
        int exceptWidth = paddedWidth / (tickPositions.length - 1);
        // The touch x, stored in invalidStretchPos, is scaled by track width over screen width,
        // has start padding taken off, and is clamped at 0.
        float distanceFromStart = Math.max(
                (float) paddedWidth / VDeviceUtils.getScreenWidth(themeContext) * invalidStretchPos - getPaddingStart(),
                0.0f
        );

        float positionWithinStep = distanceFromStart % exceptWidth;
        float resistanceFactor;
        if (velocityTracker != null && Math.abs(velocityTracker.getXVelocity()) >= velocityThreshold) {
            resistanceFactor = 1.0f;
        } else {
            // Resistance falls from 0.9 at a step's start toward about 0.82 near its end, e.g. 50
            // px into a 100 px step gives 9/10.5 ≈ 0.857.
            resistanceFactor = 9.0f / (positionWithinStep / exceptWidth + 10);
        }
        // E.g. a 40 px move on a 400 px track with range 100 is 10 progress units; times 0.857 and
        // truncated, that is 8.
        int totalMove = (int) (distanceToProgress(lastMoveDistance) * resistanceFactor);
        return reversedDrag ? currentProgress - totalMove : currentProgress + totalMove;
    }

    /**
     * Moves the shown progress from `from` to targetProgress in 50 ms, then snaps to the tick. The
     * animator is made once and later runs only get new values, so its listeners always read the
     * current targetProgress.
     */
    private void startProgressAnimation(int from) {
        // A stretch-enabled bar that is stretching toward 0 is not animated.
        if (isProgressStretchEnabled() && isStretching && targetProgress == 0) {
            return;
        }
        if (touchAnimator == null) {
            touchAnimator = ValueAnimator.ofFloat(from, targetProgress);
            touchAnimator.setInterpolator(translateInterpolator);
            touchAnimator.setDuration(50);
            touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animValue = (float) animation.getAnimatedValue();
                    updateDisplayProgress(Math.round(animValue), false);
                    updateToast(Math.round(targetProgress), Math.round(animValue));
                }
            });
            touchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled run still lands on targetProgress, so the bar is never left
                    // partway between values.
                    updateDisplayProgress(Math.round(targetProgress), false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateDisplayProgress(Math.round(targetProgress), false);
                    snapToTick(Math.round(targetProgress));
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } else {
            touchAnimator.setFloatValues(from, targetProgress);
        }
        // Cancelling first ends the previous run through the listeners above before the new one
        // starts.
        if (touchAnimator != null && touchAnimator.isRunning()) {
            touchAnimator.cancel();
        }
        touchAnimator.start();
    }

    /**
     * Uses the velocity from the last computeCurrentVelocity call in ACTION_MOVE, in px/s; with no
     * tracker it returns 0, which never beats the threshold.
     */
    private float getXVelocity() {
        return velocityTracker != null ? Math.abs(velocityTracker.getXVelocity()) : 0;
    }

    /**
     * Builds the tap and settle animator once. Its duration and interpolator are read here, so
     * setupVigourTheme must have run first, and later theme changes don't reach it.
     * accessibilityManager2 from initDrawables is read on every frame.
     */
    private void ensureVisualAnimator() {
        if (visualAnimator != null) return;
        visualAnimator = ValueAnimator.ofFloat();
        visualAnimator.setInterpolator(translateInterpolator);
        visualAnimator.setDuration(translateDuration);
        visualAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedProgress = (float) animation.getAnimatedValue();
                // With touch exploration on, frames only move the drawable level and thumb through
                // setVisualProgress; the real progress is set in onAnimationEnd.
                if (accessibilityManager2.isEnabled()
                        && accessibilityManager2.isTouchExplorationEnabled()) {
                    setVisualProgress(android.R.id.progress, animatedProgress);
                } else {
                    updateDisplayProgress(Math.round(animatedProgress), false);
                }
                updateToast(Math.round(animTargetProgress), Math.round(animatedProgress));
            }
        });
        visualAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // With immediateProgress the listener hears the final value and touch tracking
                // stops at the start, not after the animation.
                if (immediateProgress) {
                    dispatchProgressChanged(animTargetProgress, true);
                    stopTrackingTouch();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final value; the last argument is false with immediateProgress, so
                // onAnimationStart's notification is not sent twice.
                applyProgress(Math.round(animTargetProgress), true, false, true, true, !immediateProgress);
                if (!immediateProgress) {
                    dispatchProgressChanged(animTargetProgress, true);
                    stopTrackingTouch();
                }
                // beginDrag sets dismissOnEnd and ACTION_CANCEL clears it, so a finished drag
                // hides the popup as soon as the settle animation ends.
                if (dismissOnEnd) {
                    hidePopup();
                }
                dismissOnEnd = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                stopTrackingTouch();
                if (dismissOnEnd) {
                    hidePopup();
                }
                dismissOnEnd = false;
            }
        });
    }

    /**
     * A tick counts as covered only in thumb-centre mode, without forceTickMark, with more than
     * one tick, and when GearUtils allows hiding. The progress must be strictly past the tick's
     * value, so the tick under the thumb is still drawn.
     */
    private boolean isTickReached(int tickIndex) {
        if (!isProgressInThumbCenter || forceTickMark) {
            return false;
        }
        if (tickCount <= 1) {
            return false;
        }
        return GearUtils.shouldHideCoveredTicks(themeContext)
                && getProgressInternal() > tickPositions[tickIndex];
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Does nothing unless the level or the ticks changed; it rebuilds stale tick positions, then
     * moves to the progress of currentTick without animation.
     */
    private void applyPendingTicks() {
        if (!levelChanged && !ticksDirty) return;
        if (tickPositions == null || ticksDirty) {
            buildTickPositions();
        }
        applyProgress(tickPositions[currentTick], false, false, true, false, forceChangeCallback);
        levelChanged = false;
    }

    /**
     * Converts a pixel distance to progress units; e.g. 40 px on a 400 px track with range 100 and
     * no bias gives 10. Unlike xToProgress it adds no minimum, so it measures a length, not a
     * position.
     */
    private float distanceToProgress(float distance) {
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float ratio = (distance / trackWidth) + progressBias;
        int progressRange = getMax() - getMinCompat();
        return ratio * progressRange;
    }

    /**
     * The tracker is recycled and nulled, so the next gesture obtains a fresh one from the pool.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Sets the progress, then moves the thumb, passing Integer.MIN_VALUE where invalidateLayout
     * passes thumbTop; the return value is always true.
     */
    private boolean updateDisplayProgress(int newProgress, boolean fromUser) {
        applyProgressValue(newProgress, fromUser);
        onThumbChanged(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    /**
     * Only the layer with android.R.id.progress moves the thumb, and it uses the drawable's scale
     * rather than the integer progress.
     */
    private void onVisualProgressChanged(int id, float drawableProgress) {
        boolean valid = false;
        if (id == android.R.id.progress) {
            valid = true;
        }
        if (valid && (this.thumb != null)) {
            onThumbChanged(getWidth(), this.thumb, drawableProgress, Integer.MIN_VALUE);
            invalidate();
        }
    }

    /**
     * Passes the requested value through progressForPosition before setProgress, with animate
     * passed on as given.
     */
    private void setSnappedProgress(int newProgress, boolean animate) {
        int currentPos = progressForPosition(newProgress);
        setProgress(currentPos, animate);
    }

    /**
     * Jumps the track and thumb to full height at once, without stretchAnimator; state-thumb
     * styles are left alone.
     */
    private void enlargeThumb() {
        if (isProgressInThumbCenter && !useStateThumbStyle) {
            isPendingReset = true;
            trackHeight = currentMaxHeight;
            currentThumbSize = currentMaxHeight;
            invalidateLayout(getWidth(), getHeight());
        }
    }

    /**
     * Text comes from the ToastTextProvider when one is set, else from tickDescriptions at the
     * tick index. A missing text view leaves toastContentReady false.
     */
    private void setToastContent(int tickValue) {
        toastContentReady = false;
        if (toastTextView != null) {
            int index = calcTickIndex(tickValue);
            if (toastListener != null) {
                toastTextView.setText(toastListener.getText(tickValue, index));
            } else if (tickDescriptions != null && tickDescriptions.size() > index) {
                String desc = (String) tickDescriptions.get(index);
                toastTextView.setText(desc);
            }
            toastContentReady = true;
        }
    }

    /**
     * Finds the layer with the given id in a LayerDrawable, falling back to the whole drawable.
     * The level is set from the scale, e.g. 0.25 gives 2500 of Drawable's 0–10000 range. The thumb
     * is then moved.
     */
    private void setVisualProgress(int layerId, float animProgress) {
        visualProgress = animProgress;
        Drawable target = getCurrentDrawableCompat();
        if (target instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) target).findDrawableByLayerId(layerId);
            if (layer != null) {
                target = layer;
            } else {
                target = getCurrentDrawableCompat();
            }
        }
        float layerFactor = getProgressScale(animProgress);
        if (target != null) {
            int drawableLevel = (int) (layerFactor * 10000);
            target.setLevel(drawableLevel);
        } else {
            invalidate();
        }
        this.onVisualProgressChanged(layerId, layerFactor);
    }

    /**
     * Shows a hidden toast with text and position for positionX. A view host animates in at once;
     * a PopupWindow is shown on the next message, because onStretchHook may replace it meanwhile.
     * The hide countdown restarts in every case.
     */
    private void showToastAndPopup(int positionX, int popupProgress, int tickValue) {
        setToastContent(tickValue >= 0 ? tickValue : popupProgress);

        final int[] anchor = new int[2];

        measureToastContainer(anchor, positionX);

        if (!toastContentReady) {
            dismissToast();
        } else {
            if (!isToastVisible()) {
                // A view that is not attached is not shown, but the hide timer below is still
                // posted.
                if (isAttachedToWindow()) {
                    if (hasToastView()) {
                        showPopupAnimated(getToastLocation(anchor));
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (toastPopupWindow == null) {
                                    return;
                                }
                                toastPopupWindow.showAsDropDown(VAbsSeekbarNewStyle.this, anchor[0], anchor[1]);
                                if (toastContainerView != null) {
                                    Animation showAnim = AnimationUtils.loadAnimation(themeContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
                                    toastContainerView.startAnimation(showAnim);
                                }
                            }
                        });
                    }
                }
            }
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(dismissTask, popupHideDelay);
        }
    }

    /**
     * The toast is placed at animation start, so its first visible frame is already at the anchor;
     * popupDismissing is cleared so a later hide can run.
     */
    private void showPopupAnimated(final int[] anchor) {
        if (!toastEnabled || !hasToastView()) return;
        popupDismissing = false;
        Animation showAnim = AnimationUtils.loadAnimation(themeContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showToastAt(anchor);
                toastContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toastContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toastContainerView.startAnimation(showAnim);
    }

    /**
     * Turns the current move into a drag: it marks the view pressed, redraws the thumb area and
     * notifies start tracking. It applies this event as a drag step and keeps the parent from
     * intercepting the rest of the gesture.
     */
    private void beginDrag(MotionEvent event) {
        setPressed(true);
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        isDragging = true;
        // The popup is then hidden when the settle animation ends, unless ACTION_CANCEL clears
        // this.
        dismissOnEnd = true;
        touchStartX = event.getX();
        startTrackingTouch();
        handleTouchProgress(event, false, false);
        requestParentNoIntercept();
    }

    /**
     * Grows the track and thumb over stretchDuration when the thumb is touched or dragged. It runs
     * only when animation is on, the progress is thumb-centred, the view does not clip parent
     * children and vigourStyle is set.
     */
    private void startThumbAnimation() {
        if (!animateThumbEnabled) return;
        if (!isProgressInThumbCenter || clipParentChildren || !vigourStyle) return;
        // Set before the state-thumb return, so a touch on a state thumb still counts as pending
        // and blocks the vertical hand-off in ACTION_MOVE.
        isPendingReset = true;
        if (useStateThumbStyle) {
            return;
        }
        if (stretchAnimator == null) {
            stretchAnimator = ValueAnimator.ofFloat(0, 1);
            stretchAnimator.setInterpolator(stretchInterpolator);
            stretchAnimator.setDuration(stretchDuration);
            stretchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float stretchRatio = (float) animation.getAnimatedValue();
                    // The track grows from minHeight to currentMaxHeight, and the thumb grows from its
                    // intrinsic height to currentMaxHeight, in step.
                    trackHeight = (int) (minHeight + (currentMaxHeight - minHeight) * stretchRatio);
                    float h = generatedThumb.getIntrinsicHeight();
                    // E.g. a 6 px intrinsic thumb, currentMaxHeight 12 and ratio 0.5 give 9 px;
                    // the track moves by the same ratio from minHeight.
                    currentThumbSize = (int) (h + (currentMaxHeight - generatedThumb.getIntrinsicHeight()) * stretchRatio);
                    invalidateLayout(getWidth(), getHeight());
                }
            });
        }
        stretchAnimator.start();
    }

    /**
     * Maps a touch x to progress. Touches outside the padded track clamp to the range ends,
     * without bias or offset. Touches inside get progressBias and progressOffset added, so
     * in-track values can go past the clamped ends.
     */
    private float xToProgress(float x) {
        int paddedWidth = getWidth();
        int trackWidth = paddedWidth - getPaddingLeft() - getPaddingRight();
        float progressRatio;
        float offset = 0.0f;
        int progressRange;
        if (isLayoutRtl() && mirrorForRtl) {
            if (x > paddedWidth - getPaddingLeft()) {
                progressRatio = 0.0f;
            } else if (x < getPaddingLeft()) {
                progressRatio = 1.0f;
            } else {
                // Mirrored, e.g. width 440, padding 20, track 400 and x 120 give (400-120+20)/400
                // = 0.75, i.e. 75 on a 0–100 range.
                progressRatio = (trackWidth - x + getPaddingLeft()) / (float) trackWidth + progressBias;
                offset = progressOffset;
            }
            progressRange = getMax() - getMinCompat();
        } else {
            if (x < getPaddingLeft()) {
                progressRatio = 0.0f;
            } else if (x > paddedWidth - getPaddingRight()) {
                progressRatio = 1.0f;
            } else {
                // E.g. the same 440 px bar with x 120 gives (120-20)/400 = 0.25, i.e. 25.
                progressRatio = (x - getPaddingLeft()) / (float) trackWidth + progressBias;
                offset = progressOffset;
            }
            progressRange = getMax() - getMinCompat();
        }
        return offset + (progressRatio * progressRange + getMinCompat());
    }

    /**
     * Applies a touch x in one of three modes. isDown animates a tap to the touched tick, or to
     * the raw value when sticking is off. Outside a drag it settles the current progress onto its
     * own tick. During a drag it sets the value directly through setProgressWithTicks.
     */
    private void handleTouchProgress(MotionEvent event, boolean isDown, boolean isMove) {
        float positionRatio = Math.round(event.getX());
        float pos = xToProgress(positionRatio);
        if (isDown && allowStepOnDrag) {
            float animatingValue = getProgress();
            // With immediateProgress a tap during a running animation starts from the pending
            // target, not the shown value, so fast taps chain from where the bar is going.
            if (immediateProgress && animTargetProgress != -1 && visualAnimator != null && visualAnimator.isRunning()) {
                animatingValue = animTargetProgress;
            }
            int stepIndex = progressForPosition(Math.round(pos));
            int toMove = !stickEnabled ? Math.round(pos) : stepIndex;
            animateProgress(animatingValue, toMove);
        } else {
            if (!enableStateChangeDelay) {
                float progressOut = getProgress();
                // This settles on the tick nearest the current progress, not the touch position,
                // unless sticking is off.
                int nearestTick = progressForPosition(Math.round(progressOut));
                if (!stickEnabled) {
                    nearestTick = Math.round(pos);
                }
                animateProgress(progressOut, nearestTick);
            } else {
                int currentProgress = getProgress();
                int newTickIndex = calcTickIndex((int) pos);
                int oldTickIndex = calcTickIndex(currentProgress);
                // Jump directly when the touch skips more than one tick
                if (Math.abs(newTickIndex - oldTickIndex) > 1) {
                    currentProgress = progressForPosition(Math.round(pos));
                    setProgress(currentProgress);
                }
                currentProgress = progressForPosition(Math.round(pos));
                int roundedTarget = Math.round(pos);
                setProgressWithTicks(roundedTarget, true, false, false, false);
            }
        }
    }

    @Override
    protected void animateProgressIfNeeded() {
        if (!animateThumbEnabled && !vigourStyle) {
            return;
        }
        super.animateProgressIfNeeded();
    }

    @Override
    void startTrackingTouch() {
        isDragging = true;
        if (gearChangeListener != null) {
            gearChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void stopTrackingTouch() {
        isDragging = false;
        if (gearChangeListener != null) {
            gearChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * The toast view is detached from any earlier parent so it can be re-added. It is hosted by
     * anchorView if present, else the activity's content FrameLayout, else a new PopupWindow.
     * toastPopupWindow and toastFrameLayout are reset first so only one host is set.
     */
    @Override
    protected void onStretchHook() {
        if (toastContainerView == null) {
            toastContainerView = LayoutInflater.from(themeContext).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        }
        if (toastContainerView != null && toastContainerView.getParent() != null) {
            ((ViewGroup) toastContainerView.getParent()).removeView(toastContainerView);
        }
        toastFrameLayout = null;
        toastPopupWindow = null;
        if (anchorView != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            anchorView.addView(toastContainerView, lp);
            toastContainerView.setVisibility(View.INVISIBLE);
        } else if (getContext() instanceof Activity
                && ((Activity) getContext()).findViewById(android.R.id.content) instanceof FrameLayout) {
            toastFrameLayout = (FrameLayout) ((Activity) getContext()).findViewById(android.R.id.content);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            toastFrameLayout.addView(toastContainerView, lp);
            toastContainerView.setVisibility(View.INVISIBLE);
        } else {
            toastPopupWindow = new PopupWindow(toastContainerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toastPopupWindow.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
        }

        // Resolves the toast colour id from the global theme; toastColorId > 0 below means the
        // lookup found it.
        toastColorId = VGlobalThemeUtils.getGlobalIdentifier(
                themeContext,
                R.color.torviria_vseekbar_toast_color_rom14_0,
                applyGlobalTheme,
                "torviria_vseekbar_toast_color_rom14_0",
                "color",
                "vivo");

        // The text view is looked up only once, so its weight and tint are not applied again on
        // later calls.
        if (toastTextView == null) {
            toastTextView = (TextView) toastContainerView.findViewById(R.id.torviria_toast_textview);
            float systemRomVersion = VRomVersionUtils.getMergedRomVersion(themeContext);
            if (systemRomVersion >= 14) {
                VTextWeightUtils.setTextWeight60(toastTextView);
            }

            // The tint uses SRC_ATOP, so it recolours the background's drawn pixels and keeps its
            // shape.
            if (applyGlobalTheme && toastColorId > 0 && toastTextView != null
                    && toastTextView.getBackground() != null) {
                int resolvedColorId = VResUtils.getColor(themeContext, toastColorId);
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(resolvedColorId, PorterDuff.Mode.SRC_ATOP);
                toastTextView.getBackground().setColorFilter(colorFilter);
            }
        }
        updateToastLayout();
    }

    /**
     * The thumb and progress drawables fall back to generated ones when the global theme is off or
     * its drawables are missing. setupVigourTheme reads thumb, so a thumb must be set
     * before it runs.
     */
    @Override
    protected void initDrawables() {
        VLogUtils.d("VAbsSeekbarNewStyle_vseekbar_6.1.0.3", "init");
        // The flags are set before the drawables are built below.
        isCompatible = false;
        enableBackgroundCorner = true;
        // visualAnimator's frame listener reads this, so initDrawables must run before any tap
        // animation.
        accessibilityManager2 = (AccessibilityManager) themeContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With the global theme, the thumb is a state drawable built from normal, pressed and
        // selected images.
        if (applyGlobalTheme) {
            int thumbId = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_seek_thumb_normal_light",
                    "drawable",
                    "vivo"
            );
            int pressedId = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_seek_thumb_pressed_light",
                    "drawable",
                    "vivo"
            );
            int selectedId = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_seek_thumb_selected_light",
                    "drawable",
                    "vivo"
            );
            stateThumbDrawable = GearUtils.createStateThumbDrawable(
                    VResUtils.getDrawable(themeContext, thumbId),
                    VResUtils.getDrawable(themeContext, pressedId),
                    VResUtils.getDrawable(themeContext, selectedId)
            );

            if (stateThumbDrawable != null) {
                setThumbInternal(stateThumbDrawable);
            }
        }
        // When the theme is off or gave no state thumb, a generated thumb is used;
        // startThumbAnimation reads generatedThumb's intrinsic height.
        if (!applyGlobalTheme || stateThumbDrawable == null) {
            int fillColor = VResUtils.getColor(themeContext, R.color.torviria_seekbar_track_gradient_endColor_rom13_5);
            generatedThumb = GearUtils.createThumbDrawable(themeContext, fillColor, -1);
            setThumbInternal(generatedThumb);
        }
        // Tick marks are square, both sides set from seekbar_gear_width.
        setTickMarkInternal(GearUtils.createTickMarkDrawable(
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                VResUtils.getColor(themeContext, R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5),
                false, 0
        ));
        setThumbOffset(VResUtils.getDimensionPixelOffset(themeContext, R.dimen.vigour_seekbar_thumbOffset));
        // The touch slop is the pixel distance ACTION_MOVE needs before a move counts as
        // horizontal or vertical.
        touchSlop = ViewConfiguration.get(themeContext).getScaledTouchSlop();
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        if (applyGlobalTheme) {
            int seekbarBg = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_progress_horizontal_background_bg_light",
                    "drawable",
                    "vivo"
            );
            int seekbarProgress = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_progress_horizontal_progress_bg_light",
                    "drawable",
                    "vivo"
            );
            int seekbarSecondary = VGlobalThemeUtils.getGlobalIdentifier(
                    themeContext,
                    "vigour_progress_horizontal_secondery_bg_light",
                    "drawable",
                    "vivo"
            );
            // The themed progress drawable is layered from background, progress and secondary
            // images at minHeight.
            stateProgressDrawable = GearUtils.createLayerProgressDrawable(
                    themeContext,
                    VResUtils.getDrawable(themeContext, seekbarBg),
                    VResUtils.getDrawable(themeContext, seekbarProgress),
                    VResUtils.getDrawable(themeContext, seekbarSecondary),
                    minHeight, true);
            if (stateProgressDrawable != null) {
                setProgressDrawableInternal(stateProgressDrawable);
            }
        }
        if (!applyGlobalTheme || stateProgressDrawable == null) {
            int trackId = R.color.torviria_seekbar_color_seekbar_background_rom13_5;
            int trackColor = VResUtils.getColor(themeContext, trackId);
            // With highlightProgress off, the progress and secondary colours are 0, so only the
            // track colour shows.
            int progressColor = highlightProgress
                    ? VResUtils.getColor(themeContext, R.color.torviria_seekbar_track_gradient_startColor_rom13_5)
                    : 0;
            int secondaryColor = highlightProgress
                    ? VResUtils.getColor(themeContext, R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)
                    : 0;
            progressDrawable = GearUtils.createProgressDrawable(themeContext, trackColor, progressColor, secondaryColor);
            setProgressDrawableInternal(progressDrawable);
        }
        // The toast host is built before setupVigourTheme, which needs the thumb set above.
        onStretchHook();
        setupVigourTheme();
    }

    /**
     * Centres the track and thumb vertically in the padded height, e.g. height 48, no padding,
     * track 4 and thumb 12 give trackTop 22 and thumbTop 18. The track is shifted left by
     * startStretchDistance and widened by the stretch width.
     */
    @Override
    protected void invalidateLayout(int w, int h) {
        if (thumb == null) {
            return;
        }
        super.invalidateLayout(w, h);
        int viewHeight = h - getPaddingTop() - getPaddingBottom();
        Drawable progressDrawableLocal = getCurrentDrawableCompat();
        Drawable thumb = this.thumb;
        int maxSize = Math.max(currentThumbSize, trackHeight);
        int trackTop = (viewHeight - trackHeight) / 2;
        int thumbTop = (viewHeight - maxSize) / 2;
        if (progressDrawableLocal != null) {
            int trackLeft = -startStretchDistance;
            int trackRight = (w - getPaddingEnd() - getPaddingStart()) + getStretchWidth() + trackLeft;
            progressDrawableLocal.setBounds(trackLeft, trackTop, trackRight, trackTop + trackHeight);
        }
        if (thumb != null) {
            onThumbChanged(w, thumb, getScale(), thumbTop);
        }
    }

    @Override
    protected boolean supportsGearAdjust() {
        return true;
    }

    /**
     * Unlike dismissToast it first cancels the pending dismissTask, so no later hide fires after
     * this one.
     */
    public void hidePopup() {
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        if (hasToastView()) {
            hideToastAnimated();
        } else if (toastPopupWindow != null && toastPopupWindow.isShowing()) {
            toastPopupWindow.dismiss();
        }
    }

    @Override
    public void setShowToast(boolean isShow) {
        toastEnabled = isShow;
    }

    /**
     * drawTrack calls it, so a subclass can replace only the tick drawing.
     */
    protected void drawTicks(Canvas c) {
        drawTickMarks(c);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * The progress is drawn before the ticks so marks sit on top of the track, and both are below
     * the thumb.
     */
    void drawTrack(Canvas canvas) {
        drawProgress(canvas);
        drawTicks(canvas);
    }

    @Override
    protected void drawBelowThumb(Canvas canvas) {
        drawTrack(canvas);
    }

    @Override
    protected void drawAboveThumb(Canvas canvas) {
        drawThumb(canvas);
    }

    @Override
    public int getCurrentTickLevel() {
        return currentTick;
    }

    /**
     * The progress argument is not passed on; notifyTickChanged gets only fromUser and
     * forceChangeCallback.
     */
    void dispatchProgressChanged(float progress, boolean fromUser) {
        notifyTickChanged(fromUser, forceChangeCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshColorOnAttach) {
            refreshColors();
        }
    }

    /**
     * The pending hide is removed first so it can't run after detach. A view in anchorView is
     * hidden at once rather than animated, and the other hosts are hidden as usual before the base
     * detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(dismissTask);
        if (anchorView != null) {
            popupDismissing = false;
            toastContainerView.setTranslationX(toastContainerView.getTranslationX());
            toastContainerView.setTranslationY(toastContainerView.getTranslationY());
            toastContainerView.setVisibility(View.INVISIBLE);
        } else if (hasToastView()) {
            hideToastAnimated();
        } else if (toastPopupWindow != null && toastPopupWindow.isShowing()) {
            toastPopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Arrow, plus, equals and minus keys move by keyStep, reversed in RTL, e.g. progress 40 with
     * DPAD_RIGHT in RTL gives 39 before progressForPosition. applyProgress returns true on every
     * path, so these keys are consumed while the view is enabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int step = keyStep;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS: {
                    step = -step;
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS: {
                    break;
                }
                default: {
                    return super.onKeyDown(keyCode, event);
                }
            }
            int direction = isLayoutRtl() ? -step : step;
            int newProgress = getProgress() + direction;
            newProgress = progressForPosition(newProgress);
            if (setProgressWithTicks(newProgress, true, true, true, false)) {
                onEmptyHook();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets horizontal padding to 0, or to paddingLeftDimen on both sides in thumb-centre mode,
     * before measuring. The height is at least thumbSize; the width comes from the progress
     * drawable clamped to the min and max widths.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable progressDrawableLocal = getCurrentDrawableCompat();
        if (!isProgressInThumbCenter) {
            setPadding(/* left = */ 0, getPaddingTop(), /* right = */ 0, getPaddingBottom());
        } else {
            setPadding(/* left = */ paddingLeftDimen, getPaddingTop(), /* right = */ paddingLeftDimen, getPaddingBottom());
        }
        int intrinsicHeight;
        if (GearUtils.padStyleEnabled && VDeviceUtils.isPad()) {
            intrinsicHeight = thumbSize;
        } else {
            intrinsicHeight = (thumb == null) ? 0 : thumb.getIntrinsicHeight();
            if (intrinsicHeight < thumbSize) {
                intrinsicHeight = thumbSize;
            }
        }
        int dw = 0;
        int dh = 0;
        if (progressDrawableLocal != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), progressDrawableLocal.getIntrinsicWidth()));
            dh = intrinsicHeight;
            dh = Math.max(dh, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), progressDrawableLocal.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh = dh + (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
        // A new measure can change the width, so tick positions are marked to be rebuilt.
        ticksDirty = true;
    }

    /**
     * Gestures start at ACTION_DOWN, become a drag only on the second move past the touch slop,
     * and hand off to the parent on a vertical move. UP and CANCEL reset the drag state, settle or
     * tap, and refresh the toast.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside [0, width] is refused, so the view gets none of the rest of the
                // gesture.
                if (!canStartDrag(event)) {
                    return false;
                }
                lastUpdateTime = System.currentTimeMillis();
                enableStateChangeDelay = true;
                firstMove = true;
                isFirstStretch = true;
                recordTouchStart();
                getParent().requestDisallowInterceptTouchEvent(true);
                initVelocityTracker();
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                touchDownX = event.getX();
                downY = event.getY();
                invalidStretchPos = event.getX();
                // Touching the thumb directly starts the stretch animation
                if (isLayoutRtl() && mirrorForRtl) {
                    // Mirrored hit test against the thumb: the thumb's position is measured from
                    // the right edge of the track.
                    if (Math.abs(touchDownX - getPaddingRight() - width + thumbPosition) <= currentThumbSize) {
                        startThumbAnimation();
                        updateToast(-1, -1);
                    }
                } else {
                    if (Math.abs(touchDownX - getPaddingLeft() - thumbPosition) <= currentThumbSize) {
                        startThumbAnimation();
                        updateToast(-1, -1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchStartX = -10000;
                invalidStretchPos = -10000;
                enableStateChangeDelay = false;
                // Intercept is still blocked here, so the parent doesn't take the final event.
                getParent().requestDisallowInterceptTouchEvent(true);
                // After a vertical hand-off the gesture belongs to the parent, so the up is
                // ignored.
                if (interceptedScroll) {
                    interceptedScroll = false;
                    return false;
                }
                if (isDragging) {
                    if (stickEnabled) {
                        handleTouchProgress(event, false, false);
                    }
                    isDragging = false;
                    // Tracking stops here only if the progress is already on a tick value;
                    // otherwise the settle animation's end callback stops it.
                    if (getProgress() == progressForPosition(getProgress())) {
                        stopTrackingTouch();
                    }
                    setPressed(false);
                } else {
                    // A tap without a drag is handled as a brief drag, so listeners get start and
                    // stop around the tap step.
                    isDragging = true;
                    startTrackingTouch();
                    // The tap step runs only when isPendingReset is clear, so touching the thumb
                    // itself does not move it.
                    handleTouchProgress(event, !isPendingReset, false);
                    isDragging = false;
                    if (visualAnimator == null || !visualAnimator.isRunning()) {
                        stopTrackingTouch();
                    }
                }
                finishTouch();
                updateToast(-1, -1);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (velocityTracker == null) {
                    initVelocityTracker();
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per second, matching velocityThreshold.
                    final int pixelsPerSecond = 1000;
                    velocityTracker.computeCurrentVelocity(pixelsPerSecond);
                }
                if (isDragging) {
                    if (touchStartX != -10000) {
                        if (Math.abs(event.getX() - touchStartX) > 1) {
                            if (isLayoutRtl() && mirrorForRtl) {
                                // The direction counts as reversed only when the position change
                                // and the velocity agree; a move of 1 px or less keeps the
                                // previous direction.
                                reversedDrag = event.getX() - touchStartX > 0 && velocityTracker != null && velocityTracker.getXVelocity() > 0;
                            } else {
                                reversedDrag = event.getX() - touchStartX < 0 && velocityTracker != null && velocityTracker.getXVelocity() < 0;
                            }
                        }
                        lastMoveDistance = Math.abs(event.getX() - touchStartX);
                    }
                    touchStartX = event.getX();
                    invalidStretchPos = event.getX();
                    handleTouchProgress(event, false, true);
                    updateToast(-1, -1);
                    handleTouchMove(event);
                } else {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Vertical movement hands the gesture back to the parent
                    if ((Math.abs(y - downY) > touchSlop || y < 0) && !isPendingReset) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        interceptedScroll = true;
                        return false;
                    }
                    if (!interceptedScroll) {
                        if (Math.abs(x - touchDownX) > touchSlop) {
                            // The first horizontal move past the slop only jumps to the touched
                            // value and enlarges the thumb; the drag proper begins on the next
                            // move.
                            if (firstMove) {
                                firstMove = false;
                                setProgressWithTicks(Math.round(xToProgress(x)), false, false, false, false);
                                updateToast(-1, -1);
                                if (animateThumbEnabled && vigourStyle) {
                                    enlargeThumb();
                                }
                            } else {
                                if (!isPendingReset) {
                                    startThumbAnimation();
                                }
                                if (isLayoutRtl() && mirrorForRtl) {
                                    reversedDrag = x > touchDownX && velocityTracker != null && velocityTracker.getXVelocity() > 0;
                                } else {
                                    reversedDrag = x < touchDownX && velocityTracker != null && velocityTracker.getXVelocity() < 0;
                                }
                                lastMoveDistance = Math.abs(event.getX() - touchDownX);
                                updateToast(-1, -1);
                                beginDrag(event);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartX = -10000;
                invalidStretchPos = -10000;
                enableStateChangeDelay = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (interceptedScroll) {
                    interceptedScroll = false;
                    return false;
                }
                if (isDragging) {
                    isDragging = false;
                    // A cancelled drag keeps the popup after the settle animation; dismissTask
                    // hides it later.
                    dismissOnEnd = false;
                    if (visualAnimator == null || !visualAnimator.isRunning()) {
                        stopTrackingTouch();
                    }
                    setPressed(false);
                }
                finishTouch();
                updateToast(-1, -1);
                releaseVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            hidePopup();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            hidePopup();
        }
    }

    /**
     * Runs applyProgress with notification on. The arguments pass by position, so animate arrives
     * as useTickPosition and useTickLookup as fromTouchMove.
     */
    public boolean setProgressWithTicks(int progress, boolean animate, boolean useTickLookup,
                                        boolean updateTickPosition, boolean fromTouchMove) {
        return applyProgress(progress, animate, useTickLookup, updateTickPosition, fromTouchMove, true);
    }

    public boolean applyProgress(int requestedProgress, boolean useTickPosition, boolean fromTouchMove, boolean durationValue, boolean intervalScaleValue, boolean enableScaling) {
        // While a stretch is active during a touch, requests are ignored and reported as handled.
        if (isProgressStretchEnabled() && isStretching && enableStateChangeDelay) {
            return true;
        }
        targetProgress = requestedProgress;
        int paddedWidth = getWidth() - getPaddingEnd() - getPaddingStart();
        if (paddedWidth > 0) {
            // Progress units per tickSpacing pixels, e.g. range 100, tickSpacing 20 and 400 px
            // give 5; with no width yet it uses 1 % of the range.
            snapThreshold = (getMax() - getMinCompat()) * tickSpacing / paddedWidth;
        } else {
            snapThreshold = (getMax() - getMinCompat()) / 100;
        }
        int effectiveProgress = computeFlingProgress(paddedWidth, targetProgress);
        boolean stickEnable = false;
        // Stick to a nearby tick in the drag direction; a fast fling skips sticking
        for (int tickProgressValue : tickPositions) {
            if (Math.abs(effectiveProgress - tickProgressValue) >= snapThreshold) {
                continue;
            }
            // A tick catches the value only from the approach side, e.g. in a forward drag 38
            // sticks to tick 40 with threshold 5, but 42 does not.
            boolean shouldStick = reversedDrag ? (effectiveProgress >= tickProgressValue) : (effectiveProgress <= tickProgressValue);
            if (!shouldStick) {
                continue;
            }
            stickEnable = true;
            if (!stickEnabled) {
                continue;
            }
            float xVelocity = getXVelocity();
            // A fling faster than the threshold cancels sticking, so the fling value wins.
            if (xVelocity > velocityThreshold) {
                stickEnable = false;
                break;
            }
            if (!sSnapToTick && !isStretching) {
                targetProgress = tickProgressValue;
            } else {
                targetProgress = requestedProgress;
            }
            break;
        }
        // During a drag with no stick, the resisted fling value is used.
        if (!stickEnable && enableStateChangeDelay) {
            targetProgress = effectiveProgress;
        } else if (stickEnabled && stickEnable && enableStateChangeDelay
                && effectiveProgress != targetProgress
                && !isStretching) {
            // Sticking during a drag animates over 50 ms from the fling value to the tick unless
            // one is already running or the finger is fast.
            boolean shouldAnimate = touchAnimator == null || !touchAnimator.isRunning();
            if (shouldAnimate && getXVelocity() <= velocityThreshold) {
                startProgressAnimation(effectiveProgress);
            }
        }
        // With durationValue and sticking, the value goes through setSnappedProgress using
        // fromTouchMove as its animate flag; otherwise it is set directly with fromTouchMove as
        // fromUser.
        if (durationValue && stickEnabled && !isStretching) {
            setSnappedProgress(targetProgress, fromTouchMove);
        } else {
            applyProgressValue(targetProgress, fromTouchMove);
        }
        // snapToTick is left to touchAnimator's end callback while that animator runs.
        boolean canAnimate = touchAnimator == null || !touchAnimator.isRunning();
        if (canAnimate && stickEnabled && !isStretching && useTickPosition) {
            snapToTick(targetProgress);
        }
        onThumbChanged(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        if (enableScaling) {
            dispatchProgressChanged(targetProgress, useTickPosition);
        }

        return true;
    }

    @Override
    public void setAllowRefreshColorWhenAttach(boolean value) {
        VLogUtils.d("VAbsSeekbarNewStyle_vseekbar_6.1.0.3", " setAllowRefreshColorWhenAttach allow:" + value);
        this.refreshColorOnAttach = value;
    }

    @Override
    public void setEnableHighlightProgress(boolean value) {
        this.highlightProgress = value;
    }

    @Override
    public void setEnableStick(boolean value) {
        this.stickEnabled = value;
    }

    @Override
    public void setFollowSystemTalkback(boolean value) {
        this.followTalkback = value;
    }

    /**
     * Setting the same value does nothing; a change redraws so tick marks appear or hide at once.
     */
    public void setForceShowTickMark(boolean value) {
        if (forceTickMark == value) {
            return;
        }
        forceTickMark = value;
        invalidate();
    }

    @Deprecated
    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
    }

    @Override
    public void setProgressChangeImmediately(boolean value) {
        this.immediateProgress = value;
    }

    @Override
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return setProgressWithTicks(progress, fromUser, animate, true, false);
    }

    /**
     * The tick positions and accessibility delegate are rebuilt at once, so the new count applies
     * before the next layout.
     */
    @Override
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        ticksDirty = true;
        buildTickPositions();
        initAccessibilityDelegate();
    }

    /**
     * The colour is stored, but the track is tinted only when the bar does not follow system
     * colours or the system has no primary colour (-1).
     */
    @Override
    public void setToastColor(int color) {
        defaultColorEnabled = true;
        toastColor = color;

        boolean enabled = VThemeIconUtils.isSystemColorModeEnable();
        int themeColor = VThemeIconUtils.getSystemPrimaryColor();

        if (!followSystemColor || !enabled || themeColor == -1) {
            setTrackTint(color, false);
        }
    }

    @Override
    public void setToastTextColor(int color) {
        // -1 is ignored, so the text keeps its current colour.
        if (toastTextView != null && color != -1) {
            toastTextView.setTextColor(color);
        }
    }

    public void setVelocityThreshold(int threshold) {
        this.velocityThreshold = threshold;
    }

    /**
     * Reads the sizes, interpolators and durations for stretch, shrink and translate animations.
     * currentThumbSize comes from thumb, so a thumb must already be set, and it relays out at the
     * end. setMinHeight is called only on Android Q and later.
     */
    public void setupVigourTheme() {
        VLogUtils.d("VAbsSeekbarNewStyle_vseekbar_6.1.0.3 setupVigourTheme");
        Resources res = themeContext.getResources();
        currentMaxHeight = res.getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        trackHeight = res.getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        // minHeight starts equal to trackHeight; stretching grows trackHeight from here up to
        // currentMaxHeight.
        minHeight = trackHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setMinHeight(minHeight);
        }
        stretchInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
                getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5
        );
        progressAnimInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
                getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5
        );
        translateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
                getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0
        );
        stretchDuration = themeContext.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
        progressAnimDuration = themeContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translateDuration = themeContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);
        currentThumbSize = thumb.getIntrinsicHeight();
        setupAfterTheme();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the thumb and tick drawables redraw this view.
        return (thumb == who) || (tickMark == who) || super.verifyDrawable(who);
    }

    public interface SeekBarChangeListener {
    }

    @Override
    protected boolean isGradientStyle() {
        // Gradient styling follows highlightProgress, the same flag that chooses the fallback
        // progress colours.
        return highlightProgress;
    }

    /** Takes the progress and tells the listener when it changed. */
    private void applyProgressValue(int progress, boolean fromUser) {
        // The listener is told only when the stored progress really changed, so clamped or
        // repeated values send no callback.
        int old = getProgress();
        super.setProgress(progress);
        if (getProgress() != old && gearChangeListener != null) {
            gearChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void showToastAt(int[] location) {
        updateToastPosition(location);
    }

    private void resetToastState() {
        // Clearing the flag lets the next hide animation start again.
        popupDismissing = false;
    }

    private void updateToastLayout() {
        if (toastContainerView != null) {
            toastContainerView.requestLayout();
        }
    }

    /** After the theme is read, the bar is laid out again with its sizes. */
    private void setupAfterTheme() {
        updateLayout();
    }

    private void resetOnLayoutPending() {
        isPendingReset = false;
    }

    private void refreshColors() {
        refreshTheme();
    }

    private boolean canStartDrag(MotionEvent event) {
        // Both edges count as inside.
        return event.getX() >= 0 && event.getX() <= getWidth();
    }

    private void finishTouch() {
        // Ends touch mode and the pressed state, but does not change isDragging or stop tracking.
        enableStateChangeDelay = false;
        setPressed(false);
    }
}
