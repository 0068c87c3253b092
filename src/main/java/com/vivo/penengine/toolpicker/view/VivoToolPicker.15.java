package com.vivo.penengine.toolpicker.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.ToolPickerUtil;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    private final String TAG = "VivoToolPicker_" + hashCode();

    private enum ShowStatus {
        NONE,
        SHOWED,
        HIDDEN
    }

    private enum LayoutMode {
        FULL_WITH_COLOR, SPLIT_WITH_COLOR, SPLIT_WITHOUT_COLOR, SCROLLABLE
    }

    public enum PickerStatus {
        NARROWING, NARROWED, EXPANDING, EXPANDED
    }

    public enum PickerLocation {
        NONE, LEFT_CENTER, TOP_CENTER, RIGHT_CENTER, BOTTOM_CENTER
    }

    public enum MiniPickerLocation {
        NONE, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    public enum PickerMoveLocation {
        LEFT_CENTER, TOP_CENTER, RIGHT_CENTER, BOTTOM_CENTER,
        LEFT_TOP, CENTER_CENTER, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private final Context mContext;

    private InterceptFrameLayout mRootLayout;
    private ContentLayout mContentLayout;
    private FrameLayout mTargetLayout;
    private ShadowLayout mShadowLayout;
    private View mTargetCenterView;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mMarkPenLayout;
    private CustomFrameLayout mEraseLayout;
    private FrameLayout mLassoLayout;

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private ValueAnimator mRotationAnimator;
    private boolean mIsNightMode;
    private boolean mIsNarrowCanceled;
    private boolean mIsNeedAutoMiniButPenAniSetRunning;
    private boolean mIsCanUpdateDistanceInNarrow;
    private boolean mPenChangeFromInternal;
    private boolean mIsUpForPanelStatusVCode;


    private Pen mCurrentPen;
    private ViewGroup mCurrentPenView;
    private ShowStatus mShowStatus;
    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;
    private float mLastX;
    private float mLastY;

    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mShowEndCallback;
    private OnAnimatorEndCallback mHideEndCallback;

    private boolean mIsPointErase;
    private boolean mIsLassoColorSetEmpty;

    private float xVelocity;
    private float yVelocity;

    /**
     * Applies the last drag delta, then picks a dock target for the release point. Outside an
     * Activity the location stays {0, 0}, so raw screen coordinates are used directly.
     */
    private void onUp(MotionEvent event) {
        float layoutTranslationDx = event.getRawX() - mLastX;
        float layoutTranslationDy = event.getRawY() - mLastY;
        mRootLayout.setTranslationX(mRootLayout.getTranslationX() + layoutTranslationDx);
        mRootLayout.setTranslationY(mRootLayout.getTranslationY() + layoutTranslationDy);
        mIsUpForPanelStatusVCode = true;
        int[] location = new int[2];
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(location);
        }
        int x = (int) event.getRawX() - location[0];
        int y = (int) event.getRawY() - location[1];
        // A fling needs more than 3800 on either axis. If no fling target can be computed, this
        // falls through to the position-based snapping below.
        if (Math.abs(xVelocity) > 3800 || Math.abs(yVelocity) > 3800) {
            PickerMoveLocation pickerMoveLocation = ToolPickerUtil.calculateTargetLocation(
                    getContext(), x, y, xVelocity, yVelocity, mPickerMoveLocation);
            if (pickerMoveLocation != null) {
                LogUtil.d(TAG, "onUp: cur=" + mPickerMoveLocation + ", target=" + pickerMoveLocation);
                onFling(true, pickerMoveLocation);
                return;
            }
        }
        // Thresholds deciding which edge or corner the picker snaps to
        int left = (int) (DisplayUtil.getContextWidth(getContext()) * 0.264f);
        int top = (int) (DisplayUtil.getContextHeight(getContext()) * 0.218f);
        // The right bound mirrors the left (0.264 + 0.736 = 1), and the bottom mirrors the top.
        // For a 1000 x 2000 context the bands are x < 264, x >= 736, y < 436 and y >= 1564.
        int right = (int) (DisplayUtil.getContextWidth(getContext()) * 0.736f);
        int bottom = (int) (DisplayUtil.getContextHeight(getContext()) * 0.782f);
        LogUtil.d(TAG, "onUp: x=" + x + ", y=" + y);
        LogUtil.d(TAG, "onUp: left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        // Set before any branch, so every snap path below counts as a user move.
        setUserMovePicker(true);
        if (x < left) {
            if (y < top) {
                LogUtil.d(TAG, "onUp: left top");
                // A corner target shrinks the picker to its mini form. A rotation still running is
                // reversed back to 0 by rotating by minus the current angle, truncated to whole
                // degrees, and the corner callback runs when that ends.
                if (isAnimatorRunning(mRotationAnimator)) {
                    mRotationEndCallback = () -> onUpLeftTopRotationEnd();
                    int currentRotation = (int) mRootLayout.getRotation();
                    startRotationAnimator(-currentRotation, false);
                }
                // Cleared before starting the narrow animation so that no callback queued by an
                // earlier narrowing runs at the end of this one.
                mNarrowEndCallback = null;
                mIsCanUpdateDistanceInNarrow = true;
                startNarrowAnimator();
                adsorbLeftTop(false);
                startZoomInAnimator();
            } else if (y < bottom) {
                LogUtil.d(TAG, "onUp: left center");
                adsorbLeftCenter();
            } else {
                LogUtil.d(TAG, "onUp: left bottom");
                if (isAnimatorRunning(mRotationAnimator)) {
                    mRotationEndCallback = () -> onUpLeftBottomRotationEnd();
                    int currentRotation = (int) mRootLayout.getRotation();
                    startRotationAnimator(-currentRotation, false);
                }
                mNarrowEndCallback = null;
                mIsCanUpdateDistanceInNarrow = true;
                startNarrowAnimator();
                adsorbLeftBottom(false);
                startZoomInAnimator();
            }
        } else if (x < right) {
            // The middle column has no corners. The upper half of the context height docks to the
            // top and the rest docks to the bottom.
            if (y < DisplayUtil.getContextHeight(getContext()) / 2f) {
                LogUtil.d(TAG, "onUp: center top");
                adsorbCenterTop(false);
            } else {
                LogUtil.d(TAG, "onUp: center bottom");
                adsorbCenterBottom(false);
            }
        } else {
            if (y < top) {
                LogUtil.d(TAG, "onUp: right top");
                if (isAnimatorRunning(mRotationAnimator)) {
                    mRotationEndCallback = () -> onUpRightTopRotationEnd();
                    int currentRotation = (int) mRootLayout.getRotation();
                    startRotationAnimator(-currentRotation, false);
                }
                mNarrowEndCallback = null;
                mIsCanUpdateDistanceInNarrow = true;
                startNarrowAnimator();
                adsorbRightTop(false);
                startZoomInAnimator();
            } else if (y < bottom) {
                LogUtil.d(TAG, "onUp: right center");
                adsorbRightCenter();
            } else {
                LogUtil.d(TAG, "onUp: right bottom");
                if (isAnimatorRunning(mRotationAnimator)) {
                    mRotationEndCallback = () -> onUpRightBottomRotationEnd();
                    int currentRotation = (int) mRootLayout.getRotation();
                    startRotationAnimator(-currentRotation, false);
                }
                mNarrowEndCallback = null;
                mIsCanUpdateDistanceInNarrow = true;
                startNarrowAnimator();
                adsorbRightBottom(false);
                startZoomInAnimator();
            }
        }
    }

    /**
     * Static accessors give other classes in this package access to private state and methods.
     * Only the expand-update accessor is public.
     */
    static boolean accessIsNarrowCanceled(VivoToolPicker picker) {
        return picker.mIsNarrowCanceled;
    }

    static void accessChangeLassoColorIfNeed(VivoToolPicker picker, boolean force, int color) {
        picker.changeLassoColorIfNeed(force, color);
    }

    static boolean accessIsNeedAutoMiniButPenAniSetRunning(VivoToolPicker picker) {
        return picker.mIsNeedAutoMiniButPenAniSetRunning;
    }

    static void accessDoMini(VivoToolPicker picker) {
        picker.doMini();
    }

    public static void accessOnExpandAnimatorUpdate(VivoToolPicker picker, int startWidth, int endWidth,
            int startHeight, int endHeight, float startTranslationX, float endTranslationX,
            float startTranslationY, float endTranslationY, boolean needRotate, boolean fromNarrow,
            ValueAnimator animator) {
        picker.onExpandAnimatorUpdate(startWidth, endWidth, startHeight, endHeight, startTranslationX,
                endTranslationX, startTranslationY, endTranslationY, needRotate, fromNarrow, animator);
    }

    static boolean accessIsNightMode(VivoToolPicker picker) {
        return picker.mIsNightMode;
    }

    static void accessFitNavigationBar(VivoToolPicker picker) {
        picker.fitNavigationBar();
    }

    /**
     * Stores the pen type before applying mCurrentPen. Lasso enables colour only while its colour
     * set is non-empty, and the eraser always disables colour selection.
     */
    private void realChoosePen(int type) {
        PenDataManager.setCurrentPenType(mContext, type, false);
        setPenInternal(mCurrentPen);
        if (mCurrentPenView == mLassoLayout) {
            enableColorSelect(!mIsLassoColorSetEmpty);
        } else {
            updateColorSelect();
            enableColorSelect(mCurrentPenView != mEraseLayout);
        }
    }

    /**
     * Animators are stopped and the picker is expanded without animation before measuring. Widths
     * are taken from the expanded state, not a mid-animation size.
     */
    private void realCorrectPickerSize() {
        stopAllAnimator();
        expandWithoutAnimator();
        float width = DisplayUtil.getContextWidth(getContext());
        float penWidth = calculateFixedWidth();
        float basePenLayoutWidth = getPenLayoutWidth();
        float splitPenLayoutWidth = getSplitPenLayoutWidth();
        float basePenColorLayoutWidth = getColorLayoutWidth();
        float basePenMoreColorLayoutWidth = getResources().getDimension(R.dimen.vivo_tool_picker_more_color_width);
        float compensationWidth = 0;
        if (DisplayUtil.isNeedRaise(mContext)) {
            // The raise margin is counted twice, once for each side.
            compensationWidth = getResources().getDimension(R.dimen.vivo_tool_picker_margin_for_raise) * 2;
        }
        float splitPenWidth = penWidth + splitPenLayoutWidth;
        // Candidate widths grow by summing. For example, fixed 300, split pen 100 and colour 400
        // give penColorWidth 800.
        float penColorWidth = splitPenWidth + basePenColorLayoutWidth;
        float penMoreColorWidth = splitPenWidth + basePenMoreColorLayoutWidth;
        LayoutMode layoutMode = determineLayoutMode(width, basePenLayoutWidth + penWidth + basePenColorLayoutWidth + compensationWidth,
                penColorWidth + compensationWidth, penMoreColorWidth + compensationWidth);
        applyLayoutMode(mContext, layoutMode, width, penWidth,
                splitPenLayoutWidth, basePenColorLayoutWidth,
                basePenMoreColorLayoutWidth, compensationWidth);
        updateFinalState();
        updateShadowRadiusMode();
    }

    /**
     * Only one pending end callback exists per animator set. A hide requested while the show is
     * running waits for the show to end, and a later request replaces an earlier pending one.
     */
    private void realHidePicker() {
        LogUtil.d(TAG, "realHidePicker");
        closeColorPicker();
        dismissPopupWindow();
        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            mShowEndCallback = () -> hidePickerAfterShowEnd();
        } else {
            mHideEndCallback = null;
            executeHideAnimator();
        }
    }

    /**
     * Mirror of realHidePicker: a show requested during a hide is deferred until the hide ends.
     */
    private void realShowPicker() {
        LogUtil.d(TAG, "realShowPicker");
        dismissPopupWindow();
        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            mHideEndCallback = () -> showPickerAfterHideEnd();
        } else {
            mShowEndCallback = null;
            executeShowAnimator();
        }
    }

    /**
     * Maps external tool types 0 to 6 to internal pen codes (6->1, 0->2, 1->4, 2->5, 3->3, 4->8,
     * 5->6 or 7). When expanded, it clicks the matching layout instead, so the click handler does
     * the switch. Unknown types return false but still reset mPenChangeFromInternal.
     */
    private boolean realSwitchTool(int data) {
        LogUtil.d(TAG, "realSwitchTool: tool type=" + data);
        mPenChangeFromInternal = false;
        if (data == 6) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(1);
            } else {
                mBallPointPenLayout.callOnClick();
            }
        } else if (data == 0) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(2);
            } else {
                mFountainLayout.callOnClick();
            }
        } else if (data == 1) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(4);
            } else {
                mPencilLayout.callOnClick();
            }
        } else if (data == 2) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(5);
            } else {
                mWaterLayout.callOnClick();
            }
        } else if (data == 3) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(3);
            } else {
                mMarkPenLayout.callOnClick();
            }
        } else if (data == 4) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(8);
            } else {
                mLassoLayout.callOnClick();
            }
        } else if (data == 5) {
            if (mPickerStatus != PickerStatus.EXPANDED) {
                onPenChange(mIsPointErase ? 6 : 7);
            } else {
                mEraseLayout.callOnClick();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Computes the docked position for mCurPickerLocation as an absolute target. That target is
     * then turned into a delta against the current on-window position. Side docks rotate the root
     * by 90 or -90 degrees.
     */
    private void realUpdatePickerLocationForExpand() {
        float translationXForExpand = 0;
        float translationYForExpand = 0;
        int[] location = new int[2];
        boolean isDecorViewMoved = false;
        if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
            mRootLayout.setRotation(90);
            translationXForExpand = getRealHeight() - mShadowLayout.getPaddingBottom();
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                // Centres along the rotated length. For example, height 2000, bar 100 and real
                // width 800 give (2000 + 100 - 800) / 2 = 650.
                translationYForExpand = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext())
                        - getRealWidth()) / 2f;
            } else {
                translationYForExpand = (DisplayUtil.getContextHeight(getContext())
                        - getRealWidth()) / 2f;
            }
            mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
        } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
            mRootLayout.setRotation(0);
            translationXForExpand = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
            translationYForExpand = -mShadowLayout.getPaddingTop() + DisplayUtil.getStatusBarHeight(getContext());
            mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.TOP);
        } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
            mRootLayout.setRotation(-90);
            translationXForExpand = DisplayUtil.getContextWidth(getContext()) - getRealHeight()
                    + mShadowLayout.getPaddingBottom();
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                translationYForExpand = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(this.getContext())
                        + getRealWidth()) / 2f;
            } else {
                // Equals (height + realWidth) / 2, matching the bar branch with a zero bar. Height
                // 2000 and width 800 give 1400. The rotation by -90 places the layout's reference
                // point at its far end.
                translationYForExpand = (DisplayUtil.getContextHeight(getContext())
                        - getRealWidth()) / 2f + getRealWidth();
            }
            mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
        } else {
            mRootLayout.setRotation(0);
            translationXForExpand = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
            // In split-screen the decor view may be shifted by the task or navigation bar
            if (mContext instanceof Activity
                    && (DeviceUtil.isPhoneDevice || DeviceUtil.isFlipDevice
                    || DeviceUtil.isFoldDevice && !ReflectUtil.sIsInnerDisplayForFold)) {
                int[] outPuts = new int[2];
                ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(outPuts);
                Activity activity = (Activity) mContext;
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                boolean isFreeForm = FreeFormUtil.isWindowModeFreeForm(activity);
                boolean isNotFullScreen = activity.isInMultiWindowMode() && !isFreeForm;
                // In multi-window (not freeform) mode, the bar shifts the content by half its
                // height. At ROTATION_90 with the decor view offset from x 0 it shifts left, and
                // at ROTATION_270 with the decor view at x 0 it shifts right.
                if (rotation == Surface.ROTATION_90 && isNotFullScreen && outPuts[0] != 0) {
                    if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                        translationXForExpand = -DisplayUtil.getTaskOrNavigationBarHeight(getContext()) / 2f;
                        isDecorViewMoved = true;
                    }
                } else if (rotation == Surface.ROTATION_270 && isNotFullScreen && outPuts[0] == 0) {
                    if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                        translationXForExpand = DisplayUtil.getTaskOrNavigationBarHeight(getContext()) / 2f;
                        isDecorViewMoved = true;
                    }
                }
            }
            translationYForExpand = DisplayUtil.getContextHeight(getContext()) - getRealHeight()
                    + mShadowLayout.getPaddingTop() + getMiniPickerSystemRaiseCompensation();
            // Content as wide as the context rounds all corners, narrower content rounds only the
            // bottom, and a raised layout has no rounding.
            if (mContentLayout.getWidth() >= DisplayUtil.getContextWidth(mContext)) {
                mShadowLayout.setRadiusMode(DisplayUtil.isNeedRaise(mContext)
                        ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.ALL);
            } else {
                mShadowLayout.setRadiusMode(DisplayUtil.isNeedRaise(mContext)
                        ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM);
            }
        }
        mRootLayout.getLocationInWindow(location);
        float translationXValue = translationXForExpand - location[0];
        float translationYValue = translationYForExpand - location[1];
        // When the decor view is shifted, X is set absolutely rather than added as a delta.
        if (isDecorViewMoved) {
            mRootLayout.setTranslationX(translationXForExpand);
        } else {
            mRootLayout.setTranslationX(mRootLayout.getTranslationX() + translationXValue);
        }
        mRootLayout.setTranslationY(mRootLayout.getTranslationY() + translationYValue);
        updateRedoAndUndo();
        // Repositioning never un-hides a picker that was hidden explicitly.
        if (mShowStatus != ShowStatus.HIDDEN) {
            setVisibility(VISIBLE);
        }
        updateShadowRadiusMode();
    }

    /**
     * Places the mini picker so that mTargetCenterView's window position lands on the corner
     * target. LEFT_BOTTOM and NONE both take the final branch.
     */
    private void realUpdatePickerLocationForNarrow() {
        float targetX = 0;
        float targetY = 0;
        int[] location = new int[2];
        mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        // Scale is set before measuring, so the window location read below already reflects the
        // scaled size.
        mRootLayout.setScaleX(0.85294116f);
        mRootLayout.setScaleY(0.85294116f);
        if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
            // Corner insets are 66 dp from the edge. Top targets also clear the status bar, and
            // bottom targets add the raise compensation.
            targetX = DisplayUtil.dp2px(getContext(), 48 + 18);
            targetY = DisplayUtil.dp2px(getContext(), 48 + 18) + DisplayUtil.getStatusBarHeight(getContext());
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
            targetX = DisplayUtil.getContextWidth(getContext()) - DisplayUtil.dp2px(getContext(), 29)
                    - DisplayUtil.dp2px(getContext(), 37);
            targetY = DisplayUtil.dp2px(getContext(), 48 + 18) + DisplayUtil.getStatusBarHeight(getContext());
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_BOTTOM) {
            targetX = DisplayUtil.getContextWidth(getContext()) - DisplayUtil.dp2px(getContext(), 29)
                    - DisplayUtil.dp2px(getContext(), 37);
            targetY = DisplayUtil.getContextHeight(getContext()) - DisplayUtil.dp2px(getContext(), 29)
                    - DisplayUtil.dp2px(getContext(), 37) + getMiniPickerSystemRaiseCompensation();
        } else {
            targetX = DisplayUtil.dp2px(getContext(), 48 + 18);
            targetY = DisplayUtil.getContextHeight(getContext()) - DisplayUtil.dp2px(getContext(), 29)
                    - DisplayUtil.dp2px(getContext(), 37) + getMiniPickerSystemRaiseCompensation();
        }
        LogUtil.d(TAG, "realUpdatePickerLocationForNarrow: targetX=" + targetX + ", targetY=" + targetY);
        // Translation is reset to 0 before measuring, so target minus location gives the full
        // translation rather than a delta against the old offset.
        mRootLayout.setTranslationX(0);
        mRootLayout.setTranslationY(0);
        mTargetCenterView.getLocationInWindow(location);

        float translationXValue = targetX - location[0];
        float translationYValue = targetY - location[1];
        mRootLayout.setTranslationX(translationXValue);
        mRootLayout.setTranslationY(translationYValue);
        LogUtil.d(TAG, "realUpdatePickerLocationForNarrow: mTargetLayout width=" + mTargetLayout.getWidth());
        // The outline reads the target layout's size each time it is queried, so the 34 dp rounded
        // clip follows later size changes.
        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(
                        0,
                        0,
                        getTargetLayout(VivoToolPicker.this).getWidth(),
                        getTargetLayout(VivoToolPicker.this).getHeight(),
                        DisplayUtil.dp2px(getContext(), 34));
            }
        });
        mTargetLayout.setClipToOutline(true);
        if (mShowStatus != ShowStatus.HIDDEN) {
            setVisibility(VISIBLE);
        }
        updateShadowRadiusMode();
    }
}
