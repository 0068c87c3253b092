package com.vivo.penengine.toolpicker.view;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

import java.util.ArrayList;
import java.util.List;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback,
        PenDataManager.PenDataChangedListener {


    /**
     * The hashCode suffix tells instances apart in the logs.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private BaseHoverLayout mTargetImgLayout;
    private View mTargetCenterView;
    private ShadowLayout mShadowLayout;
    private ViewGroup mCurrentPenView;
    private InterceptFrameLayout mRootLayout;
    private CircleColorView mBlackColorView;
    private CircleColorView mRedColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mMoreExtColorView;
    private View mTipView;
    private View mCenterView;
    private View mLeftPenMaskView;
    private View mRightPenMaskView;

    private int mOriginMarginStart, mOriginMarginEnd;
    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private boolean mIsNightMode;
    // 标识onConfigurationChanged时是否是黑暗模式
    private boolean mIsNightModeForOnConfigurationChanged;
    private boolean mIsPortrait;
    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;
    private OnAnimatorEndCallback mShowEndCallback;
    private OnAnimatorEndCallback mHideEndCallback;
    private final Context mContext;
    // 选中的画笔
    private Pen mCurrentPen;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    // 移动到的目标位置
    private PickerMoveLocation mPickerMoveLocation;
    // 是否可拖动：true 可拖动，false 固定于底部居中不予拖动
    private boolean mLastDraggable;

    // 窗口状态
    private WindowUtil.ActivityWindowState mLastWindowState;
    private WindowUtil.ActivityWindowState mCurWindowState;
    // 笔类型选择栏中心与目标图中心的间距
    private int mCenterViewToTargetCenterViewHorizontalDistance;
    private int mCenterViewToTargetCenterViewVerticalDistance;
    // 缓存的系统抬高窗口的高度
    private int mCachedSystemRaiseAmount;

    private boolean mIsSplitScreenMode;
    private List<CircleColorView> mColorViews;
    private final MainHandler mMainHandler;
    private BrushFavoritesSideView mBrushFavoritesSideView;
    // 展示拉索说明文案浮层
    private VTipsPopupWindow mLassoTipPopupWindow;
    private TextView mLassoTipView;

    private void updateCachedSystemRaiseAmount() {
        // With no Activity or no window, there is no decor to measure, so the cached raise is 0.
        if (!(mContext instanceof Activity)) {
            mCachedSystemRaiseAmount = 0;
            return;
        }
        Activity activity = (Activity) mContext;
        if (activity.getWindow() == null) {
            mCachedSystemRaiseAmount = 0;
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        int decorBottom = location[1] + decorView.getHeight();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int systemRaiseAmount = screenHeight - decorBottom;
        int navBarHeight = DisplayUtil.getTaskOrNavigationBarHeight(mContext);
        int marginForRaise = (int) mContext.getResources().getDimension(R.dimen.vivo_tool_picker_margin_bottom_for_raise);
        int fullRaiseHeight = navBarHeight - marginForRaise;
        // The raise is kept between 0 and navBarHeight - marginForRaise. For example, with a
        // screen of 2400 and a decor bottom of 2300, the raise is 100; with a bar of 120 and a
        // margin of 20, the cap is 100, so 100 is cached. A negative cap always yields 0.
        mCachedSystemRaiseAmount = Math.max(0, Math.min(systemRaiseAmount, fullRaiseHeight));
        LogUtil.d(TAG, "updateCachedSystemRaiseAmount: decorBottom=" + decorBottom
                + ", screenHeight=" + screenHeight
                + ", systemRaiseAmount=" + systemRaiseAmount
                + ", fullRaiseHeight=" + fullRaiseHeight);
    }

    private void updateCenterViewToTargetCenterViewDistance() {
        int[] centerViewLocation = new int[2];
        mCenterView.getLocationInWindow(centerViewLocation);
        int[] targetCenterViewLocation = new int[2];
        mTargetCenterView.getLocationInWindow(targetCenterViewLocation);
        // The distances are expressed in the root's own frame. At rotation 90, the window y axis
        // is the picker's horizontal axis; every rotation other than 0 and 90 takes the last
        // branch. For example, at rotation 90 with the centre at y=500 and the target at y=450,
        // the horizontal distance is 50.
        if (mRootLayout.getRotation() == 0) {
            mCenterViewToTargetCenterViewHorizontalDistance =
                    centerViewLocation[0] - targetCenterViewLocation[0];
            mCenterViewToTargetCenterViewVerticalDistance =
                    centerViewLocation[1] - targetCenterViewLocation[1];
        } else if (mRootLayout.getRotation() == 90) {
            mCenterViewToTargetCenterViewHorizontalDistance =
                    centerViewLocation[1] - targetCenterViewLocation[1];
            mCenterViewToTargetCenterViewVerticalDistance =
                    -(centerViewLocation[0] - targetCenterViewLocation[0]);
        } else {
            mCenterViewToTargetCenterViewHorizontalDistance =
                    -(centerViewLocation[1] - targetCenterViewLocation[1]);
            mCenterViewToTargetCenterViewVerticalDistance =
                    centerViewLocation[0] - targetCenterViewLocation[0];
        }
        LogUtil.d(TAG, "updateCenterViewToTargetCenterViewDistance: horizontal="
                + mCenterViewToTargetCenterViewHorizontalDistance
                + ", vertical=" + mCenterViewToTargetCenterViewVerticalDistance);
    }

    private void updateColorSelect() {
        // The reset runs first, so at most one preset is selected. In "common" mode a preset is
        // selected only on an exact colour match; otherwise none is.
        resetColorSelect();
        String colorMode = mCurrentPen.getColorMode();
        if ("common".equals(colorMode)) {
            if (mCurrentPen.getPenColor() == mBlackColorView.getDrawColor()) {
                mBlackColorView.setSelected(true);
            } else if (mCurrentPen.getPenColor() == mRedColorView.getDrawColor()) {
                mRedColorView.setSelected(true);
            } else if (mCurrentPen.getPenColor() == mOrangeColorView.getDrawColor()) {
                mOrangeColorView.setSelected(true);
            } else if (mCurrentPen.getPenColor() == mGreenColorView.getDrawColor()) {
                mGreenColorView.setSelected(true);
            } else if (mCurrentPen.getPenColor() == mBlueColorView.getDrawColor()) {
                mBlueColorView.setSelected(true);
            }
            // The extended colour view is updated only when it is visible and the pen is a doodle
            // pen.
            if (mMoreExtColorView.getVisibility() == VISIBLE // 支持拓展
                    && mCurrentPen.isDoodlePen()) {
                setCircleColor(mCurrentPen.getPenColor(), false);
            }
            updateColorViewContentDescription(mContext);
        } else if ("grid".equals(colorMode)
                || "spectra".equals(colorMode)
                || "pickcolor".equals(colorMode)
                || "recent".equals(colorMode)) {
            // 非普通模式下都要使用拓展功能的颜色切换盘
            if (mCurrentPen.isDoodlePen()) {
                setCircleColor(mCurrentPen.getPenColor(), true);
            }
        }
    }

    private void updateColorSelectPopupWindow() {
        // This does nothing unless the popup is showing. "spectra" shows the spectra view; every
        // other mode shows the grid.
        if (mColorSelectPopupWindow == null
                || !mColorSelectPopupWindow.isShowing()) {
            return;
        }
        if (!"spectra".equals(mCurrentPen.getColorMode())) {
            mColorSelectPopupWindow.showGridView();
        } else {
            mColorSelectPopupWindow.showSpectraView();
        }
        // Pen type 8 keeps the popup's current choice; all other types reset it and choose again.
        if (mCurrentPen.getPenType() != 8) {
            mColorSelectPopupWindow.reset();
            chooseColorByPopupWindow();
        }
    }

    private void updateColorViewAccessibility(Context context, CircleColorView colorView) {
        if (colorView == null) return;
        // A selected colour loses its click action; unselected ones announce "select".
        if (colorView.isSelected()) {
            AccessibilityUtil.removeClickAction(colorView);
        } else {
            AccessibilityUtil.replaceClickAction(colorView, context.getString(R.string.select));
        }
    }

    private void updateColorViewContentDescription(Context context) {
        LogUtil.d(TAG, "updateColorViewContentDescription: ");
        if (mColorViews == null) {
            // The list is built once and holds only the five presets, so mMoreExtColorView never
            // gets these actions.
            mColorViews = new ArrayList<>(ListUtils.asList(mBlackColorView, mRedColorView,
                    mGreenColorView, mBlueColorView, mOrangeColorView));
        }
        for (CircleColorView colorView : mColorViews) {
            updateColorViewAccessibility(context, colorView);
        }
    }

    // 为动画设置最终状态
    private void updateFinalState() {
        // The tip is shown only while the picker can be dragged.
        mTipView.setVisibility(canDragPicker() ? VISIBLE : GONE);
        // The width is set before rotating. LEFT_CENTER maps to 90, RIGHT_CENTER to -90, and any
        // other location, including NONE, to 0.
        LayoutParams rootLayoutLp = (LayoutParams) mRootLayout.getLayoutParams();
        rootLayoutLp.width = getRealWidth();
        mRootLayout.setLayoutParams(rootLayoutLp);
        if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
            mRootLayout.setRotation(90);
        } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
            mRootLayout.setRotation(-90);
        } else {
            mRootLayout.setRotation(0);
        }
        updateRedoAndUndo();
    }

    private void updateImageResource() {
        boolean isNightMode = VivoNightModeUtils.getCurrentMode(getContext()) == 1;
        mLeftPenMaskView.setBackgroundResource(isNightMode
                ? R.drawable.pen_layout_mask_black_to_transparent
                : R.drawable.pen_layout_mask_white_to_transparent);
        mRightPenMaskView.setBackgroundResource(isNightMode
                ? R.drawable.pen_layout_mask_transparent_to_black
                : R.drawable.pen_layout_mask_transparent_to_white);
        // The masks are reapplied on every call. The popup closing and the refresh happen only
        // when the mode really changes, and the refresh is posted rather than run inline.
        if (mIsNightMode == isNightMode) {
            return;
        }
        closeColorPicker();
        mIsNightMode = isNightMode;
        mMainHandler.post(this::refreshAfterNightModeChange);
    }

    // 系统的黑暗模式会多次回调，用于更新onConfigurationChanged的黑暗模式相关的数据
    private void updateImageResourceForOnConfigurationChanged() {
        // This flag is separate from mIsNightMode and read from VThemeIconUtils, so repeated
        // callbacks only push a real change to the side view.
        boolean isNightMode = VThemeIconUtils.isNightMode(mContext);
        if (mIsNightModeForOnConfigurationChanged == isNightMode) {
            return;
        }
        mIsNightModeForOnConfigurationChanged = isNightMode;
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.setIsNightMode(isNightMode);
        }
    }

    // 黑暗模式更新拉索说明浮层颜色
    private void updateLassoTipViewNightMode() {
        // The colours come from mIsNightMode, so this must run after that field is updated.
        // mLassoTipPopupWindow must not be null, while mLassoTipView may be.
        int bgColor = mIsNightMode
                ? ContextCompat.getColor(mContext, R.color.lasso_tip_popup_bg_night)
                : ContextCompat.getColor(mContext, R.color.lasso_tip_popup_bg);
        mLassoTipPopupWindow.S(bgColor);
        mLassoTipPopupWindow.K(bgColor);
        if (mLassoTipView != null) {
            int textColor = mIsNightMode
                    ? ContextCompat.getColor(mContext, R.color.lasso_tip_popup_text_color_night)
                    : ContextCompat.getColor(mContext, R.color.lasso_tip_popup_text_color);
            mLassoTipView.setTextColor(textColor);
        }
    }

    // 展开状态下切换笔
    private void updatePenInExpended(ViewGroup newPen) {
        // oldPen must be non-null, and each pen's first child must be an ImageView.
        ViewGroup oldPen = mCurrentPenView;
        mCurrentPenView = newPen;

        int newPenType = getTargetPenType(newPen);
        if (newPenType != -1) {
            realChoosePen(newPenType);
        }
        newPen.setTranslationY(0);
        // The deselected pen drops down by the translation dimension, while the chosen pen sits at
        // 0.
        oldPen.setTranslationY(getResources().getDimension(R.dimen.vivo_tool_picker_translation_down_y));
        ImageView tempBg = (ImageView) newPen.getChildAt(0);
        ImageView oldBg = (ImageView) oldPen.getChildAt(0);
        // Pen backgrounds are hidden in night mode.
        tempBg.setVisibility(mIsNightMode ? View.INVISIBLE : View.VISIBLE);
        oldBg.setVisibility(mIsNightMode ? View.INVISIBLE : View.VISIBLE);
        setCurrentNoShadow(oldPen);
        setTargetImageShadow();
        updateTargetImageViewLocation();
    }

    // 画笔切换 初始小状态下切换画笔
    private void updatePenInNarrowed(ViewGroup newPen) {
        int[] oldPenBgViewLocation = new int[2];
        // The old pen's window position has to be read before mCurrentPenView is replaced, because
        // it is the anchor used to shift the root below.
        mCurrentPenView.getLocationInWindow(oldPenBgViewLocation);

        mCurrentPenView.setVisibility(VISIBLE);
        mCurrentPenView = newPen;
        setTargetImageViewResource();
        setTargetImageShadow();

        int[] newPenBgViewLocation = new int[2];
        mCurrentPenView.getLocationInWindow(newPenBgViewLocation);
        int[] rootLayoutLocation = new int[2];
        mRootLayout.getLocationInWindow(rootLayoutLocation);

        // When the picker is NARROWED, window positions are divided by 29/34 to get unscaled
        // layout units; NARROWING and every other status use a scale of 1.
        float rootLayoutScale = mPickerStatus == PickerStatus.NARROWED ? (float) 29 / 34 : 1;
        if (mRootLayout.getRotation() == 0) {
            // Only rotations 0, 90 and -90 recompute the start margin; any other rotation keeps
            // the previous value. For example, with the root at x=100, the new pen at x=300, a
            // start padding of 12 and the narrowed scale: (200 - 12*29/34) / (29/34) ≈ 222.
            mOriginMarginStart = (int) ((newPenBgViewLocation[0] - rootLayoutLocation[0] - mShadowLayout.getPaddingStart() *
                    rootLayoutScale) / rootLayoutScale);
        } else if (mRootLayout.getRotation() == 90) {
            mOriginMarginStart = (int) ((newPenBgViewLocation[1] - rootLayoutLocation[1] -
                    mShadowLayout.getPaddingStart() * rootLayoutScale) / rootLayoutScale);
        } else if (mRootLayout.getRotation() == -90) {
            mOriginMarginStart = (int) ((rootLayoutLocation[1] - newPenBgViewLocation[1] -
                    mShadowLayout.getPaddingStart() * rootLayoutScale) / rootLayoutScale);
        }
        mOriginMarginEnd =
                getRealWidth() - mOriginMarginStart - mTargetImgLayout.getWidth()
                        - mShadowLayout.getPaddingEnd() - mShadowLayout.getPaddingStart();
        LogUtil.d(TAG, "updatePenInNarrowed: originMarginStart=" + mOriginMarginStart
                + ", originMarginEnd=" + mOriginMarginEnd);

        // 处理移动，保持新笔处于旧笔的位置
        int[] penBgLoc = new int[2];
        mCurrentPenView.getLocationInWindow(penBgLoc);
        // Only the x offset between the old and new pen positions is compensated, divided by the
        // same scale, so the new pen appears where the old one was.
        mRootLayout.setTranslationX(mRootLayout.getTranslationX()
                + (oldPenBgViewLocation[0] - penBgLoc[0]) / rootLayoutScale);

        // The half-gap between a 34dp-radius circle and the pen width, never below 0. For example,
        // at density 3, 34dp is 102px, so 204 - 150 = 54, which gives a padding of 27.
        int padding = Math.max(0,
                (int) ((DisplayUtil.dp2px(getContext(), 34) * 2.0f - (mIsSplitScreenMode
                        ? mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen)
                        : mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width)))
                        / 2.0f));
        // 1.处理笔 auto 收缩(reset layout params)
        LayoutParams penParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        penParams.setMarginStart(padding);
        penParams.setMarginEnd(padding);
        mTargetImgLayout.setLayoutParams(penParams);
        // 2.处理笔背景 auto 收缩
        int startMargin = mOriginMarginStart - padding;
        int endMargin = mOriginMarginEnd - padding;
        LayoutParams marrayShadowParams = (LayoutParams) mShadowLayout.getLayoutParams();
        marrayShadowParams.setMarginStart(startMargin);
        marrayShadowParams.setMarginEnd(endMargin);
        mShadowLayout.setLayoutParams(marrayShadowParams);

        // This must run after the margins above, because updatePivot reads them from the layout
        // params.
        updatePivot();
        int newPenType = getTargetPenType(mCurrentPenView);
        if (newPenType != -1) {
            choosePen(newPenType);
        }
        // Removing first keeps only one pending message of this kind.
        mMainHandler.removeMessages(7);
        mMainHandler.sendEmptyMessage(7);
    }

    private void updatePickerLocation(boolean executeAnim, boolean needFinishInit) {
        LogUtil.d(TAG, "updatePickerLocation: needExecuteAnimator=" + executeAnim + ", isFromInit=" + needFinishInit);
        LogUtil.d(TAG, "updatePickerLocation: mCurMiniPickerLocation=" + mCurMiniPickerLocation + ", mCurPickerLocation=" +
                mCurPickerLocation + ", mPickerStatus=" + mPickerStatus);
        // Running show and hide animations are cancelled and their stored end callbacks cleared
        // before the layout is reset.
        stopAllAnimator();
        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            mShowAnimatorSet.cancel();
            mShowAnimatorSet = null;
        }
        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            mHideAnimatorSet.cancel();
            mHideAnimatorSet = null;
        }
        mShowEndCallback = null;
        mHideEndCallback = null;
        // NARROWING is handled as narrowed and EXPANDING as expanded. The two boolean flags travel
        // as 1/0 in arg1/arg2.
        if (mPickerStatus == PickerStatus.NARROWED || mPickerStatus == PickerStatus.NARROWING) {
            narrowWithoutAnimator();
            // Removing before sending keeps at most one pending message of this kind, so repeated
            // calls collapse into one.
            mMainHandler.removeMessages(2);
            final Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = executeAnim ? 1 : 0;
            msg.arg2 = needFinishInit ? 1 : 0;
            mMainHandler.sendMessage(msg);
        } else {
            expandWithoutAnimator();
            mMainHandler.removeMessages(3);
            final Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = executeAnim ? 1 : 0;
            msg.arg2 = needFinishInit ? 1 : 0;
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * 根据当前窗口状态更新 picker 尺寸与位置。
     * isFromInit: 是否来自初始化流程，为 true 时最后调用 finishInit()
     */
    private void updatePickerSize(boolean isFromInit) {
        mCurWindowState = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);
        boolean curDraggable = canDragPicker();
        LogUtil.d(TAG, "updatePickerSize: window state=" + mCurWindowState
                + ", last draggable=" + mLastDraggable
                + ", cur draggable=" + curDraggable
                + ", isFromInit=" + isFromInit);
        // If the picker was draggable before and still is, only its position is refit to the new
        // screen size.
        if (curDraggable && mLastDraggable) {
            // 一直可拖动时，仅按新屏幕尺寸更新位置
            updatePickerLocation(false, false);
            mLastWindowState = mCurWindowState;
            if (isFromInit) finishInit();
        } else {
            // A narrowed picker is corrected and then immediately narrowed again, then returns
            // early. This skips the forced bottom-centre location and fitNavigationBar.
            if (mPickerStatus == PickerStatus.NARROWED) {
                realCorrectPickerSize();
                LogUtil.d(TAG, "updatePickerSize: restore NARROWED visual state after realCorrectPickerSize to avoid expand flash");
                narrowWithoutAnimator();
                post(() -> onNarrowedPickerSizeCorrected(curDraggable));
                mLastWindowState = mCurWindowState;
                mLastDraggable = curDraggable;
                // The draggable flag is persisted on every path except the always-draggable one.
                SPUtils.saveBoolean(mContext, "tool_picker_draggable", curDraggable);
                if (isFromInit) finishInit();
                return;
            }
            realCorrectPickerSize();
            post(() -> onPickerSizeCorrected());
            // When the picker is not draggable, it is forced back to bottom centre and the
            // location is saved.
            if (!curDraggable) {
                // 不可拖动时恢复至底部居中
                mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
                mPickerMoveLocation = mPickerStatus == PickerStatus.NARROWED ? PickerMoveLocation.RIGHT_BOTTOM
                        : PickerMoveLocation.BOTTOM_CENTER;
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
                saveLocationAndStatus();
            }
            mLastWindowState = mCurWindowState;
            mLastDraggable = curDraggable;
            SPUtils.saveBoolean(mContext, "tool_picker_draggable", curDraggable);
            fitNavigationBar();
            if (isFromInit) finishInit();
        }
    }

    private void updatePivot() {
        LayoutParams penParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        LayoutParams marrayShadowParams = (LayoutParams) mShadowLayout.getLayoutParams();

        // cx is the pen's horizontal centre in root coordinates, and cy sits 34dp below the
        // shadow's top padding.
        float cx = penParams.getMarginStart() + marrayShadowParams.getMarginStart()
                + mShadowLayout.getPaddingStart() + mTargetImgLayout.getWidth() / 2.0f;
        float oldCx = mRootLayout.getPivotX();
        float cy = DisplayUtil.dp2px(getContext(), 34) + mShadowLayout.getPaddingTop();

        // 设置根布局的旋转中心点，旋转状态下补偿中心点变化带来的位移
        mRootLayout.setPivotX(cx);
        mRootLayout.setPivotY(cy);
        // On a rotated view, moving the pivot shifts the drawn position. The translation is offset
        // by the pivot delta so the view stays put. For example, if the pivot moves +20 at
        // rotation 90, translationX changes by -20 and translationY by +20.
        if (mRootLayout.getRotation() == 90) {
            mRootLayout.setTranslationX(mRootLayout.getTranslationX() - (cx - oldCx));
            mRootLayout.setTranslationY(mRootLayout.getTranslationY() + (cx - oldCx));
        } else if (mRootLayout.getRotation() == -90) {
            mRootLayout.setTranslationX(mRootLayout.getTranslationX() - (cx - oldCx));
            mRootLayout.setTranslationY(mRootLayout.getTranslationY() - (cx - oldCx));
        }
    }

    private void updatePortrait() {
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // pickerStatus 状态展示
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    // picker 位置展示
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

}
