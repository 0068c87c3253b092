/*
 * Lets the user drag a floating side panel view, then hands it to AnimationController to fling or
 * snap it against the left edge (side 0) or the right edge (side 1). The controller reports
 * positions back through onUpdate and completion through onEnd. onEnd clamps Y into the vertical
 * limits and saves the place. initAnimator computes the edges from screen size, dp insets, shadow
 * width and extra padding, and passes them to the controller as bounds. The panel's place is
 * stored through PenManager as a vertical fraction and a snapped-left flag, which resetPosition
 * reads back. initAnimator must run before any touch is handled, because ACTION_DOWN calls cancel
 * on the controller directly.
 */
package com.android.notes.paintingkit.ui.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.android.notes.paintingkit.utils.PictureModeUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.utils.ScreenMetricsUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DensityUtils2;

import com.android.notes.paintingkit.utils.VelocityUtils;

import com.android.notes.paintingkit.manager.PenManager;

public class SideViewAnimationHelper implements go.UpdateListener, go.EndListener {
    private static final String TAG = "SideViewAnimationHelper";
    /**
     * 90000 is 300 squared, so a combined release speed above 300 pixels per second counts as a
     * fling.
     */
    private static final float VELOCITY_THRESHOLD_SQUARED = 90000.0f;
    private boolean bottomInsetEnabled;
    private final Context context;
    private float currentTranslationX;
    private float currentTranslationY;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean topInsetEnabled;
    private float touchRawX;
    private float touchRawY;
    private final View view;
    /**
     * Set by updateScreenSize and passed as the controller's bounds; they stay 0 until
     * initAnimator has run.
     */
    private float edgeLeft, edgeTop, edgeRight, edgeBottom;
    private float scale;
    /**
     * Passed as the first argument of setWindowSize and subtracted from edgeRight when finding the
     * midpoint that decides the side.
     */
    private final int anchorSide;
    /**
     * Offset applied to both vertical limits; updateScreenSize sets it to 0 dp.
     */
    private float translationOrigin;
    private int windowHeight;
    /**
     * True when the panel rests against edgeLeft; saved through PenManager and read back by
     * resetPosition.
     */
    private boolean snappedLeft;
    private ForceLocation forceLocation;
    private VelocityTracker velocityTracker;
    private AnimationController animationController;
    private boolean touchEnabled;
    private boolean scaleWithDensity;
    private int extraPadding;
    private boolean hasExtraPadding;
    private boolean needRefresh;
    private final ActivityManager activityManager;

    private enum ForceLocation {
        FORCE_NONE,
        FORCE_LEFT,
        FORCE_RIGHT
    }

    public SideViewAnimationHelper(Context context, View view, int layoutSide, int windowHeight) {
        // -1 marks that no touch is in progress, so getTouchRawX and getTouchRawY return -1
        // between gestures.
        this.touchRawX = -1.0f;
        this.touchRawY = -1.0f;
        this.downRawX = -1.0f;
        this.downRawY = -1.0f;
        this.downTranslationX = -1.0f;
        this.downTranslationY = -1.0f;
        this.topInsetEnabled = true;
        this.bottomInsetEnabled = true;
        this.scale = 1.0f;
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.view = view;
        this.anchorSide = layoutSide;
        this.windowHeight = windowHeight;
    }

    // No side is forced; the panel may rest on either edge.
    private ForceLocation resolveForceLocation() {
        return ForceLocation.FORCE_NONE;
    }

    private float getMaxTranslationY() {
        // The lowest top position that still keeps the whole window above edgeBottom; e.g.
        // edgeBottom 2000, windowHeight 600 and origin 0 give 1400.
        return (this.edgeBottom - ((float) this.windowHeight)) - this.translationOrigin;
    }

    private float getMinTranslationY() {
        // The highest allowed top position, just below the top inset.
        return this.translationOrigin + this.edgeTop;
    }

    private int getExtraPadding() {
        return this.hasExtraPadding ? this.extraPadding : 0;
    }

