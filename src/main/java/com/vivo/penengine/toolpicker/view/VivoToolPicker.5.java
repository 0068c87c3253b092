package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import java.util.Set;

import vivo.app.themeicon.SystemFilletListener;

/**
 * Floating pen tool picker: pen, lasso and eraser buttons, color swatches, undo/redo and settings.
 * It listens to draw status, stylus gestures, pen data, system settings and free-form state, and
 * every one of these registrations happens in bindView.
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    private ImageView mBallPointPenImageView;
    private ImageView mBallPointPenImageViewColor;
    private ImageView mBallPointPenImageViewShadow;
    private CustomFrameLayout mBallPointPenLayout;
    private CircleColorView mBlackColorView;
    private CircleColorView mBlueColorView;
    private View mCenterView;
    private RelativeLayout mColorLayout;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private LinearLayout mContentChildLayout;
    private ContentLayout mContentLayout;
    private WindowUtil.ActivityWindowState mCurWindowState;
    private WindowUtil.ActivityWindowState mCurWindowStateForSideView;
    private int mCurrentBlurMode;
    private Pen mCurrentPen;
    private ViewTreeObserver mDecorViewTreeObserver;
    private DoodleView mDoodleView;
    private int mDoubleClickCustomTooType;
    private int mDoubleClickStylusBodySwitch;
    private ImageView mEraseImageView;
    private ImageView mEraseImageViewShadow;
    private CustomFrameLayout mEraseLayout;
    private ImageView mFavoriteImageView;
    private FrameLayout mFavoriteLayout;
    private FilletManager.FilletStatusListener mFilletStatusListener;
    private CustomFrameLayout mFountainLayout;
    private ImageView mFountainPenImageView;
    private ImageView mFountainPenImageViewColor;
    private ImageView mFountainPenImageViewShadow;
    private CircleColorView mGreenColorView;
    private boolean mIsNarrowCanceled;
    private boolean mIsNeedToHideUndoRedoLayout;
    private ImageView mLassoImageView;
    private ImageView mLassoImageViewShadow;
    private FrameLayout mLassoLayout;
    private View mLassoTipAnchorView;
    private View mLeftPenMaskView;
    private int mLightPinchCustomTooType;
    private int mLightPinchStylusBodySwitch;
    private ImageView mMarkPenImageView;
    private ImageView mMarkPenImageViewColor;
    private ImageView mMarkPenImageViewShadow;
    private CustomFrameLayout mMarkPenLayout;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;
    private CircleColorView mOrangeColorView;
    private InterceptScrollView mPenScrollView;
    private ImageView mPencilImageView;
    private ImageView mPencilImageViewColor;
    private ImageView mPencilImageViewShadow;
    private CustomFrameLayout mPencilLayout;
    private CircleColorView mRedColorView;
    private SymbolImageView mRedoImageView;
    private View mRightPenMaskView;
    private InterceptFrameLayout mRootLayout;
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;
    private LinearLayout mSettingLayout;
    private SymbolImageView mSettingView;
    private ShadowLayout mShadowLayout;
    private View mTargetCenterView;
    private ImageView mTargetImageView;
    private ImageView mTargetImageViewColor;
    private ImageView mTargetImageViewShadow;
    private BaseHoverLayout mTargetImgLayout;
    private FrameLayout mTargetLayout;
    private View mTipView;
    private SymbolImageView mUndoImageView;
    private FrameLayout mUndoRedoLayout;
    private CustomFrameLayout mWaterLayout;
    private ImageView mWatercolorPenImageView;
    private ImageView mWatercolorPenImageViewColor;
    private ImageView mWatercolorPenImageViewShadow;
    /**
     * hashCode is appended so log lines from several picker instances in one process can be told
     * apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();
    private final Set<Integer> mEnablePenTypes;
    private final MainHandler mMainHandler;
    private final VivoStylusGestureManager.PenConnectionCallback mPenConnectionCallback;
    private final ContentObserver mContentObserver;
    private final VivoStylusGestureManager.ServiceConnectionCallback mServiceConnectionCallback;
    private final ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener;
    private final BroadcastReceiver mFreeFormStatusReceiver;
    private final Context mContext;

    /**
     * Wires listeners after bindView has resolved every view, since each call here dereferences a
     * field that bindView sets. The number passed to setPenDescription is the pen type code of
     * that layout and matches the codes in mEnablePenTypes.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void bindEvent() {
        this.mUndoImageView.setOnClickListener(this);
        this.mRedoImageView.setOnClickListener(this);
        this.mBallPointPenLayout.setOnClickListener(this);
        this.mBallPointPenLayout.setOnTouchListener((view, event) -> onBallPointPenLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mBallPointPenLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mBallPointPenLayout, false, 1);
        this.mFountainLayout.setOnClickListener(this);
        this.mFountainLayout.setOnTouchListener((view, event) -> onFountainLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mFountainLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mFountainLayout, false, 2);
        this.mPencilLayout.setOnClickListener(this);
        this.mPencilLayout.setOnTouchListener((view, event) -> onPencilLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mPencilLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mPencilLayout, false, 4);
        this.mWaterLayout.setOnClickListener(this);
        this.mWaterLayout.setOnTouchListener((view, event) -> onWaterLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mWaterLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mWaterLayout, false, 5);
        this.mMarkPenLayout.setOnClickListener(this);
        this.mMarkPenLayout.setOnTouchListener((view, event) -> onMarkPenLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMarkPenLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mMarkPenLayout, false, 3);
        this.mLassoLayout.setOnClickListener(this);
        this.mLassoLayout.setOnTouchListener((view, event) -> onLassoLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mLassoLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mLassoLayout, false, 8);
        this.mEraseLayout.setOnClickListener(this);
        this.mEraseLayout.setOnTouchListener((view, event) -> onEraseLayoutTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mEraseLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mEraseLayout, false, 7);
        // The fixed color swatches only take clicks. Just the two "more" swatches also get touch
        // handling and an accessibility delegate.
        this.mBlackColorView.setOnClickListener(this);
        this.mBlueColorView.setOnClickListener(this);
        this.mRedColorView.setOnClickListener(this);
        this.mOrangeColorView.setOnClickListener(this);
        this.mGreenColorView.setOnClickListener(this);
        this.mMoreColorView.setOnClickListener(this);
        this.mMoreColorView.setOnTouchListener((view, event) -> onMoreColorViewTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMoreColorView);
        this.mMoreExtColorView.setOnClickListener(this);
        this.mMoreExtColorView.setOnTouchListener((view, event) -> onMoreExtColorViewTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMoreExtColorView);
        this.mSettingView.setOnClickListener(this);
        this.mSettingView.setOnTouchListener((view, event) -> onSettingViewTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mSettingView);
        this.mFavoriteImageView.setOnClickListener(this);
        this.mFavoriteImageView.setOnTouchListener((view, event) -> onFavoriteImageViewTouch(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mFavoriteImageView);
        this.mContentLayout.setOnTouchListener((view, event) -> onContentLayoutTouch(view, event));
        this.mContentLayout.setOnClickListener(view -> onContentLayoutClick(view));
        this.mTargetLayout.setOnTouchListener((view, event) -> onTargetLayoutTouch(view, event));
        this.mTargetLayout.setOnClickListener(view -> onTargetLayoutClick(view));
        // The system fillet callback may arrive off the UI thread. It is posted to this view's
        // queue before FilletManager is updated.
        VThemeIconUtils.init(null, null, new SystemFilletListener() {
            @Override
            public void onSystemFilletChanged(int fillet, int totalLevel) {
                // Forward the system fillet change on the UI thread
                VivoToolPicker.this.post(() -> FilletManager.getInstance().onFilletChanged(fillet, totalLevel));
            }
        });
        // Kept in a field so that the identical listener object can later be passed back to
        // FilletManager.
        this.mFilletStatusListener = () -> onFilletStatusChanged();
        FilletManager.getInstance().registerFilletStatusListener(this.mFilletStatusListener);
    }

    /**
     * Resolves all child views, then reads the initial window, blur and stylus settings and
     * registers every observer, receiver and callback. Views must be found before
     * initPickerLocationAndStatus and updatePortrait run, because both work on them.
     */
    private void bindView() {
        this.mRootLayout = (InterceptFrameLayout) findViewById(R.id.root_layout);
        this.mTipView = findViewById(R.id.tip_view);
        this.mCenterView = findViewById(R.id.center_view);
        this.mShadowLayout = (ShadowLayout) findViewById(R.id.shadow_layout);
        this.mTargetLayout = (FrameLayout) findViewById(R.id.target_layout);
        this.mTargetImgLayout = (BaseHoverLayout) findViewById(R.id.target_image_layout);
        this.mTargetImageViewShadow = (ImageView) findViewById(R.id.target_imageView_shadow);
        this.mTargetImageViewColor = (ImageView) findViewById(R.id.target_imageView_color);
        this.mTargetImageView = (ImageView) findViewById(R.id.target_imageView);
        this.mTargetCenterView = findViewById(R.id.target_center_view);
        this.mContentLayout = (ContentLayout) findViewById(R.id.content_layout);
        this.mContentChildLayout = (LinearLayout) findViewById(R.id.content_child_layout);
        this.mUndoRedoLayout = (FrameLayout) findViewById(R.id.undo_redo_layout);
        this.mUndoImageView = (SymbolImageView) findViewById(R.id.undo_imageView);
        this.mRedoImageView = (SymbolImageView) findViewById(R.id.redo_imageView);
        this.mPenScrollView = (InterceptScrollView) findViewById(R.id.pen_scrollView);
        this.mBallPointPenLayout = (CustomFrameLayout) findViewById(R.id.ball_point_pen_layout);
        this.mBallPointPenImageViewShadow = (ImageView) findViewById(R.id.ball_point_pen_imageView_shadow);
        this.mBallPointPenImageView = (ImageView) findViewById(R.id.ball_point_pen_imageView);
        this.mBallPointPenImageViewColor = (ImageView) findViewById(R.id.ball_point_pen_imageView_color);
        this.mFountainLayout = (CustomFrameLayout) findViewById(R.id.fountain_pen_layout);
        this.mFountainPenImageViewShadow = (ImageView) findViewById(R.id.fountain_pen_imageView_shadow);
        this.mFountainPenImageView = (ImageView) findViewById(R.id.fountain_pen_imageView);
        this.mFountainPenImageViewColor = (ImageView) findViewById(R.id.fountain_pen_imageView_color);
        this.mPencilLayout = (CustomFrameLayout) findViewById(R.id.pencil_pen_layout);
        this.mPencilImageViewShadow = (ImageView) findViewById(R.id.pencil_imageView_shadow);
        this.mPencilImageView = (ImageView) findViewById(R.id.pencil_imageView);
        this.mPencilImageViewColor = (ImageView) findViewById(R.id.pencil_imageView_color);
        this.mWaterLayout = (CustomFrameLayout) findViewById(R.id.watercolor_pen_layout);
        this.mWatercolorPenImageViewShadow = (ImageView) findViewById(R.id.watercolor_imageView_shadow);
        this.mWatercolorPenImageView = (ImageView) findViewById(R.id.watercolor_imageView);
        this.mWatercolorPenImageViewColor = (ImageView) findViewById(R.id.watercolor_imageView_color);
        this.mMarkPenLayout = (CustomFrameLayout) findViewById(R.id.mark_pen_imageView_layout);
        this.mMarkPenImageViewShadow = (ImageView) findViewById(R.id.mark_pen_imageView_shadow);
        this.mMarkPenImageView = (ImageView) findViewById(R.id.mark_pen_imageView);
        this.mMarkPenImageViewColor = (ImageView) findViewById(R.id.mark_pen_imageView_color);
        this.mLassoLayout = (FrameLayout) findViewById(R.id.lasso_layout);
        this.mLassoTipAnchorView = findViewById(R.id.lasso_tip_anchor_view);
        this.mLassoImageViewShadow = (ImageView) findViewById(R.id.lasso_imageView_shadow);
        this.mLassoImageView = (ImageView) findViewById(R.id.lasso_imageView);
        this.mEraseLayout = (CustomFrameLayout) findViewById(R.id.erase_layout);
        this.mEraseImageViewShadow = (ImageView) findViewById(R.id.erase_imageView_shadow);
        this.mEraseImageView = (ImageView) findViewById(R.id.erase_imageView);
        this.mLeftPenMaskView = findViewById(R.id.left_pen_mask_view);
        this.mRightPenMaskView = findViewById(R.id.right_pen_mask_view);
        this.mColorLayout = (RelativeLayout) findViewById(R.id.color_layout);
        this.mBlackColorView = (CircleColorView) findViewById(R.id.black_colorView);
        this.mRedColorView = (CircleColorView) findViewById(R.id.red_colorView);
        this.mOrangeColorView = (CircleColorView) findViewById(R.id.orange_colorView);
        this.mGreenColorView = (CircleColorView) findViewById(R.id.green_colorView);
        this.mBlueColorView = (CircleColorView) findViewById(R.id.blue_colorView);
        this.mMoreColorView = (CircleColorView) findViewById(R.id.more_colorView);
        this.mMoreExtColorView = (CircleColorView) findViewById(R.id.more_ext_colorView);
        this.mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        this.mSettingView = (SymbolImageView) findViewById(R.id.setting_imageView);
        this.mFavoriteLayout = (FrameLayout) findViewById(R.id.favorite_layout);
        this.mFavoriteImageView = (ImageView) findViewById(R.id.favorite_imageView);
        // Registered before ReflectUtil.sIsInnerDisplayForFold is read for the window state just
        // below.
        ReflectUtil.registerDeviceStateCallback(this.mContext);
        this.mCurWindowState = WindowUtil.determineCurrentActivityWindowState(this.mContext, ReflectUtil.sIsInnerDisplayForFold);
        // Both states start out the same but are stored separately, so the side view can track its
        // own last-seen state.
        this.mCurWindowStateForSideView = WindowUtil.determineCurrentActivityWindowState(this.mContext, ReflectUtil.sIsInnerDisplayForFold);
        LogUtil.d(this.TAG, "bindView: window state=" + this.mCurWindowState);
        this.mCurrentBlurMode = VBlurUtils.getSystemBlurSwitchByConfig(this.mContext);
        initPickerLocationAndStatus();
        setAutoNightModeDisable();
        // The pending message is removed before it is sent, so at most one message 1 is queued
        // even if bindView runs more than once.
        this.mMainHandler.removeMessages(1);
        this.mMainHandler.sendEmptyMessage(1);
        // INVISIBLE rather than GONE keeps the picker measured and laid out while hidden, so its
        // sizes are available before it is shown.
        setVisibility(4);
        // The set ignores duplicates, so adding these again is harmless. These are the pen type
        // codes the picker accepts.
        this.mEnablePenTypes.add(1);
        this.mEnablePenTypes.add(4);
        this.mEnablePenTypes.add(2);
        this.mEnablePenTypes.add(3);
        this.mEnablePenTypes.add(5);
        this.mEnablePenTypes.add(8);
        this.mEnablePenTypes.add(6);
        this.mEnablePenTypes.add(7);
        this.mScrollerX = new ReboundOverScroller(getContext());
        this.mScrollerY = new ReboundOverScroller(getContext());
        // The defaults apply when the key has never been written. Double-click keys are read from
        // Settings.System and light-pinch keys from Settings.Secure. The observers below use the
        // same tables, and each pair must stay matched or changes will not be seen.
        this.mDoubleClickStylusBodySwitch = Settings.System.getInt(getContext().getContentResolver(), "vivo_stylus_double_click_self_select", 2);
        this.mDoubleClickCustomTooType = Settings.System.getInt(getContext().getContentResolver(), "vivo_stylus_double_click_self_select_custom_tool", 5);
        this.mLightPinchStylusBodySwitch = Settings.Secure.getInt(getContext().getContentResolver(), "vivo_stylus_light_pinch_self_select", 3);
        this.mLightPinchCustomTooType = Settings.Secure.getInt(getContext().getContentResolver(), "vivo_stylus_light_pinch_self_select_custom_tool", 5);
        // On phones the setting entry is hidden (GONE) inside these two note packages. On pads it
        // always stays visible.
        if (!DeviceUtil.isPadDevice && ("com.android.notes".equals(this.mContext.getPackageName()) || "com.vivo.notes".equals(this.mContext.getPackageName()))) {
            this.mSettingLayout.setVisibility(8);
        }
        // notifyForDescendants is true, so changes under these URIs also reach mContentObserver.
        // All keys share one observer, so it has to tell them apart by URI.
        this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_pen_graffiti_switch"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_pen_auto_mini_switch"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_stylus_double_click_self_select"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select"), true, this.mContentObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select_custom_tool"), true, this.mContentObserver);
        updatePortrait();
        VivoStylusGestureManager.getInstance(this.mContext).registerServiceConnectionCallback(this.mServiceConnectionCallback);
        VivoStylusGestureManager.getInstance(this.mContext).registerGestureCallback(this);
        VivoStylusGestureManager.getInstance(this.mContext).registerPenConnectionCallback(this.mPenConnectionCallback);
        WindowUtil.addWindowFocusListener(this.mDecorViewTreeObserver, this.mOnWindowFocusChangeListener);
        // The free-form status receiver is registered only on API 33 and above. Older releases get
        // no free-form broadcasts here.
        if (Build.VERSION.SDK_INT >= 33) {
            FreeFormUtil.registerStatusReceiver(this.mContext, this.mFreeFormStatusReceiver);
        }
        PenDataManager.registerPenDataChangedListener(this);
    }

    /**
     * Package-level accessor for the private content layout, used by helpers in this package.
     */
    static ContentLayout getContentLayout(VivoToolPicker picker) {
        return picker.mContentLayout;
    }

    /**
     * Package-level setter for the narrow-canceled flag, used by helpers in this package.
     */
    static void setNarrowCanceled(VivoToolPicker picker, boolean isNarrowCanceled) {
        picker.mIsNarrowCanceled = isNarrowCanceled;
    }

    /**
     * Sums the horizontal space in the content row that is not the pen strip: content margins,
     * setting width and margins, and undo/redo width and margins unless that block is hidden.
     * getWidth() is 0 until layout has run, so the result is only meaningful after a layout pass.
     */
    private float calculateFixedWidth() {
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) this.mContentChildLayout.getLayoutParams();
        LinearLayout.LayoutParams settingParams = (LinearLayout.LayoutParams) this.mSettingLayout.getLayoutParams();
        float fixedSpaceWidth = contentParams.getMarginStart() + contentParams.getMarginEnd() + this.mSettingLayout.getWidth() + settingParams.getMarginStart() + settingParams.getMarginEnd();
        if (!this.mIsNeedToHideUndoRedoLayout) {
            LinearLayout.LayoutParams undoRedoParams = (LinearLayout.LayoutParams) this.mUndoRedoLayout.getLayoutParams();
            fixedSpaceWidth += this.mUndoRedoLayout.getWidth() + undoRedoParams.getMarginStart() + undoRedoParams.getMarginEnd();
        }
        return fixedSpaceWidth;
    }

    /**
     * Returns how far the pen scroll view must scroll to show the whole child, in window pixels.
     * It is always 0 when the picker itself can be dragged. Negative means scroll toward the
     * start, positive toward the end. Example: scroll view at x=100 with width 400 (right edge
     * 500) and a child at 480 with width 60 (right edge 540) gives dx=40. A child at x=90 gives
     * dx=-10.
     */
    private int calculateScrollDxIfNeed(View view) {
        if (canDragPicker()) {
            return 0;
        }
        int[] penLocation = new int[2];
        this.mPenScrollView.getLocationInWindow(penLocation);
        int penLeftX = penLocation[0];
        int penRightX = penLeftX + this.mPenScrollView.getWidth();
        int[] childLocation = new int[2];
        view.getLocationInWindow(childLocation);
        int childLeftX = childLocation[0];
        int childRightX = childLeftX + view.getWidth();
        int dx = 0;
        // The left overflow is checked first, so a child wider than the scroll view that spills
        // over both edges is aligned by its left edge.
        if (childLeftX < penLeftX) {
            dx = childLeftX - penLeftX;
        } else if (childRightX > penRightX) {
            dx = childRightX - penRightX;
        }
        return dx;
    }

    /**
     * Dragging is possible only on pads, and only when the picker's usable width is smaller than
     * both the current window width and height. Example: max width 1000 with paddings 20+20 gives
     * 960. In a 1200x800 window, 960 < 1200 but not < 800, so this returns false.
     */
    private boolean canDragPicker() {
        if (!DeviceUtil.isPadDevice) {
            return false;
        }
        float availableWidthInFreeForm = (getMaxPickerWidth() - this.mShadowLayout.getPaddingStart()) - this.mShadowLayout.getPaddingEnd();
        float currentFreeFormScreenWidth = DisplayUtil.getContextWidth(getContext());
        float currentFreeFormScreenHeight = DisplayUtil.getContextHeight(getContext());
        return availableWidthInFreeForm < currentFreeFormScreenWidth && availableWidthInFreeForm < currentFreeFormScreenHeight;
    }

    /**
     * Acts only when the current pen is the lasso (type 8) and a DoodleView is attached. Otherwise
     * the color is ignored. mCurrentPen must be non-null here.
     */
    private void changeLassoColorIfNeed(boolean needResetPopup, int color) {
        if (this.mCurrentPen.getPenType() == 8 && this.mDoodleView != null) {
            // The popup is reset only on request and only if it was ever created.
            if (needResetPopup) {
                ColorSelectPopupWindow colorSelectPopupWindow = this.mColorSelectPopupWindow;
                if (colorSelectPopupWindow != null) {
                    colorSelectPopupWindow.reset();
                }
            }
            this.mDoodleView.changeLassoColor(color);
            // The operation event is reported with the lasso color set read after the change, so
            // it already contains the new color.
            VCodeUtils.changeColorOperationVCodeEvent("1", this.mDoodleView.getLassoColorSet(), color, this.mContext);
        }
    }
}
