package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    /**
     * The hash code keeps log lines from different picker instances apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private final Context mContext;

    private ShadowLayout mShadowLayout;
    private InterceptFrameLayout mRootLayout;
    private BaseHoverLayout mTargetImgLayout;

    private View mTargetCenterView;

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private WindowUtil.ActivityWindowState mCurWindowState;

    private OnReboundCallback mReboundCallback;
    private boolean mNeedUpdateRebound;

    private ValueAnimator mRotationAnimator;
    private OnAnimatorEndCallback mRotationEndCallback;

    private float mRotationEndDegree;

    private OnAnimatorEndCallback mNarrowEndCallback;

    private boolean mIsCanUpdateDistanceInNarrow;

    private boolean mSpecialSceneRaiseEnabled;

    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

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

    public enum PickerMoveLocation {
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,
        LEFT_TOP,
        CENTER_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    private interface OnReboundCallback {
        void onFlingEnd();

        void onReboundEnd();

        void onReboundXUpdate(float curDx);

        void onReboundYUpdate(float curDy);
    }

    private void fitNavigationBar() {
        // 收起态只处理底部两角，展开态只处理底部居中
        if (mPickerStatus != PickerStatus.NARROWED && mPickerStatus != PickerStatus.NARROWING) {
            if (mCurPickerLocation != PickerLocation.BOTTOM_CENTER) {
                return;
            }
        } else if (mCurMiniPickerLocation != MiniPickerLocation.LEFT_BOTTOM
                && mCurMiniPickerLocation != MiniPickerLocation.RIGHT_BOTTOM) {
            return;
        }
        // This returns before any setTranslationY call, so the root layout keeps whatever
        // translation it already had.
        if (mSpecialSceneRaiseEnabled) {
            // 特殊场景：抬升由 getContextHeight() 处理，此处不再做 translationY。
            LogUtil.d(TAG, "fitNavigationBar special scene: skip, raise handled by getContextHeight");
            return;
        }
        LogUtil.d(TAG, "fitNavigationBar: windowState=" + mCurWindowState
                + ", sIsInnerDisplayForFold=" + ReflectUtil.sIsInnerDisplayForFold
                + ", pickerStatus=" + mPickerStatus
                + ", curPickerLocation=" + mCurPickerLocation
                + ", curMiniPickerLocation=" + mCurMiniPickerLocation);
        // Only these window states and the portrait ones below are handled. Any other state leaves
        // the translation untouched.
        if (mCurWindowState == WindowUtil.ActivityWindowState.LANDSCAPE_FULL_SCREEN
                || mCurWindowState == WindowUtil.ActivityWindowState.PORTRAIT_FULL_SCREEN
                || mCurWindowState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_SECOND
                || mCurWindowState == WindowUtil.ActivityWindowState.LANDSCAPE_TWO_THIRDS
                || mCurWindowState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_THIRD) {
            if (mPickerStatus == PickerStatus.NARROWED || mPickerStatus == PickerStatus.NARROWING) {
                // This is the distance from the top to the bottom-corner resting spot: real height
                // minus both shadow paddings, two 34dp gaps and one 37dp gap, all in pixels.
                int distanceToBottom = getRealHeight() - mShadowLayout.getPaddingTop() - mShadowLayout.getPaddingBottom()
                        - DisplayUtil.dp2px(getContext(), 34.0F) * 2
                        - DisplayUtil.dp2px(getContext(), 37.0F);
                if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                    int fullRaiseHeight = DisplayUtil.getTaskOrNavigationBarHeight(getContext());
                    int navigationBarHeight = getMiniPickerSystemRaiseCompensation();
                    // A positive compensation is taken off the full bar height. For example, a
                    // full height of 120 with compensation 48 gives 72. A compensation of zero or
                    // less keeps the full 120.
                    int raiseHeight = navigationBarHeight > 0
                            ? fullRaiseHeight - navigationBarHeight : fullRaiseHeight;
                    LogUtil.d(TAG, "fitNavigationBar narrow: fullRaiseHeight=" + fullRaiseHeight
                            + ", compensation=" + navigationBarHeight
                            + ", raiseHeight=" + raiseHeight);
                    // The raise is applied as a negative offset on top of the corner distance. So
                    // 72 and 500 give a translationY of 428.
                    mRootLayout.setTranslationY(-raiseHeight + distanceToBottom);
                } else {
                    mRootLayout.setTranslationY(distanceToBottom);
                }
            } else {
                // Only pads and the inner display of a fold raise the expanded picker. Every other
                // device snaps back to 0.
                if ((DeviceUtil.isPadDevice
                        || (DeviceUtil.isFoldDevice && ReflectUtil.sIsInnerDisplayForFold))
                        && DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                    int fullRaiseHeight = DisplayUtil.getTaskOrNavigationBarHeight(getContext());
                    int navigationBarHeight = getMiniPickerSystemRaiseCompensation();
                    int raiseHeight = navigationBarHeight > 0
                            ? fullRaiseHeight - navigationBarHeight : fullRaiseHeight;
                    LogUtil.d(TAG, "fitNavigationBar expand: fullRaiseHeight=" + fullRaiseHeight
                            + ", compensation=" + navigationBarHeight
                            + ", height=" + raiseHeight);
                    mRootLayout.setTranslationY(-raiseHeight);
                } else {
                    mRootLayout.setTranslationY(0);
                }
                if (mContext instanceof Activity
                        && (DeviceUtil.isPhoneDevice
                        || DeviceUtil.isFlipDevice
                        || (DeviceUtil.isFoldDevice && !ReflectUtil.sIsInnerDisplayForFold))) {
                    int[] location = new int[2];
                    ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(location);
                    Activity activity = (Activity) mContext;
                    int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    boolean isInWindowFreeform = FreeFormUtil.isWindowModeFreeForm(activity);
                    boolean isInMultiWindowMode = activity.isInMultiWindowMode();
                    boolean isInSplitScreenMode = isInMultiWindowMode && !isInWindowFreeform;
                    LogUtil.d(TAG, "fitNavigationBar"
                            + ": isInWindowFreeform=" + isInWindowFreeform
                            + ", isInMultiWindowMode=" + isInMultiWindowMode
                            + ", isInSplitScreenMode=" + isInSplitScreenMode
                            + ", location[0]=" + location[0]);
                    // In split screen the picker shifts sideways by half the bar height, for
                    // example 48 for a 96px bar. It moves left at 90 degrees when the window is
                    // not at screen x 0, and right at 270 degrees when it is. Otherwise
                    // translationX is left as it is.
                    if (orientation == Surface.ROTATION_90 && (isInSplitScreenMode && location[0] != 0)) {
                        if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                            float deltaX = -DisplayUtil.getTaskOrNavigationBarHeight(getContext()) / 2.0F;
                            mRootLayout.setTranslationX(deltaX);
                        }
                    } else if (orientation == Surface.ROTATION_270 && (isInSplitScreenMode && location[0] == 0)) {
                        if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                            float deltaX = DisplayUtil.getTaskOrNavigationBarHeight(getContext()) / 2.0F;
                            mRootLayout.setTranslationX(deltaX);
                        }
                    }
                }
            }
        } else if (mCurWindowState == WindowUtil.ActivityWindowState.PORTRAIT_ONE_SECOND
                || mCurWindowState == WindowUtil.ActivityWindowState.PORTRAIT_ONE_THIRD
                || mCurWindowState == WindowUtil.ActivityWindowState.PORTRAIT_TWO_THIRDS
                || mCurWindowState == WindowUtil.ActivityWindowState.PICTURE_MODE) {
            // A non-Activity context gets no adjustment in the portrait or picture states.
            if (mContext instanceof Activity) {
                int[] location = new int[2];
                ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(location);
                if (DeviceUtil.isPadDevice) {
                    // A window whose top is at screen y 0 needs no raise on a pad.
                    if (location[1] == 0) {
                        mRootLayout.setTranslationY(0);
                    } else if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                        int navigationBarHeight = DisplayUtil.getTaskOrNavigationBarHeight(getContext());
                        mRootLayout.setTranslationY(-navigationBarHeight);
                    } else {
                        mRootLayout.setTranslationY(0);
                    }
                } else {
                    Activity activity = (Activity) mContext;
                    boolean isInWindowFreeform = FreeFormUtil.isWindowModeFreeForm(activity);
                    boolean isInMultiWindowMode = activity.isInMultiWindowMode();
                    boolean isInSplitScreenMode = isInMultiWindowMode && !isInWindowFreeform;
                    LogUtil.d(TAG, "fitNavigationBar"
                            + ": isInWindowFreeform=" + isInWindowFreeform
                            + ", isInMultiWindowMode=" + isInMultiWindowMode
                            + ", isInSplitScreenMode=" + isInSplitScreenMode
                            + ", location[1]=" + location[1]);
                    // The top window of a split screen and freeform windows stay at 0. Other
                    // windows are raised by the full bar height.
                    if ((isInSplitScreenMode && location[1] == 0) || isInWindowFreeform) {
                        mRootLayout.setTranslationY(0);
                    } else if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                        int navigationBarHeight = DisplayUtil.getTaskOrNavigationBarHeight(getContext());
                        mRootLayout.setTranslationY(-navigationBarHeight);
                    } else {
                        mRootLayout.setTranslationY(0);
                    }
                }
            }
        }
    }

    private void flingToLeftCenter() {
        OnAnimatorEndCallback finish;
        final PickerMoveLocation from = mPickerMoveLocation;
        // The location fields are set before the fling starts, so callbacks fired during the
        // animation already see the new target.
        mCurPickerLocation = PickerLocation.LEFT_CENTER;
        final PickerMoveLocation to = PickerMoveLocation.LEFT_CENTER;
        mPickerMoveLocation = to;
        // For example, a real height of 400 and a bottom padding of 24 give a target x of 176.
        float targetX = -mShadowLayout.getPaddingBottom() + getRealHeight() / 2f;
        float targetY;
        if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
            // With a bar, the vertical target is the midpoint of context height plus bar height.
            // For example, 2000 and 100 give 1050.
            targetY = (DisplayUtil.getContextHeight(getContext())
                    + DisplayUtil.getTaskOrNavigationBarHeight(getContext())) / 2f;
        } else {
            targetY = DisplayUtil.getContextHeight(getContext()) / 2f;
        }
        int[] targetPositions = new int[2];
        mTargetCenterView.getLocationInWindow(targetPositions);
        // The offsets are measured from where the center view is now in the window to the target.
        float offsetX = targetX - targetPositions[0];
        float offsetY = targetY - targetPositions[1];
        // This flag must be true before the rebound starts, or the first update would abort the
        // scrollers instead of moving the picker.
        mNeedUpdateRebound = true;
        mReboundCallback = new OnReboundCallback() {
            @Override
            public void onReboundXUpdate(float curDx) {
                // Each update adds its step delta to the current translation, so the deltas
                // accumulate rather than setting an absolute position.
                if (VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                    VivoToolPicker.getRootLayout(VivoToolPicker.this)
                            .setTranslationX(VivoToolPicker.getRootLayout(VivoToolPicker.this).getTranslationX() + curDx);
                } else {
                    // Once the flag is cleared, any further update stops both scrollers instead of
                    // moving the layout.
                    if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                            && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                        VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                    }
                    if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                            && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                        VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                    }
                }
            }

            @Override
            public void onReboundYUpdate(float curDy) {
                if (VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                    VivoToolPicker.getRootLayout(VivoToolPicker.this)
                            .setTranslationY(VivoToolPicker.getRootLayout(VivoToolPicker.this).getTranslationY() + curDy);
                } else {
                    if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                            && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                        VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                    }
                    if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                            && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                        VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                    }
                }
            }

            @Override
            public void onReboundEnd() {

            }

            @Override
            public void onFlingEnd() {
                // While the narrow or rotation animator is still running, the final state is not
                // applied yet and rebound updates stay enabled.
                if (VivoToolPicker.callIsAnimatorRunning(VivoToolPicker.this, VivoToolPicker.getNarrowAnimator(VivoToolPicker.this))
                        || VivoToolPicker.callIsAnimatorRunning(VivoToolPicker.this, VivoToolPicker.getRotationAnimator(VivoToolPicker.this))) {
                    return;
                }
                // The flag is cleared first, so late rebound updates stop the scrollers rather
                // than shifting the layout that is about to be fixed.
                VivoToolPicker.setNeedUpdateRebound(VivoToolPicker.this, false);
                VivoToolPicker.getRootLayout(VivoToolPicker.this).setRotation(90);
                VivoToolPicker.getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                VivoToolPicker.applyPickerState(VivoToolPicker.this, false, true, 0, 417, 0);
                VivoToolPicker.setPickerLocation(VivoToolPicker.this, PickerLocation.LEFT_CENTER);
            }
        };
        startTranslationWithRebound(offsetX, offsetY, targetX, targetY, from, to, false);

        // The starting rotation is captured in locals because the rotation animator changes
        // getRotation. The finish callback needs the value from before the animation.
        boolean isAtZero = mRootLayout.getRotation() == 0;
        boolean isAtMinusNinety = mRootLayout.getRotation() == -90;
        // The rotation animator starts only from 0 or -90. Any other rotation leaves it unchanged.
        if (isAtZero) {
            mRotationEndCallback = () -> VivoToolPicker.this.finishFlingToLeftCenterRotation();
            startRotationAnimator(90, false);
        } else if (isAtMinusNinety) {
            releaseValueAnimator(mRotationAnimator);
            mRotationEndDegree = Float.MAX_VALUE;
            mRotationEndCallback = () -> VivoToolPicker.this.finishFlingToLeftCenterFlip();
            startRotationAnimator(180, false);
        }
        finish = () -> VivoToolPicker.this.finishFlingToLeftCenter(isAtZero, isAtMinusNinety);
        // The callback and flag are set before startNarrowAnimator runs.
        mNarrowEndCallback = finish;
        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
    }

    private void flingToLeftTop() {
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
        startZoomInAnimator();
        mRotationEndCallback = () -> VivoToolPicker.this.finishFlingToLeftTopRotation();
        // Root and image rotations of 90 and -90 cancel each other. Both are reset to 0, and the
        // running rotation animator is released so it cannot overwrite them.
        if (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == -90
                || mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 90) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0);
            mTargetImgLayout.setRotation(0);
            mRotationEndDegree = Float.MAX_VALUE;
        }
        // This reads the rotation after any reset, so a reset layout passes 0. The int cast
        // truncates a mid-animation angle, for example 45.7 becomes -45.
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        adsorbLeftTop(true);
    }

    private void flingToLeftBottom() {
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
        startZoomInAnimator();
        mRotationEndCallback = () -> VivoToolPicker.this.finishFlingToLeftBottomRotation();
        if (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == -90
                || mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 90) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0);
            mTargetImgLayout.setRotation(0);
            mRotationEndDegree = Float.MAX_VALUE;
        }
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        adsorbLeftBottom(true);
    }

    private void flingToRightBottom() {
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
        startZoomInAnimator();
        mRotationEndCallback = () -> VivoToolPicker.this.finishFlingToRightBottomRotation();
        if (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == -90
                || mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 90) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0);
            mTargetImgLayout.setRotation(0);
            mRotationEndDegree = Float.MAX_VALUE;
        }
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        adsorbRightBottom(true);
    }

    private void flingToBottomCenter() {
        // 收起态下若处于侧边旋转角度，先复位旋转
        if ((mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.NARROWED)
                && (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == -90
                || mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 90)) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0);
            mTargetImgLayout.setRotation(0);
            mRotationEndDegree = Float.MAX_VALUE;
        }
        adsorbCenterBottom(true);
    }

}