    // Maps a stored fraction (0..1, or -1 for centered) to a vertical translation.
    private float translationForFraction(float readFraction) {
        float minTranslationY = getMinTranslationY();
        float maxTranslationY = getMaxTranslationY();
        if (readFraction == -1.0f) {
            return (minTranslationY + maxTranslationY) / 2.0f;
        }
        if (readFraction == 0.0f) {
            return minTranslationY;
        }
        if (readFraction == 1.0f) {
            return maxTranslationY;
        }
        // Linear in between; e.g. min 236, max 1400 and fraction 0.25 give 236 + 1164 * 0.25 =
        // 527.
        return minTranslationY + ((maxTranslationY - minTranslationY) * readFraction);
    }

    /**
     * Inverse of translationForFraction, clamped to 0..1; e.g. Y 527 with limits 236 and 1400
     * gives 0.25. The two guards also keep the division from running when max equals min, since
     * every Y then meets one of them.
     */
    private float computeFraction() {
        float minTranslationY = getMinTranslationY();
        float maxTranslationY = getMaxTranslationY();
        if (this.currentTranslationY <= minTranslationY) {
            return 0.0f;
        }
        if (this.currentTranslationY >= maxTranslationY) {
            return 1.0f;
        }
        float currentTranslationY = (this.currentTranslationY - minTranslationY) / (maxTranslationY - minTranslationY);
        LogUtils2.d(TAG, "mCurrentTranslationY=" + this.currentTranslationY + ";minTranslationY=" + minTranslationY + ";maxTranslationY=" + maxTranslationY + ";mWindowHeight=" + this.windowHeight + ";wight=" + currentTranslationY);
        return currentTranslationY;
    }

    private void updateScale() {
        if (this.scaleWithDensity) {
            // The scale divides finger movement in ACTION_MOVE, so a scale of 2 moves the panel
            // half as far as the finger.
            this.scale = PictureModeUtils.getScale(this.activityManager);
        } else {
            this.scale = 1.0f;
        }
    }

