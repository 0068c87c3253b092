package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.easypicker.listener.StateChangeListener;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.engine.view.VivoCanvasView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    /**
     * The hash code keeps log lines from different instances apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private DoodleView mDoodleView;
    private EasyPicker mEasyPicker;
    private PickerMoveLocation mPickerMoveLocation;
    private PickerStatus mPickerStatus;
    private ViewGroup mParentViewGroup;
    private ImageView mFavoriteImageView;
    private SymbolImageView mSettingView;
    private ContentLayout mContentLayout;
    private boolean isAddToViewGroup;
    private Pen mCurrentPen;
    private InterceptFrameLayout mRootLayout;
    private FrameLayout mFavoriteLayout, mTargetLayout;
    private ShadowLayout mShadowLayout;
    private BaseHoverLayout mTargetImgLayout;
    private SymbolImageView mUndoImageView;
    private SymbolImageView mRedoImageView;
    private ViewGroup mCurrentPenView;
    private BrushFavoritesSideView mBrushFavoritesSideView;
    private int mOriginMarginStart;
    private int mOriginMarginEnd;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private boolean mCanRedoInTransferMode;
    private boolean mCanUndoInTransferMode;
    private WindowUtil.ActivityWindowState mCurWindowState;
    private WindowUtil.ActivityWindowState mCurWindowStateForSideView;
    private WindowUtil.ActivityWindowState mLastWindowStateForSideView;
    private boolean mIsAutoMiniSwitchOn;
    private boolean mIsNightMode;
    private boolean mIsTransferUndoRedoControl;
    private boolean mIsViewVisible;
    private int mLightPinchCustomTooType;
    private int mLightPinchStylusBodySwitch;
    private ValueAnimator mNarrowAnimator;
    private final MainHandler mMainHandler;
    private final Context mContext;

    /**
     * NARROWING and NARROWED are treated alike when the shadow radius is chosen.
     */
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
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

    /**
     * Only one icon takes the press state per event, tried in the order undo, redo, favorite,
     * setting, and the first view that handles it ends the search. Undo and redo are skipped while
     * the doodle view cannot undo or redo, so a disabled icon never shows a press.
     */
    private void updatePressState(MotionEvent event) {
        if (mDoodleView != null) {
            if (mDoodleView.canUndo() && realUpdatePressState(event, mUndoImageView, 1048643
                    , R.drawable.ic_undo_press, R.drawable.ic_undo_press_night)) {
                return;
            }

            if (mDoodleView.canRedo() && realUpdatePressState(event, mRedoImageView, 1048644
                    , R.drawable.ic_redo_press, R.drawable.ic_redo_press_night)) {
                return;
            }
        }
        if (realUpdatePressState(event, mFavoriteImageView, -1, R.drawable.ic_favorite_press
                , R.drawable.ic_favorite_press_night)) {
            return;
        }
        realUpdatePressState(event, mSettingView, 1048576
                , R.drawable.ic_setting_press, R.drawable.ic_setting_press_night);
    }

    private void updateRedoAndUndo() {
        LayoutParams layoutParams = (LayoutParams) mUndoImageView.getLayoutParams();
        LayoutParams layoutParamsRe = (LayoutParams) mRedoImageView.getLayoutParams();
        // At 90 degrees the undo and redo gravities swap, so each keeps its place on screen once
        // the root is rotated.
        if (mRootLayout.getRotation() == 90) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParamsRe.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.TOP;
            layoutParamsRe.gravity = Gravity.BOTTOM;
        }
        // Each icon is rotated against the root so it stays upright whatever the picker rotation.
        mFavoriteImageView.setRotation(-(int)mRootLayout.getRotation());
        mSettingView.setRotation(-(int)mRootLayout.getRotation());
        // A draggable picker uses plain icons. Otherwise selector drawables are used with the
        // second flag set to true.
        if (canDragPicker()) {
            int favoriteIcon = mIsNightMode ? R.drawable.ic_favorite_night : R.drawable.ic_favorite;
            int favoriteBg = mIsNightMode ? R.drawable.ic_circle_bg_shape_night : R.drawable.ic_circle_bg_shape;
            SymbolAdapterUtil.adapterToolPickerNoSymbolIconIfNeed(mFavoriteImageView, mFavoriteLayout, favoriteIcon,
                    favoriteBg, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_icon_size), 4);
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mSettingView, 1048576, false, false,
                    true, mIsNightMode ? R.drawable.ic_setting_night : R.drawable.ic_setting);
        } else {
            int favoriteIcon = mIsNightMode ? R.drawable.favorite_press_night_selector : R.drawable.favorite_press_selector;
            int favoriteBg = mIsNightMode ? R.drawable.ic_circle_bg_shape_night : R.drawable.ic_circle_bg_shape;
            SymbolAdapterUtil.adapterToolPickerNoSymbolIconIfNeed(mFavoriteImageView, mFavoriteLayout, favoriteIcon,
                    favoriteBg, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_icon_size), 4);
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mSettingView, 1048576, false, true,
                    true, mIsNightMode ? R.drawable.setting_press_night_selector : R.drawable.setting_press_selector);
        }
        mUndoImageView.setLayoutParams(layoutParams);
        mRedoImageView.setLayoutParams(layoutParamsRe);
        // Without a doodle view, only favorite, setting and the gravities are updated, and the
        // undo and redo icons keep their last look.
        if (mDoodleView == null) {
            return;
        }
        // In transfer mode availability comes from the stored flags, not from the doodle view.
        if (mIsTransferUndoRedoControl ? mCanUndoInTransferMode : mDoodleView.canUndo()) {
            if (canDragPicker()) {
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mUndoImageView,
                        1048643, false, false, true,
                        mIsNightMode ? R.drawable.ic_undo_night : R.drawable.ic_undo);
            } else {
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mUndoImageView,
                        1048643, false, true, true,
                        mIsNightMode ? R.drawable.undo_press_night_selector : R.drawable.undo_press_selector);
            }
            mUndoImageView.setRotation(-(int)mRootLayout.getRotation());
            mUndoImageView.setClickable(true);
            ViewCompat.setImportantForAccessibility(mUndoImageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mUndoImageView,
                    1048643, true, false, true,
                    mIsNightMode ? R.drawable.ic_undo_press_night : R.drawable.ic_undo_press);
            mUndoImageView.setRotation(-(int)mRootLayout.getRotation());
            mUndoImageView.setClickable(false);
            ViewCompat.setImportantForAccessibility(mUndoImageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        if (mIsTransferUndoRedoControl ? mCanRedoInTransferMode : mDoodleView.canRedo()) {
            if (canDragPicker()) {
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mRedoImageView,
                        1048644, false, false, true,
                        mIsNightMode ? R.drawable.ic_redo_night : R.drawable.ic_redo);
            } else {
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mRedoImageView,
                        1048644, false, true, true,
                        mIsNightMode ? R.drawable.redo_press_night_selector : R.drawable.redo_press_selector);
            }
            mRedoImageView.setRotation(-(int)mRootLayout.getRotation());
            mRedoImageView.setClickable(true);
            ViewCompat.setImportantForAccessibility(mRedoImageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, mRedoImageView,
                    1048644, true, false, true,
                    mIsNightMode ? R.drawable.ic_redo_press_night : R.drawable.ic_redo_press);
            mRedoImageView.setRotation(-(int)mRootLayout.getRotation());
            mRedoImageView.setClickable(false);
            ViewCompat.setImportantForAccessibility(mRedoImageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    // 更新光影状态
    private void updateShadowRadiusMode() {
        // A narrowed or narrowing picker never has rounded shadow corners.
        if (mPickerStatus == PickerStatus.NARROWED || mPickerStatus == PickerStatus.NARROWING) {
            mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
            return;
        }
        // In picture mode on phones the shadow ignores the picker position and depends only on
        // whether the picker is raised.
        if (mCurWindowState == WindowUtil.ActivityWindowState.PICTURE_MODE && !DeviceUtil.isPadDevice) {
            if (DisplayUtil.isNeedRaise(mContext)) {
                mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
            } else {
                mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
            }
            return;
        }

        ShadowLayout.RadiusMode radiusMode = ShadowLayout.RadiusMode.NONE;
        if (mRootLayout.getRotation() == 90) {
            int[] location = new int[2];
            mContentLayout.getLocationInWindow(location);
            int realHeight = getRealHeight();
            // The visible panel length is the real height minus the shadow's top and bottom
            // padding. Example: x 300, real height 340, paddings 20 and 20 gives 300 - 300 = 0, so
            // the panel touches the left edge and gets a bottom radius.
            if (location[0] - (realHeight - mShadowLayout.getPaddingTop() - mShadowLayout.getPaddingBottom()) <= 0) {
                radiusMode = ShadowLayout.RadiusMode.BOTTOM;
            }
        } else if (mRootLayout.getRotation() == -90) {
            int[] location = new int[2];
            mContentLayout.getLocationInWindow(location);
            int realHeight = getRealHeight();
            // At -90 the same panel length is measured toward the right edge, and it reaches that
            // edge when x plus the length is at least the context width.
            if (location[0] + (realHeight - mShadowLayout.getPaddingTop() - mShadowLayout.getPaddingBottom())
                    >= DisplayUtil.getContextWidth(getContext())) {
                radiusMode = ShadowLayout.RadiusMode.BOTTOM;
            }
        } else {
            int[] location = new int[2];
            mContentLayout.getLocationInWindow(location);
            // Only the top and bottom centre positions can round an unrotated shadow.
            if (mPickerMoveLocation == PickerMoveLocation.TOP_CENTER) {
                // A gap of up to 8 px below the status bar still counts as touching the top edge.
                if (location[1] <= DisplayUtil.getStatusBarHeight(getContext()) + 8) {
                    radiusMode = ShadowLayout.RadiusMode.TOP;
                }
            } else if (mPickerMoveLocation == PickerMoveLocation.BOTTOM_CENTER) {
                // This gets a bottom radius only when the panel ends within 8 px of the context
                // height and the picker is not raised above the bottom.
                if (location[1] + (getRealHeight() - mShadowLayout.getPaddingTop()
                        - mShadowLayout.getPaddingBottom()) + 8
                        >= DisplayUtil.getContextHeight(getContext()) && !DisplayUtil.isNeedRaise(mContext)) {
                    radiusMode = ShadowLayout.RadiusMode.BOTTOM;
                }
            }
        }
        mShadowLayout.setRadiusMode(radiusMode);
    }

    private void updateSideViewLocation(boolean needExecuteAnimator, boolean needUpdateSideView) {
        // Nothing happens until a previous window state has been recorded, so the first call only
        // passes through here.
        if (mLastWindowStateForSideView == null) {
            return;
        }
        // When the side view should not show, the window state is still recorded, so the next
        // change is compared with the current one.
        if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext)) {
            mCurWindowStateForSideView = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);
            mLastWindowStateForSideView = mCurWindowStateForSideView;
            return;
        }
        mCurWindowStateForSideView = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);
        LogUtil.i(TAG, "updateSideViewLocation needExecuteAnimator=" + needExecuteAnimator
                + ";mCurWindowStateForSideView=" + mCurWindowStateForSideView
                + ";mLastWindowStateForSideView=" + mLastWindowStateForSideView);

        if (needExecuteAnimator) {
            // The side view may not exist yet, so it is created before the animator runs on it.
            initBrushFavoritesSideViewIfNeed();
            mBrushFavoritesSideView.appearAnimator(true);
            mBrushFavoritesSideView.showView(mCurrentPen);
        }
        // Without the animator path the side view may still be missing, so this null check is
        // needed.
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.updateSideView(mCurWindowStateForSideView, needUpdateSideView);
        }
        mLastWindowStateForSideView = mCurWindowStateForSideView;

    }

    private void updateTargetImageViewLocation() {
        // The shadow is reset to wrap content with no margins before any location is read, so
        // positions come from the unconstrained layout.
        LayoutParams layoutParamShadow = (LayoutParams) mShadowLayout.getLayoutParams();
        layoutParamShadow.width = LayoutParams.WRAP_CONTENT;
        layoutParamShadow.setMarginStart(0);
        layoutParamShadow.setMarginEnd(0);
        mShadowLayout.setLayoutParams(layoutParamShadow);

        int[] location = new int[2];
        mCurrentPenView.getLocationInWindow(location);

        int[] rootLocation = new int[2];
        mRootLayout.getLocationInWindow(rootLocation);
        // The picker axis follows the root rotation: x at 0, y at 90, and y measured backwards at
        // -90. Any other rotation leaves the margin from the previous call.
        if (mRootLayout.getRotation() == 0) {
            mOriginMarginStart = location[0] - rootLocation[0] - mShadowLayout.getPaddingStart();
        } else  if (mRootLayout.getRotation() == 90) {
            mOriginMarginStart = location[1] - rootLocation[1] - mShadowLayout.getPaddingStart();
        } else if (mRootLayout.getRotation() == -90) {
            mOriginMarginStart = rootLocation[1]  - location[1] - mShadowLayout.getPaddingStart();
        }
        // The end margin is whatever width is left after the start margin, the target width and
        // both paddings. Example: real width 600, start 100, target 80, paddings 20 and 20 gives
        // 600 - 100 - 80 - 20 - 20 = 380.
        mOriginMarginEnd = getRealWidth() - mOriginMarginStart - mTargetImgLayout.getWidth()
                - mShadowLayout.getPaddingEnd() - mShadowLayout.getPaddingStart();

        LogUtil.d(TAG, "updateTargetImageViewLocation: mTargetImgLayout.getWidth()=" + mTargetImgLayout.getWidth());

        // 更新ImageView的位置
        LayoutParams layoutParamTargetImg = (LayoutParams) mTargetImgLayout.getLayoutParams();
        layoutParamTargetImg.setMarginStart(mOriginMarginStart);
        layoutParamTargetImg.setMarginEnd(mOriginMarginEnd);
        LogUtil.d(TAG, "updateTargetImageViewLocation: mOriginMarginStart=" + mOriginMarginStart
                + ", mOriginMarginEnd=" + mOriginMarginEnd);
        mTargetImgLayout.setLayoutParams(layoutParamTargetImg);

        setTargetImageViewResource();

        mTargetLayout.setVisibility(INVISIBLE);
        mCurrentPenView.setVisibility(VISIBLE);
        mContentLayout.setAlpha(1.0f);
        updatePivot();
        // Any queued message 7 is dropped first, so at most one stays pending after repeated
        // calls.
        mMainHandler.removeMessages(7);
        mMainHandler.sendEmptyMessage(7);
    }

    private void updateTargetLayoutAccessibility() {
        // Without a pen or target layout the description is left as it was.
        if (mCurrentPen == null || mTargetLayout == null) {
            return;
        }
        String name = AccessibilityUtil.getPenNameByPenType(getContext(), mCurrentPen.getPenType());
        String contentDescription = getContext().getString(R.string.selected_pen, name);
        mTargetLayout.setContentDescription(contentDescription);
    }

    // Static accessors used by the nested classes
    static boolean isViewVisibleOf(VivoToolPicker picker) {
        return picker.mIsViewVisible;
    }

    static boolean isPickerAnimatorRunningOf(VivoToolPicker picker) {
        return picker.isPickerAnimatorRunning();
    }

    static int getLightPinchCustomToolTypeOf(VivoToolPicker picker) {
        return picker.mLightPinchCustomTooType;
    }

    static boolean isTranslationAnimationRunningOf(VivoToolPicker picker) {
        return picker.isTranslationAnimationRunning();
    }

    static int getLightPinchStylusBodySwitchOf(VivoToolPicker picker) {
        return picker.mLightPinchStylusBodySwitch;
    }

    static void jumpToSettingOf(VivoToolPicker picker) {
        picker.jumpToSetting();
    }

    static MainHandler getMainHandlerOf(VivoToolPicker picker) {
        return picker.mMainHandler;
    }

    static void realHidePickerOf(VivoToolPicker picker) {
        picker.realHidePicker();
    }

    static ValueAnimator getNarrowAnimatorOf(VivoToolPicker picker) {
        return picker.mNarrowAnimator;
    }

    static void realShowPickerOf(VivoToolPicker picker) {
        picker.realShowPicker();
    }

    /**
     * A null parent is ignored, and adding to the same parent twice does nothing. Moving to a
     * different parent removes the picker from the old one first.
     */
    public void addToViewGroup(ViewGroup parentViewGroup) {
        if (parentViewGroup == null) {
            return;
        }
        if (mParentViewGroup == parentViewGroup) {
            LogUtil.d(TAG, "addToViewGroup: has added to cur view group");
            return;
        }

        if (mParentViewGroup != null) {
            removeToViewGroup();
        }

        this.mParentViewGroup = parentViewGroup;
        if (isAddToViewGroup) {
            LogUtil.d(TAG, "addToViewGroup: has added to view group");
            return;
        }
        try {
            // The side view is added after the picker, so it is drawn above it. Its top margin
            // keeps it below the status bar. It starts hidden.
            parentViewGroup.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            initBrushFavoritesSideViewIfNeed();
            mBrushFavoritesSideView.setVisibility(View.GONE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = DisplayUtil.getStatusBarHeight(mContext);
            parentViewGroup.addView(mBrushFavoritesSideView, params);
            // The easy picker is created only here, so bindCanvasView must not run before a
            // successful call to this method.
            mEasyPicker = new EasyPicker(mContext);
            mEasyPicker.bindViewGroup(parentViewGroup);
            isAddToViewGroup = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "addToViewGroup error", e);
        }
    }

    /**
     * 绑定并初始化DoodleView
     */
    public void bindCanvasView(VivoCanvasView canvasView) {
        LogUtil.d(TAG, "bindCanvasView: " + canvasView);
        // A null canvas view is ignored and leaves any earlier binding in place.
        if (canvasView == null) {
            return;
        }
        mDoodleView = canvasView.getDoodleView();

        mDoodleView.resetOffscreenDraw();

        mEasyPicker.bindDoodleView(mDoodleView);
        mEasyPicker.registerStateChangeListener(new StateChangeListener() {

            @Override
            public boolean isToolPickerShowing() {
                return VivoToolPicker.this.isShowing();
            }

            @Override
            public void onEasyPickerShow() {
                VivoToolPicker.hideEasyPickerOf(VivoToolPicker.this);
            }

            @Override
            public void onEasyPickerHide(boolean isEvent) {
                LogUtil.d(VivoToolPicker.getLogTag(VivoToolPicker.this), "onEasyPickerHide: " + isEvent);
                // After the easy picker hides, this picker is shown again 100 ms later rather than
                // at once.
                VivoToolPicker.this.postDelayed(this::invokeShowByEasyPickerDelayed, 100);
            }

            private void invokeShowByEasyPickerDelayed() {
                VivoToolPicker.invokeShowByEasyPicker(VivoToolPicker.this);
            }
        });

        // This setting defaults to off on that one project and to on everywhere else.
        // setHandWritingEnable receives the inverse of it.
        boolean isHandWritingEnabled = Settings.System.getInt(getContext().getContentResolver(), "vivo_pen_graffiti_switch",
                SystemPropertiesUtils.isProjectDPD2106() ? 0 : 1) == 1;

        // Devices with stylus support read the auto-minimise switch from secure settings. Other
        // devices read a local preference.
        if (!DeviceUtil.isStylusSupported()) {
            mIsAutoMiniSwitchOn = SPUtils.getBoolean(mContext, "picker_auto_mini_enable", false);
        } else {
            mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(),
                    "vivo_pen_auto_mini_switch", 0) == 1;
        }

        // The popup exists only after it has been created, so it is updated only when present.
        if (mSettingSelectPopupWindow != null) {
            mSettingSelectPopupWindow.setWritingPenSwitchChecked(isHandWritingEnabled);
            mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
        }
        setHandWritingEnable(!isHandWritingEnabled);

        fitNavigationBar();

        initOrUpdatePen();
        mDoodleView.setPressureSensitiveEraserEnabled(PenDataManager.isPressureSensitiveEraserEnable(mContext));
        mDoodleView.setEraserPressureSensitivity(PenDataManager.getEraserPressureSensitivity(mContext));
        mDoodleView.setFountainPressureSensitivity(PenDataManager.getFountainPenPressureSensitivity(mContext));
        mDoodleView.initLastEraserType(PenDataManager.isPointEraser(mContext));
        mDoodleView.registerDrawStatusListener(this);
        mDoodleView.setDrawModuleCallback(this::handleDrawModuleCallback);
        mDoodleView.setTouchCallback((rect, event, value) -> {
            handleTouchCallback(rect, event, value);
        });
        // This runs last, so the undo and redo icons reflect the newly bound doodle view.
        updateRedoAndUndo();
    }


    @Override
    public void changePenTypeByInternal(int penType) {
        LogUtil.d(TAG, "changePenTypeByInternal: penType=" + penType);
        onPenChange(penType);
    }
}
