package com.vivo.penengine.toolpicker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

public class VivoToolPicker extends FrameLayout implements
        View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The hash code keeps log lines of separate instances apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    /**
     * NARROWING and NARROWED are handled together as the shrunk states when snapping to an edge.
     */
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    private final Context mContext;
    private InterceptFrameLayout mRootLayout;
    private ShadowLayout mShadowLayout;
    private FrameLayout mTargetLayout;
    private View mTargetCenterView;
    private ViewTreeObserver mDecorViewTreeObserver;
    private EasyPicker mEasyPicker;

    private int mDoubleClickCustomTooType;
    private int mDoubleClickStylusBodySwitch;

    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mZoomInAnimator;
    private ValueAnimator mZoomOutAnimator;
    private boolean isAddToWindow;
    private boolean mIsCanUpdateDistanceInNarrow;

    private final OnAnimatorEndCallback mAllAnimatorEndCallback;

    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * Covers both full-size and mini snap spots plus the center. It is passed as the from and to
     * points of a rebound.
     */
    public enum PickerMoveLocation {
        LEFT_CENTER, TOP_CENTER, RIGHT_CENTER, BOTTOM_CENTER, LEFT_TOP, CENTER_CENTER, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private ValueAnimator mRotationAnimator;
    private ValueAnimator mTranslationAnimator;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    private int mCenterViewToTargetCenterViewHorizontalDistance;
    private int mCenterViewToTargetCenterViewVerticalDistance;
    private BaseHoverLayout mTargetImgLayout;
    private PickerStatus mPickerStatus;
    private boolean mIsAutoMiniSwitchOn;
    private boolean mNeedUpdateRebound;
    private OnReboundCallback mReboundCallback;

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    // 根据贴边枚举切换至靠中下边贴边并更改形状状态
    private void adsorbCenterBottom(boolean isAnimation) {
        // Captured before the field is overwritten, so the rebound gets the real start location.
        PickerMoveLocation fromLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
        PickerMoveLocation toLocation = mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
        // Read before the status branches, because the snap below may reset it to false and the
        // final translation depends on the value after that.
        boolean hasRotation = mRootLayout.getRotation() != 0f;
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.NARROWED) {
            if (mTargetImgLayout.getRotation() == 0f && mRootLayout.getRotation() == 0f) {
                // With no rotation on either layout, the picker expands at once and no narrow-end
                // callback is set.
                startExpandAnimator(false, true, 0, 417, 0);
            } else {
                // A rotated picker that is already narrowed has its rotation animator dropped and
                // both layouts snapped to 0 before expanding. The callbacks are then told there is
                // no rotation.
                if (mPickerStatus == PickerStatus.NARROWED && hasRotation) {
                    releaseValueAnimator(mRotationAnimator);
                    mRootLayout.setRotation(0);
                    mTargetImgLayout.setRotation(0);
                    hasRotation = false;
                }
                // The lambda can only capture an effectively final copy. hasRotation may have been
                // reset to false just above, so the narrow-end callback sees the value after that
                // reset.
                boolean narrowHasRotation = hasRotation;
                mNarrowEndCallback = () -> onCenterBottomNarrowEnd(isAnimation,
                        narrowHasRotation);
                // Cleared before the narrow or expand animator starts, so it is already false for
                // the whole run.
                mIsCanUpdateDistanceInNarrow = false;
                if (mPickerStatus == PickerStatus.NARROWED) {
                    startExpandAnimator(false, true, 0, 417, 0);
                } else {
                    startNarrowAnimator();
                }
            }
        } else if (mRootLayout.getRotation() == 90.0f || mRootLayout.getRotation() == -90.0f) {
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
            boolean rotationHasRotation = hasRotation;
            mRotationEndCallback = () -> onCenterBottomRotationEnd(isAnimation,
                    rotationHasRotation);
            // The end callback is replaced every time, but a rotation already in progress is not
            // restarted. The angle cast truncates, so exactly 90 or -90 turns back by -90 or 90.
            if (!isAnimatorRunning(mRotationAnimator)) {
                startRotationAnimator(-(int) mRootLayout.getRotation(), false);
            }
        }
        // Refreshed here because both targets below subtract these offsets.
        updateCenterViewToTargetCenterViewDistance();

        // Example: width 1080 and horizontal offset 40 give targetX = 540 - 40 = 500.
        float targetX = DisplayUtil.getContextWidth(getContext()) / 2f
                - mCenterViewToTargetCenterViewHorizontalDistance;
        // Example: height 2400, real height 200, shadow top padding 20, vertical offset 0 and no
        // compensation give 2400 - 100 + 20 = 2320.
        float targetY = DisplayUtil.getContextHeight(getContext()) - getRealHeight() / 2f
                + mShadowLayout.getPaddingTop() - mCenterViewToTargetCenterViewVerticalDistance
                + getMiniPickerSystemRaiseCompensation();
        int[] centerLocation = new int[2];
        mTargetCenterView.getLocationInWindow(centerLocation);
        // Target minus the current window position of the center view gives the relative move,
        // e.g. 500 - 700 = -200.
        float translationX = targetX - centerLocation[0];
        float translationY = targetY - centerLocation[1];
        if (isAnimation) {
            // While rotated, both the target and the delta add the offset back. The rebound
            // therefore aims at the unshifted point, e.g. width/2 = 540 instead of 500.
            if (hasRotation) {
                translationX += mCenterViewToTargetCenterViewHorizontalDistance;
                translationY += mCenterViewToTargetCenterViewVerticalDistance;
                targetX += mCenterViewToTargetCenterViewHorizontalDistance;
                targetY += mCenterViewToTargetCenterViewVerticalDistance;
                mNeedUpdateRebound = true;
                mReboundCallback = new OnReboundCallback() {
                    @Override
                    public void onReboundXUpdate(float translationX) {
                        // Once onFlingEnd clears the flag, later updates stop both scrollers and
                        // leave the translation alone, so the snap in onFlingEnd is not
                        // overwritten by a late frame.
                        if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                            if (getScrollerX(VivoToolPicker.this) != null
                                    && !getScrollerX(VivoToolPicker.this).isFinished()) {
                                getScrollerX(VivoToolPicker.this).abortAnimation();
                            }
                            if (getScrollerY(VivoToolPicker.this) != null
                                    && !getScrollerY(VivoToolPicker.this).isFinished()) {
                                getScrollerY(VivoToolPicker.this).abortAnimation();
                            }
                            return;
                        }
                        // Each update is a delta added to the current translation, not an absolute
                        // position.
                        getRootLayout(VivoToolPicker.this).setTranslationX(
                                getRootLayout(VivoToolPicker.this).getTranslationX()
                                        + translationX);
                    }

                    @Override
                    public void onReboundYUpdate(float translationY) {
                        if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                            if (getScrollerX(VivoToolPicker.this) != null
                                    && !getScrollerX(VivoToolPicker.this).isFinished()) {
                                getScrollerX(VivoToolPicker.this).abortAnimation();
                            }
                            if (getScrollerY(VivoToolPicker.this) != null
                                    && !getScrollerY(VivoToolPicker.this).isFinished()) {
                                getScrollerY(VivoToolPicker.this).abortAnimation();
                            }
                            return;
                        }
                        getRootLayout(VivoToolPicker.this).setTranslationY(
                                getRootLayout(VivoToolPicker.this).getTranslationY()
                                        + translationY);
                    }

                    @Override
                    public void onFlingEnd() {
                        // The reset runs only when neither the narrow nor the rotation animator is
                        // running. If one is still running, nothing happens here, and the rotation
                        // stays until that animator's end callback handles it.
                        if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimator(
                                VivoToolPicker.this)) && !callIsAnimatorRunning(
                                VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                            setNeedUpdateRebound(VivoToolPicker.this, false);
                            getRootLayout(VivoToolPicker.this).setRotation(0);
                            getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                            callStartExpandAnimator(VivoToolPicker.this, false, true, 0, 417, 0);
                            // The rebound aimed at the unshifted point, so this second move
                            // settles the picker at its final bottom-center place.
                            callTranslationAfterRebound(VivoToolPicker.this,
                                    PickerLocation.BOTTOM_CENTER);
                        }
                    }

                    @Override
                    public void onReboundEnd() {
                    }
                };
            } else {
                mReboundCallback = new OnReboundCallback() {
                    @Override
                    public void onReboundXUpdate(float translationX) {
                        getRootLayout(VivoToolPicker.this).setTranslationX(
                                getRootLayout(VivoToolPicker.this).getTranslationX()
                                        + translationX);
                    }

                    @Override
                    public void onReboundYUpdate(float translationY) {
                        getRootLayout(VivoToolPicker.this).setTranslationY(
                                getRootLayout(VivoToolPicker.this).getTranslationY()
                                        + translationY);
                    }

                    @Override
                    public void onFlingEnd() {
                    }

                    @Override
                    public void onReboundEnd() {
                        // Without rotation, the reset and expand wait until the rebound has fully
                        // ended.
                        getRootLayout(VivoToolPicker.this).setRotation(0);
                        getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                        callStartExpandAnimator(VivoToolPicker.this, false, true, 0, 417, 0);
                    }
                };
            }
            startTranslationWithRebound(translationX, translationY, targetX, targetY, fromLocation,
                    toLocation, false);
        } else {
            // A stale end callback from an earlier move must not fire after this jump.
            mTranslationEndCallback = null;
            startTranslationAnimator(translationX, translationY, 350, 0);
        }
    }

    // 根据贴边枚举切换至靠中上边贴边并更改形状状态
    private void adsorbCenterTop(boolean isAnimation) {
        PickerMoveLocation fromLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.TOP_CENTER;
        PickerMoveLocation toLocation = mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
        boolean hasRotation = mRootLayout.getRotation() != 0f;
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.NARROWED) {
            if (mTargetImgLayout.getRotation() == 0f && mRootLayout.getRotation() == 0f) {
                startExpandAnimator(false, true, 0, 417, 0);
            } else {
                if (mPickerStatus == PickerStatus.NARROWED && hasRotation) {
                    releaseValueAnimator(mRotationAnimator);
                    mRootLayout.setRotation(0);
                    mTargetImgLayout.setRotation(0);
                    hasRotation = false;
                }
                boolean narrowHasRotation = hasRotation;
                mNarrowEndCallback = () -> onCenterTopNarrowEnd(isAnimation,
                        narrowHasRotation);
                mIsCanUpdateDistanceInNarrow = false;
                if (mPickerStatus == PickerStatus.NARROWED) {
                    startExpandAnimator(false, true, 0, 417, 0);
                } else {
                    startNarrowAnimator();
                }
            }
        } else if (mRootLayout.getRotation() == 90.0f || mRootLayout.getRotation() == -90.0f) {
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
            boolean rotationHasRotation = hasRotation;
            mRotationEndCallback = () -> onCenterTopRotationEnd(isAnimation,
                    rotationHasRotation);
            if (!isAnimatorRunning(mRotationAnimator)) {
                startRotationAnimator(-(int) mRootLayout.getRotation(), false);
            }
        }
        updateCenterViewToTargetCenterViewDistance();
        float targetX = DisplayUtil.getContextWidth(getContext()) / 2f
                - mCenterViewToTargetCenterViewHorizontalDistance;
        // Same flow as the bottom case, mirrored to the top edge. Example: status bar 80, real
        // height 200, shadow top padding 20, vertical offset 0 give -20 + 80 + 100 = 160.
        float targetY =
                -mShadowLayout.getPaddingTop() + DisplayUtil.getStatusBarHeight(getContext())
                        + getRealHeight() / 2f - mCenterViewToTargetCenterViewVerticalDistance;
        int[] centerLocation = new int[2];
        mTargetCenterView.getLocationInWindow(centerLocation);
        float translationX = targetX - centerLocation[0];
        float translationY = targetY - centerLocation[1];
        if (isAnimation) {
            if (hasRotation) {
                translationX += mCenterViewToTargetCenterViewHorizontalDistance;
                translationY += mCenterViewToTargetCenterViewVerticalDistance;
                targetX += mCenterViewToTargetCenterViewHorizontalDistance;
                targetY += mCenterViewToTargetCenterViewVerticalDistance;
                mNeedUpdateRebound = true;
                mReboundCallback = new OnReboundCallback() {
                    @Override
                    public void onReboundXUpdate(float translationX) {
                        if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                            if (getScrollerX(VivoToolPicker.this) != null
                                    && !getScrollerX(VivoToolPicker.this).isFinished()) {
                                getScrollerX(VivoToolPicker.this).abortAnimation();
                            }
                            if (getScrollerY(VivoToolPicker.this) != null
                                    && !getScrollerY(VivoToolPicker.this).isFinished()) {
                                getScrollerY(VivoToolPicker.this).abortAnimation();
                            }
                            return;
                        }
                        getRootLayout(VivoToolPicker.this).setTranslationX(
                                getRootLayout(VivoToolPicker.this).getTranslationX()
                                        + translationX);
                    }

                    @Override
                    public void onReboundYUpdate(float translationY) {
                        if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                            if (getScrollerX(VivoToolPicker.this) != null
                                    && !getScrollerX(VivoToolPicker.this).isFinished()) {
                                getScrollerX(VivoToolPicker.this).abortAnimation();
                            }
                            if (getScrollerY(VivoToolPicker.this) != null
                                    && !getScrollerY(VivoToolPicker.this).isFinished()) {
                                getScrollerY(VivoToolPicker.this).abortAnimation();
                            }
                            return;
                        }
                        getRootLayout(VivoToolPicker.this).setTranslationY(
                                getRootLayout(VivoToolPicker.this).getTranslationY()
                                        + translationY);
                    }

                    @Override
                    public void onFlingEnd() {
                        if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimator(
                                VivoToolPicker.this)) && !callIsAnimatorRunning(
                                VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                            setNeedUpdateRebound(VivoToolPicker.this, false);
                            getRootLayout(VivoToolPicker.this).setRotation(0);
                            getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                            callStartExpandAnimator(VivoToolPicker.this, false, true, 0, 417, 0);
                            // Final correction to the top-center place after the rebound; the same
                            // rule as the bottom case applies.
                            callTranslationAfterRebound(VivoToolPicker.this,
                                    PickerLocation.TOP_CENTER);
                        }
                    }

                    @Override
                    public void onReboundEnd() {
                    }
                };
            } else {
                mReboundCallback = new OnReboundCallback() {
                    @Override
                    public void onReboundXUpdate(float translationX) {
                        getRootLayout(VivoToolPicker.this).setTranslationX(
                                getRootLayout(VivoToolPicker.this).getTranslationX()
                                        + translationX);
                    }

                    @Override
                    public void onReboundYUpdate(float translationY) {
                        getRootLayout(VivoToolPicker.this).setTranslationY(
                                getRootLayout(VivoToolPicker.this).getTranslationY()
                                        + translationY);
                    }

                    @Override
                    public void onFlingEnd() {
                    }

                    @Override
                    public void onReboundEnd() {
                        getRootLayout(VivoToolPicker.this).setRotation(0);
                        getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                        callStartExpandAnimator(VivoToolPicker.this, false, true, 0, 417, 0);
                    }
                };
            }
            startTranslationWithRebound(translationX, translationY, targetX, targetY, fromLocation,
                    toLocation, false);
        } else {
            mTranslationEndCallback = null;
            startTranslationAnimator(translationX, translationY, 350, 0);
        }
    }

    // 根据贴边枚举切换至靠左下边贴边并更改形状状态
    private void adsorbLeftBottom(boolean isAnimation) {
        PickerMoveLocation fromLocation = mPickerMoveLocation;
        // Only the mini location changes here. The picker status and rotation are not touched, and
        // the rebound end does nothing.
        mCurMiniPickerLocation = MiniPickerLocation.LEFT_BOTTOM;
        PickerMoveLocation toLocation = mPickerMoveLocation = PickerMoveLocation.LEFT_BOTTOM;

        // Fixed inset from the left edge, e.g. 198 px at density 3.
        float targetX = DisplayUtil.dp2px(getContext(), 66f);
        // Example at density 3: 2400 - 87 - 111 + 0 = 2202.
        float targetY = DisplayUtil.getContextHeight(getContext())
                - DisplayUtil.dp2px(getContext(), 29f) - DisplayUtil.dp2px(getContext(), 37f)
                + getMiniPickerSystemRaiseCompensation();
        int[] centerLocation = new int[2];
        mTargetCenterView.getLocationInWindow(centerLocation);
        float translationX = targetX - centerLocation[0];
        float translationY = targetY - centerLocation[1];
        if (isAnimation) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float translationX) {
                    getRootLayout(VivoToolPicker.this).setTranslationX(
                            getRootLayout(VivoToolPicker.this).getTranslationX() + translationX);
                }

                @Override
                public void onReboundYUpdate(float translationY) {
                    getRootLayout(VivoToolPicker.this).setTranslationY(
                            getRootLayout(VivoToolPicker.this).getTranslationY() + translationY);
                }

                @Override
                public void onFlingEnd() {
                }

                @Override
                public void onReboundEnd() {
                }
            };
            startTranslationWithRebound(translationX, translationY, targetX, targetY, fromLocation,
                    toLocation, false);
        } else {
            mTranslationEndCallback = null;
            startTranslationAnimator(translationX, translationY, 300, 0);
        }
    }

    // Static accessors that expose private state and methods to the nested callbacks.
    static BaseHoverLayout getTargetImgLayout(VivoToolPicker picker) {
        return picker.mTargetImgLayout;
    }

    static void callStartExpandAnimator(VivoToolPicker picker, boolean withAnimation,
            boolean hasRotation, int duration, int zoomAngle, int width) {
        picker.startExpandAnimator(withAnimation, hasRotation, duration, zoomAngle, width);
    }

    static FrameLayout getTargetLayout(VivoToolPicker picker) {
        return picker.mTargetLayout;
    }

    static void callTranslationAfterRebound(VivoToolPicker picker, PickerLocation pickerLocation) {
        picker.translationAfterRebound(pickerLocation);
    }

    static ValueAnimator getTranslationAnimator(VivoToolPicker picker) {
        return picker.mTranslationAnimator;
    }

    static void callUpdateCenterViewToTargetCenterViewDistance(VivoToolPicker picker) {
        picker.updateCenterViewToTargetCenterViewDistance();
    }

    /**
     * Returns the translation end callback that was set for the last translation move.
     */
    static OnAnimatorEndCallback getExtraEndCallback(VivoToolPicker picker) {
        return picker.mTranslationEndCallback;
    }

    static void callUpdatePickerLocation(VivoToolPicker picker, boolean first, boolean second) {
        picker.updatePickerLocation(first, second);
    }

    static ValueAnimator getZoomInAnimator(VivoToolPicker picker) {
        return picker.mZoomInAnimator;
    }

    static void callUpdatePickerSize(VivoToolPicker picker, boolean value) {
        picker.updatePickerSize(value);
    }

    static ValueAnimator getZoomOutAnimator(VivoToolPicker picker) {
        return picker.mZoomOutAnimator;
    }

    static void callUpdatePortrait(VivoToolPicker picker) {
        picker.updatePortrait();
    }

    static String getTag(VivoToolPicker picker) {
        return picker.TAG;
    }

    static void setDoubleClickCustomTooType(VivoToolPicker picker, int type) {
        picker.mDoubleClickCustomTooType = type;
    }

    /**
     * Only updates the shadow radius mode; it changes no other rebound state.
     */
    static void endReboundState(VivoToolPicker picker) {
        picker.updateShadowRadiusMode();
    }

    static OnAnimatorEndCallback getAnimatorEndCallback(VivoToolPicker picker) {
        return picker.mAllAnimatorEndCallback;
    }

    static void setDoubleClickStylusBodySwitch(VivoToolPicker picker, int switchOption) {
        picker.mDoubleClickStylusBodySwitch = switchOption;
    }

    static void callUpdateSideViewLocation(VivoToolPicker picker, boolean first, boolean second) {
        picker.updateSideViewLocation(first, second);
    }

    static ValueAnimator getAlphaAnimator(VivoToolPicker picker) {
        return picker.mAlphaAnimator;
    }

    static void setAutoMiniSwitchOn(VivoToolPicker picker, boolean isOn) {
        picker.mIsAutoMiniSwitchOn = isOn;
    }

    static void callUpdateTargetImageViewLocation(VivoToolPicker picker) {
        picker.updateTargetImageViewLocation();
    }

    /**
     * Attaches this view full size to the window's decor view at most once. A null window is
     * ignored.
     */
    private void addToWindow(Window window) {
        if (window == null) {
            LogUtil.d(TAG, "addToWindow: window is null");
            return;
        }
        if (isAddToWindow) {
            LogUtil.d(TAG, "addToWindow: has added to window");
            return;
        }
        // A new EasyPicker is created on every call that passes both guards, including calls whose
        // attach then fails.
        mEasyPicker = new EasyPicker(mContext);
        try {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // A decor view that is not a FrameLayout throws here. The error is caught and
            // isAddToWindow stays false, so a later call tries again.
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            // Saved before addView, from the decor view this view is added to.
            mDecorViewTreeObserver = decorView.getViewTreeObserver();
            decorView.addView(this, params);
            isAddToWindow = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "remove error", e);
        }
    }

    /**
     * X and Y updates carry deltas that implementations add to the root layout's current
     * translation.
     */
    private interface OnReboundCallback {
        void onReboundXUpdate(float translationX);

        void onReboundYUpdate(float translationY);

        void onFlingEnd();

        void onReboundEnd();
    }
}