    /**
     * The inset flags and extra padding only take effect here, so their setters need a later
     * initAnimator to change the limits.
     */
    private void updateScreenSize() {
        int screenWidth = ScreenMetricsUtils.getScreenWidth(this.context);
        int screenHeight = ScreenMetricsUtils.getScreenHeight(this.context);
        updateScale();
        float dimension = this.context.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_shadow_width);
        // Subtracting the shadow width lets the shadow extend past the 30 dp margin while the
        // visible panel stays 30 dp from the screen edge.
        this.edgeLeft = DensityUtils2.dpToPx(30) - dimension;
        this.edgeTop = this.topInsetEnabled ? DensityUtils2.dpToPx(86) : 0.0f;
        // Mirrors edgeLeft from the right side of the screen, after removing the extra padding
        // when side mode enables it.
        this.edgeRight = (((float) screenWidth) - ((float) getExtraPadding())) - (DensityUtils2.dpToPx(30) - dimension);
        // Leaves out the status bar height as well as the optional 86 dp bottom inset.
        this.edgeBottom = ((float) screenHeight) - ((float) DisplayUtils.getStatusBarHeight(this.context)) - ((float) (this.bottomInsetEnabled ? DensityUtils2.dpToPx(86) : 0));
        this.translationOrigin = DensityUtils2.dpToPx(0);
        LogUtils2.d(TAG, "updateScreenSize screenW  =" + screenWidth + ";screenH=" + screenHeight + ";mEdgeTop=" + this.edgeTop + ";mEdgeBottom=" + this.edgeBottom);
    }

    public void stopAnimation() {
        if (this.animationController != null) {
            this.animationController.cancel();
        }
    }

    /**
     * Both growth and shrinkage are tested as an upward move by the size of the change; e.g. Y
     * 300, min 236 and 600 to 700 give 300 - 100 = 200 < 236, so false.
     */
    public boolean canChangeHeight(float newHeight) {
        if (this.windowHeight == newHeight) {
            return false;
        }
        float changeHeight = newHeight - ((float) this.windowHeight);
        if (this.currentTranslationY - Math.abs(changeHeight) < getMinTranslationY()) {
            LogUtils2.i(TAG, "change down changeHeight:" + changeHeight);
            return false;
        }
        LogUtils2.i(TAG, "change up changeHeight:" + changeHeight);
        return true;
    }

    public float getTouchRawX() {
        return this.touchRawX;
    }

    public float getTouchRawY() {
        return this.touchRawY;
    }

    public void onTouchEvent(MotionEvent event) {
        // When touch is disabled, every event is ignored and the panel stays where it is.
        if (this.touchEnabled) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            if (event.getPointerCount() <= 1) {
                // The copy carries raw screen coordinates, so the measured velocity is not
                // distorted by the panel's own moving translation; it is recycled once added. Only
                // single-pointer events are fed to the tracker.
                MotionEvent rawEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getRawX(), event.getRawY(), event.getMetaState());
                this.velocityTracker.addMovement(rawEvent);
                rawEvent.recycle();
            }
            this.touchRawX = event.getRawX();
            this.touchRawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any running fling or snap so the new drag takes over from the panel's
                    // current place.
                    this.animationController.cancel();
                    this.downRawX = this.touchRawX;
                    this.downRawY = this.touchRawY;
                    this.downTranslationX = this.view.getTranslationX();
                    this.downTranslationY = this.view.getTranslationY();
                    return;
                case MotionEvent.ACTION_UP:
                    this.forceLocation = resolveForceLocation();
                    // Units of 1000 give pixels per second, capped at 7500.
                    this.velocityTracker.computeCurrentVelocity(1000, 7500.0f);
                    float velocityX = VelocityUtils.clampVelocity(this.velocityTracker.getXVelocity(), 1000.0f, 7500.0f);
                    float velocityY = VelocityUtils.clampVelocity(this.velocityTracker.getYVelocity(), 1000.0f, 7500.0f);
                    if ((velocityX * velocityX) + (velocityY * velocityY) > VELOCITY_THRESHOLD_SQUARED) {
                        // Fling: side 0 is left, 1 is right, chosen from position and horizontal speed.
                        if (this.forceLocation == ForceLocation.FORCE_LEFT) {
                            this.animationController.fling(this.currentTranslationX, this.currentTranslationY, velocityX, velocityY, 0);
                        } else if (this.forceLocation == ForceLocation.FORCE_RIGHT) {
                            this.animationController.fling(this.currentTranslationX, this.currentTranslationY, velocityX, velocityY, 1);
                        } else if ((this.currentTranslationX > (this.edgeRight - ((float) this.anchorSide)) / 2.0f && (velocityX >= 0.0f || (velocityX < 0.0f && Math.abs(velocityX) < 2400.0f))) || (this.currentTranslationX <= (this.edgeRight - ((float) this.anchorSide)) / 2.0f && velocityX > 0.0f && Math.abs(velocityX) > 2400.0f)) {
                            this.animationController.fling(this.currentTranslationX, this.currentTranslationY, velocityX, velocityY, 1);
                        } else {
                            this.animationController.fling(this.currentTranslationX, this.currentTranslationY, velocityX, velocityY, 0);
                        }
                    } else {
                        // On a slow release, the midpoint alone picks the side, unless a side is
                        // forced.
                        int side = (this.forceLocation == ForceLocation.FORCE_LEFT || (this.forceLocation != ForceLocation.FORCE_RIGHT && !(this.currentTranslationX > (this.edgeRight - ((float) this.anchorSide)) / 2.0f))) ? 0 : 1;
                        // Codes 2 and 3 ask the controller to bring the panel back from above the
                        // top limit or below the bottom limit as it snaps; inside the limits only
                        // the horizontal snap runs.
                        if (this.currentTranslationY < getMinTranslationY()) {
                            this.animationController.animateToEdge(this.currentTranslationX, this.currentTranslationY, side, 2);
                        } else if (this.currentTranslationY > getMaxTranslationY()) {
                            this.animationController.animateToEdge(this.currentTranslationX, this.currentTranslationY, side, 3);
                        } else {
                            this.animationController.snapToSide(this.currentTranslationX, side);
                        }
                    }
                    // The tracker is released at the end of each gesture, and the next touch
                    // obtains a fresh one.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker.clear();
                        this.velocityTracker = null;
                    }
                    this.touchRawX = -1.0f;
                    this.touchRawY = -1.0f;
                    return;
                case MotionEvent.ACTION_MOVE:
                    // The new translation is the translation at the down event plus the scaled
                    // finger movement; e.g. scale 2, finger 100 px right and start 50 give 100.
                    this.currentTranslationX = ((this.touchRawX - this.downRawX) / this.scale) + this.downTranslationX;
                    this.currentTranslationY = this.downTranslationY + ((this.touchRawY - this.downRawY) / this.scale);
                    this.view.setTranslationX(this.currentTranslationX);
                    this.view.setTranslationY(this.currentTranslationY);
                    return;
                case MotionEvent.ACTION_CANCEL:
                    // Only the touch position is cleared; the panel stays where it was dragged and
                    // no snap starts.
                    this.touchRawX = -1.0f;
                    this.touchRawY = -1.0f;
                    return;
                default:
                    return;
            }
        }
    }

    public void saveState() {
        if (this.touchEnabled) {
            // Saving is skipped while touch is disabled.
            PenManager.getInstance().saveFraction(this.context, computeFraction());

            // The panel counts as snapped left only within 10 px of edgeLeft; any other resting
            // place saves as right.
            this.snappedLeft = Math.abs(this.currentTranslationX - this.edgeLeft) < 10.0f;
            PenManager.getInstance().saveSnappedLeft(this.context, this.snappedLeft);
        }
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setScaleWithDensity(boolean enabled) {
        this.scaleWithDensity = enabled;
    }

    /**
     * The bounds must be recomputed before resetPosition, because resetPosition places the panel
     * from edgeLeft, edgeRight and the vertical limits.
     */
    public void setSideMode(boolean hasExtraPadding, int extraPadding) {
        this.hasExtraPadding = hasExtraPadding;
        this.extraPadding = extraPadding;
        initAnimator();
        resetPosition();
    }

    @Override
    public void onEnd(boolean finished) {
        // A fling can end outside the vertical limits, so Y is clamped before the place is saved.
        // Since resolveForceLocation returns FORCE_NONE, only this clamping and saveState take
        // effect.
        float minTranslationY = getMinTranslationY();
        float maxTranslationY = getMaxTranslationY();
        if (this.currentTranslationY < minTranslationY) {
            LogUtils2.i(TAG, "onEnd adjust minY mCurrentTranslationY=" + this.currentTranslationY + ";minTransY=" + minTranslationY);
            this.currentTranslationY = minTranslationY;
            this.view.setTranslationY(minTranslationY);
        } else if (this.currentTranslationY > maxTranslationY) {
            LogUtils2.i(TAG, "onEnd adjust maxY mCurrentTranslationY=" + this.currentTranslationY + ";maxTransY=" + maxTranslationY);
            this.currentTranslationY = maxTranslationY;
            this.view.setTranslationY(maxTranslationY);
        }
        saveState();
        this.forceLocation = resolveForceLocation();
        if (this.forceLocation == ForceLocation.FORCE_LEFT) {
            if (!this.snappedLeft) {
                LogUtils2.i(TAG, "on end end force to left");
                this.snappedLeft = true;
                PenManager.getInstance().saveSnappedLeft(this.context, this.snappedLeft);
                this.animationController.snapToSide(this.currentTranslationX, 0);
                return;
            }
            return;
        }
        if (this.forceLocation == ForceLocation.FORCE_RIGHT && this.snappedLeft) {
            LogUtils2.i(TAG, "on end end force to right");
            this.snappedLeft = false;

            PenManager.getInstance().saveSnappedLeft(this.context, this.snappedLeft);
            this.animationController.snapToSide(this.currentTranslationX, 1);
        }
    }

    @Override
    public void onUpdate(int translationX, int translationY, int extra) {
        // Integer.MAX_VALUE marks an axis that is not updated.
        if (translationX != Integer.MAX_VALUE) {
            this.currentTranslationX = translationX;
        }
        if (translationY != Integer.MAX_VALUE) {
            this.currentTranslationY = translationY;
        }
        // Both axes are always reapplied, so an axis marked as not updated keeps its last value.
        this.view.setTranslationX(this.currentTranslationX);
        this.view.setTranslationY(this.currentTranslationY);
    }

    /**
     * Whether a window of this height no longer fits below the view's place, so growing it moves
     * the view up.
     */
    public boolean isHeightLimited(int newHeight) {
        // E.g. Y 1200, height 900 and edgeBottom 2000 give 2100 > 2000, so the height is limited.
        return this.currentTranslationY + newHeight > this.edgeBottom - this.translationOrigin;
    }

    /** The next applyPosition first brings the view back inside the limits. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Puts the view at its place, brought inside the vertical limits when a refresh is due. */
    public void applyPosition() {
        if (this.needRefresh) {
            this.needRefresh = false;
            // If the max limit falls below the min limit, the result is the min limit.
            this.currentTranslationY = Math.max(getMinTranslationY(), Math.min(getMaxTranslationY(), this.currentTranslationY));
        }
        this.view.setTranslationX(this.currentTranslationX);
        this.view.setTranslationY(this.currentTranslationY);
    }

    /** Moves the view to the right side (leftToRight) or the left one over the duration. */
    public void startAnimation(boolean leftToRight, int duration) {
        // Creates the controller and sends it bounds on first use; the duration must be set before
        // the snap starts.
        if (this.animationController == null) {
            initAnimator();
        }
        this.animationController.setDuration(duration);
        this.animationController.snapToSide(this.currentTranslationX, leftToRight ? 1 : 0);
    }

    public void setBottomInsetEnabled(boolean bottomInsetEnabled) {
        this.bottomInsetEnabled = bottomInsetEnabled;
    }

    public void setTopInsetEnabled(boolean topInsetEnabled) {
        this.topInsetEnabled = topInsetEnabled;
    }

    /**
     * Only stores the height; unlike updateWindowHeight, it neither moves the panel nor informs
     * the controller.
     */
    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void updateWindowHeight(int windowHeight) {
        if (this.windowHeight != windowHeight) {
            float addYOffset = windowHeight - this.windowHeight;
            if (this.touchEnabled) {
                // Moving up by half the change keeps the window centred on its old place; e.g. 600
                // to 800 moves Y up by 100.
                this.currentTranslationY -= addYOffset / 2.0f;
                this.view.setTranslationY(this.currentTranslationY);
            }
            this.windowHeight = windowHeight;
            if (this.animationController != null) {
                this.animationController.setWindowSize(this.anchorSide, windowHeight);
            }
        }
    }

    public void updateWindowHeightAnimated(int windowHeight, boolean isOpen) {
        if (this.windowHeight != windowHeight) {
            float addOffsetY = windowHeight - this.windowHeight;
            if (isOpen && this.touchEnabled) {
                // When opening, the panel moves up by the whole change, so its bottom edge stays
                // where it was; e.g. 600 to 800 moves Y up by 200.
                this.currentTranslationY -= addOffsetY;
                this.view.setTranslationY(this.currentTranslationY);
            }
            this.windowHeight = windowHeight;
            if (this.animationController != null) {
                this.animationController.setWindowSize(this.anchorSide, windowHeight);
            }
        }
    }

    /**
     * A forced side overrides the stored flag. The stored fraction is mapped back into the current
     * limits, so the panel keeps its relative height after a screen size change.
     */
    public void resetPosition() {
        this.forceLocation = resolveForceLocation();
        if (this.forceLocation == ForceLocation.FORCE_RIGHT) {
            this.snappedLeft = false;
        } else if (this.forceLocation == ForceLocation.FORCE_LEFT) {
            this.snappedLeft = true;
        } else {
            this.snappedLeft = PenManager.getInstance().readSnappedLeft(this.context);
        }
        this.currentTranslationY = translationForFraction(PenManager.getInstance().readFraction(this.context));
        // On the right side, the panel's width is subtracted so that its right edge sits at
        // edgeRight.
        this.currentTranslationX = this.snappedLeft ? this.edgeLeft : this.edgeRight - this.context.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_width);
        this.view.setTranslationX(this.currentTranslationX);
        this.view.setTranslationY(this.currentTranslationY);
        // Writing back at once stores the fraction and flag as they were applied.
        saveState();
    }

    public void initAnimator() {
        updateScreenSize();
        // The controller is created once and reused; its size, bounds and listeners are sent again
        // on every call.
        if (this.animationController == null) {
            this.animationController = new AnimationController(this.context, this.anchorSide, this.windowHeight);
        }
        LogUtils2.d(TAG, "init size mEdgeTop=" + this.edgeTop + ";mEdgeBottom=" + this.edgeBottom + ";mWindowWidth");
        this.animationController.setWindowSize(this.anchorSide, this.windowHeight);
        this.animationController.setBounds(this.edgeLeft, this.edgeTop, this.edgeRight, this.edgeBottom).setPadding(this.translationOrigin);
        this.animationController.setUpdateListener(this).setEndListener(this);
    }
}
