/*
 * Shows a floating circular tool picker over a drawing board when a stylus pinch gesture arrives.
 * The picker lets the user switch brushes, colours, favourites and erasers, and undo or redo.
 * Construction reads the pinch setting and, if it is on, builds the menus and registers the
 * gesture callback; bindDoodleView then hooks board status, size and hover events. A pinch runs
 * handleBeforeAttachEasyPicker and then showEasyPickerWithDefaultMenu, which places the picker at
 * a base point and adds it to the decor view or a supplied container. Touches drive ring scrolling
 * and tap detection, and detaching animates before removing the view and releasing per-showing
 * state. The shared fields mCurMenu, mScrolling and mFixCandidateBasePoint tie these paths
 * together, and release() undoes the registrations.
 */
package com.vivo.penengine.easypicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.torviria.core.utils.VBlurUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.DrawingBoardUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.easypicker.helper.AnimationHelper;
import com.vivo.penengine.easypicker.helper.BrushManager;
import com.vivo.penengine.easypicker.helper.EasyPickerUtils;
import com.vivo.penengine.easypicker.helper.LocationHelper;
import com.android.notes.paintingkit.ui.easypicker.DividerView;
import com.android.notes.paintingkit.ui.easypicker.PickerContainer;
import com.vivo.penengine.easypicker.helper.PopupWindowManager;
import com.vivo.penengine.easypicker.listener.BrushDataChangeListener;
import com.vivo.penengine.easypicker.listener.StateChangeListener;
import com.vivo.penengine.easypicker.listener.ToolOperateCallback;
import com.vivo.penengine.easypicker.menu.BaseMenu;
import com.vivo.penengine.easypicker.menu.ColorMenu;
import com.vivo.penengine.easypicker.menu.FavoriteMenu;
import com.vivo.penengine.easypicker.menu.HomePageMenu;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ColorBrushToolView;
import com.vivo.penengine.easypicker.toolview.FavoriteBrushToolView;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A full-size FrameLayout that puts itself into a parent only while the picker is shown and takes
 * itself out again on detach. It paints the panel's shadow and background under its child
 * containers, and it acts as the central receiver for the board, menu, popup, brush-data and
 * system-setting callbacks.
 */
public class EasyPicker extends FrameLayout {

    private static final String TAG = "EasyPicker";

    /**
     * Largest movement, in pixels, between down and up that still counts as a tap;
     * checkIfNeedPerformClick tests it on each axis and on the straight-line distance.
     */
    private static final float CLICK_OFFSET_THRESHOLD = 20.0f;
    /**
     * Longest time, in milliseconds, from down to up that still counts as a tap.
     */
    private static final long CLICK_TIME_THRESHOLD = 300;
    /**
     * Angle change, in degrees around the base point, that a move must reach before scrolling
     * starts; once scrolling, every move is applied.
     */
    private static final float SCROLL_OFFSET_THRESHOLD = 2.0f;

    // 数据源
    private final Context mContext; // 管理类中使用的上下文
    /**
     * The picker needs this board before it is shown, because showing, popup setup and the
     * undo/redo checks read it directly.
     */
    private DoodleView mDoodleView; // 管理类绑定的画板
    /**
     * When set, the picker is added to this container instead of the activity's decor view, and
     * the default centre point comes from this container's size.
     */
    private ViewGroup mViewGroupFromEasyWrite; // EasyWrite传过来的画板容器
    private PopupWindowManager mPopupWindowManager; // 管理对应的气泡
    private StateChangeListener mStateChangeListener; // 管理状态变化的回调

    // Drawable类
    private Paint mPickerContainerPaint; // 面板背景画笔

    // View类
    private View mHoverInterceptView; // 拦截悬停事件View
    private PickerContainer mToolContainer; // 工具容器
    private PickerContainer mBrushContainer; // 笔刷工具容器
    private DividerView mDividerLine; // 分割线

    // Menu类
    private HomePageMenu mHomePageMenu;
    private ColorMenu mColorMenu;
    private FavoriteMenu mFavoriteMenu;
    private final List<BaseMenu> mMenuList = new ArrayList<>();
    private BaseMenu mCurMenu; // 当前菜单

    // 数值类
    private float mEasyPickerLocationOffsetX; // x偏移量，计算出的候选点基准点的x偏移
    /**
     * Applied together with the x offset, before free-form or split-screen correction.
     */
    private float mEasyPickerLocationOffsetY; // y偏移量，计算出的候选点基准点的y偏移
    /**
     * Two entries: index 0 holds the most recently used brush tool type and index 1 the one before
     * it; saved as "first,second" in preferences.
     */
    private final int[] mRecentUseToolType; // 最近使用的两个笔的类型
    /**
     * Exposure report code set by getCandidateBasePoint: "1" when the hover point was used, "2"
     * for the last operation point, "3" for the default centre.
     */
    private String mPickerShowPosition = "3"; // easy picker开始时的展示位置

    // 状态类
    private boolean mEasyPickerEnable = true; // easy picker是否打开
    /**
     * Set on the first move past the threshold and cleared only in the scroll-finish animation's
     * end action, so gestures stay blocked until that animation ends.
     */
    private boolean mScrolling; // 当前是否在滚动
    /**
     * Moves scroll the ring only when the down landed inside the visible brush area.
     */
    private boolean mDownInBrushContainer; // 按下是否在基座container中

    // 功能类
    private final Path mPickerPath; // 面板绘制路径
    /**
     * Computed lazily at show time and cleared in handleAfterDetachEasyPicker, so each new showing
     * picks a fresh position.
     */
    private PointF mFixCandidateBasePoint; // 候选基准点
    private LocationHelper mLocationHelper;
    /**
     * Overwritten on every hover callback and cleared when the board size changes, because the old
     * coordinates would no longer match the layout.
     */
    private Pair<Long, PointF> mHoverInfo; // 悬停信息，Pair.first为时间戳，Pair.second为坐标点
    /**
     * Angle, in degrees, of the last applied move; each scroll delta is measured against it.
     */
    private float mScrollLastAngle; // 滚动的最后一次角度
    private ActivityManager mActivityManager; // 系统Activity管理类，用于分屏时获取当前任务
    private Paint mPickerShadowPaint; // 面板阴影画笔

    // 手势触发相关属性
    private long mDownTime = -1; // down事件发生的时间
    private float mDownX = -1; // down事件发生的位置x
    private float mDownY = -1; // down事件发生的位置y

    // 双击特性
    private int mDoubleClickSwitchType; // 双击切换类型，1为切换上次笔刷，2为切换自定义工具
    /**
     * Defaults to 5 when unset. Values that map to no tool open the properties popup (6) or the
     * colour palette (any other such value) instead of switching pens.
     */
    private int mDoubleClickCustomType; // 双击切换的自定义类型，-1为未指定

    // 系统设置检测
    private int mCurrentBlurMode;
    private boolean mIsNightMode; // 全局夜间模式

    // 撤销重做控制
    private boolean mIsTransferUndoRedoControl;
    private boolean mCanUndoInTransferMode; // 控制转移时是否可以撤销
    private boolean mCanRedoInTransferMode; // 控制转移时是否可以重做

    private UndoRedoClickListener mUndoRedoClickListener;

    /**
     * 轻捏开关变化监听
     */
    private final ContentObserver mEasyPickerEnableObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Registered with descendants, so the URI is compared to act only on the pinch setting
            // itself.
            if (Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select").equals(uri)) {
                mEasyPickerEnable = isLightPinchSwitchOpen();
                LogUtil.d(TAG, "easy picker enable : " + mEasyPickerEnable);
                if (mEasyPickerEnable) {
                    prepareAttachEasyPicker();
                } else {
                    unregisterGestureCallback();
                    if (mDoodleView != null) {
                        mDoodleView.unregisterHoverEventListener();
                    }
                }
            }
        }
    };

    /**
     * 轻捏手势管理
     */
    private final VivoStylusGestureManager.OnGestureCallback mGestureCallback = new VivoStylusGestureManager.OnGestureCallback() {
        @Override
        public boolean onGesture(int gesture) {
            // Only for Activity contexts: gestures are ignored while the board's window lacks
            // focus.
            if (mContext instanceof Activity && mDoodleView != null && !mDoodleView.hasWindowFocus()) {
                LogUtil.d(TAG, "gesture ignore : vivo note not focus");
                return false;
            }
            // Rejects gestures during scrolling or any menu, scroll-finish or detail animation, so
            // layout changes cannot overlap.
            if (mScrolling || AnimationHelper.isMenuSwitching() || AnimationHelper.isScrollFinishAnimationRunning() ||
                    AnimationHelper.isDetailBackHomeAnimationRunning()) {
                LogUtil.d(TAG, "gesture ignore : animation running");
                return false;
            }
            if (gesture == 3) { // 双击
                boolean result = handleDoubleClickGesture();
                if (result) {
                    VCodeUtils.switchToolVCodeEvent(true, mContext);
                }
                return result;
            } else if (gesture == 32) { // 轻捏
                LogUtil.d(TAG, "light pinch");
                // Running attach and detach animations are cancelled first, so the attached check
                // below sees the current state and the pinch toggles it.
                AnimationHelper.cancelAttachAnimationIfNeed();
                AnimationHelper.cancelDetachAnimationIfNeed();
                if (isAttachedToWindow()) {
                    LogUtil.d(TAG, "detach");
                    detachEasyPicker(false);
                    VCodeUtils.switchToolVCodeEvent(false, mContext);
                } else {
                    LogUtil.d(TAG, "try attach");
                    // Attaching needs a listener that reports the tool picker as showing; with no
                    // listener registered, a pinch never shows the picker.
                    if (mStateChangeListener == null || !mStateChangeListener.isToolPickerShowing()) {
                        return false;
                    }
                    LogUtil.d(TAG, "attach");
                    // Registers brush data, the popup manager, setting values and observers before
                    // the view is built; handleAfterDetachEasyPicker reverses these steps.
                    handleBeforeAttachEasyPicker();
                    showEasyPickerWithDefaultMenu();
                    VCodeUtils.switchToolVCodeEvent(false, mContext);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 悬停事件回调
     */
    private final DoodleView.OnHoverEventListener mHoverListener = new DoodleView.OnHoverEventListener() {
        @Override
        public void handleHoverEvent(int x, int y) {
            // The timestamp lets getCandidateBasePoint choose whichever of hover and last board
            // operation is newer.
            mHoverInfo = new Pair<>(System.currentTimeMillis(), new PointF(x, y));
        }
    };

    /**
     * 涂鸦及双击切换设置监听
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (Settings.System.getUriFor("vivo_pen_graffiti_switch").equals(uri)) {
                // 仅手写笔涂鸦开关监听
                boolean isWriteScene = mPopupWindowManager.getGraffitiOnlyStylusSwitch(mContext);
                post(() -> {
                    if (mDoodleView != null) {
                        mDoodleView.setHandWritingEnable(!isWriteScene);
                    }
                    if (mPopupWindowManager != null) {
                        mPopupWindowManager.setGraffitiOnlyStylusSwitch(isWriteScene);
                    }
                });
            } else if (Settings.System.getUriFor("vivo_stylus_double_click_self_select").equals(uri)) {
                // Refreshes the cached value that handleDoubleClickGesture checks on the next
                // double click.
                mDoubleClickSwitchType = getDoubleClickSwitchType();
            } else if (Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool").equals(uri)) {
                mDoubleClickCustomType = getDoubleClickCustomType();
            }
        }
    };

    /**
     * 画笔状态监听
     */
    private final DrawStatusListener mDrawStatusListener = new DrawStatusListener() {
        @Override
        public void changePenTypeByInternal(int penType) {
        }

        @Override
        public void onEraseNoneTape() {
        }

        @Override
        public void onLassoSelected(Set<Integer> set) {
            // Lasso colour state: 0 for no selection, 1 for strokes of one colour (that colour is
            // also stored), 2 for several colours.
            if (set == null || set.isEmpty()) {
                BrushManager.setLassoColorState(0);
            } else if (set.size() == 1) {
                // The set holds exactly one element here, so findFirst always has a value.
                int colorInLasso = set.stream().findFirst().get();
                BrushManager.setLassoColorState(1);
                BrushManager.updateLassoColor(colorInLasso);
            } else {
                BrushManager.setLassoColorState(2);
            }
        }

        @Override
        public void onPathLoaded(boolean b) {
        }

        @Override
        public void onPenChange(int penTypeInt) { // 笔发生变化时，更新笔刷记录
            // Every pen change feeds the two-entry recent list, which skips invalid pens and
            // erasers.
            updateRecentUseToolType(penTypeInt);
        }

        @Override
        public void onSave(boolean b, String path) {
        }

        @Override
        public void onStepChanged(StepType stepType) { // 步骤发生变化时，更新撤销重做视图
            // Each undo/redo step change refreshes the buttons, but only while the home menu is
            // showing.
            updateUndoRedoStyle();

        }

        @Override
        public void onTapeShowStateChanged(TapeRedrawReason tapeRedrawReason) {
        }
    };

    /**
     * view上的工具操作回调
     */
    private final ToolOperateCallback mToolOperateCallback = new ToolOperateCallback() {
        @Override
        public void backHome() {
            // Menu and popup actions reach this callback; menu changes go through switchMenu,
            // which ignores requests during animations.
            switchMenu(mHomePageMenu);
        }

        @Override
        public void backHomeAfterSelect(int type) {
            backHomeFromDetail(type);
        }

        @Override
        public void clearAll() {
            if (mDoodleView != null) {
                mDoodleView.clearCanvas();
            }
        }

        @Override
        public void onBrushVisibleAreaChange(Path path) {
            // 更新笔刷时同步更新笔刷容器的区域
            mBrushContainer.setVisiblePath(path);
            mBrushContainer.updateClipRegion();
            if (null != mDividerLine) {
                mDividerLine.setRotation(mHomePageMenu.getColorToolAngle() + 90.0f - 7.44f);
            }
        }

        @Override
        public void onDrawLineSwitchCheckedChanged(boolean isChecked) {
            // The draw-line toggle only applies when the current pen is type 3; it is saved first
            // and then pushed to the board.
            Pen pen = BrushManager.getCurrentPen();
            if (null == pen) {
                return;
            }
            if (pen.getPenType() != 3) {
                return;
            }
            PenDataManager.setMarkPenDrawLineEnable(mContext, isChecked, false);
            if (mDoodleView != null) {
                mDoodleView.enableMarkPenDrawLine(isChecked);
            }
        }

        @Override
        public void onLassoColorChange(String pageItemInPage, int color) {
            // Updates the colour menu's selection for the given page item, then recolours the
            // lasso selection when one is active.
            mColorMenu.updateColorSelect(pageItemInPage, color);
            changeLassoColorIfNeed(color);
        }

        @Override
        public void previewBrushAlphaChange(int alpha) {
            // Applies only while shown: it looks up the colour brush view whose type matches the
            // current pen, updates its alpha preview and redraws, stopping at the first match.
            if (isAttachedToWindow()) {
                Pen pen = BrushManager.getCurrentPen();
                int type = EasyPickerUtils.transPenType2EasyToolType(pen.getPenType());
                for (BaseToolView brushView : mHomePageMenu.getToolViewList()) {
                    if ((brushView instanceof ColorBrushToolView) && brushView.getToolType() == type) {
                        ((ColorBrushToolView) brushView).setBrushAlphaStyle(alpha, pen.getMaxAlpha());
                        invalidate();
                        break;
                    }
                }
            }
        }

        @Override
        public void redo() {
            // With control transferred, redo is forwarded to the external listener, and nothing
            // happens if that listener is absent.
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onRedoClick();
                }
            } else if (mDoodleView != null) {
                mDoodleView.redo();
            }
        }

        @Override
        public void showColorMenu() {
            switchMenu(mColorMenu);
        }

        @Override
        public void showFavoriteMenu() {
            switchMenu(mFavoriteMenu);
        }

        @Override
        public void switchPen(int targetBrushType) {
            switchPenWithAnimation(targetBrushType);
        }

        @Override
        public void undo() {
            // Same routing as redo; the board's undo is called with true.
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onUndoClick();
                }
            } else if (mDoodleView != null) {
                mDoodleView.undo(true);
            }
        }

        @Override
        public void updateFavoriteMenu() {
            // The -1 argument is not read by onCurrentPenTypeChange, which refreshes the home menu
            // from the brush manager and then the current menu.
            mBrushDataChangeListener.onCurrentPenTypeChange(-1);
            mFavoriteMenu.checkFavoriteBrushSelect();
            mFavoriteMenu.updateMenuStyle();
        }
    };

    /**
     * 画笔数据变化监听
     */
    private final BrushDataChangeListener mBrushDataChangeListener = new BrushDataChangeListener() {
        @Override
        public void onBrushColorChange() {
            // Colour changes are redrawn only when the colour menu is on screen.
            if (mCurMenu == mColorMenu) {
                mColorMenu.updateColorSelect();
            }
        }

        @Override
        public void onCurrentPenInfoChange() {
            mHomePageMenu.detectFavoriteToolView();
            mHomePageMenu.updateMenuStyle();
        }

        @Override
        public void onCurrentPenTypeChange(int penType) {
            // Refreshes the home menu's favourite slot, selected brush and more-colour
            // availability, then the style and parameters of whichever menu is current.
            mHomePageMenu.detectFavoriteToolView();
            mHomePageMenu.checkSelectBrush();
            mHomePageMenu.checkMoreColorEnable();
            mCurMenu.updateMenuStyle();
            mCurMenu.updateMenuParams();
        }

        @Override
        public void onEraserTypeChange() {
            // Switches the eraser tool between type 0 (point eraser) and type 1, then sets the
            // matching pen type 6 or 7.
            for (BaseToolView toolView : mHomePageMenu.getToolViewList()) {
                if (EasyPickerUtils.isEraser(toolView.getToolType())) {
                    toolView.setToolType(BrushManager.isPointEraser() ? 0 : 1);
                    break;
                }
            }
            PenDataManager.setCurrentPenType(mContext, BrushManager.isPointEraser() ? 6 : 7, true);
        }

        @Override
        public void onFavoriteBrushCountChange() {
            // The favourite count only affects the home menu, so other menus ignore it.
            if (mCurMenu == mHomePageMenu) {
                mHomePageMenu.detectFavoriteToolView();
                mHomePageMenu.updateMenuStyle();
            }
        }

        @Override
        public void onSpectraColorSelecting(int color) {
            // Spectrum colour previews reach the colour menu only while it is current.
            if (mCurMenu == mColorMenu) {
                mColorMenu.selectMoreColor(color);
            }
        }
    };

    public EasyPicker(Context context) {
        this(context, null);
    }

    public EasyPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces left-to-right layout so the angle-based geometry is the same in right-to-left
        // locales.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.easy_picker_layout, this, true);
        // Loads the saved recent brushes before init, so pen changes update the stored pair.
        mRecentUseToolType = EasyPickerUtils.getRecentUseBrushTool(mContext);
        mPickerPath = new Path();
        init();
    }

    /**
     * 绑定画板
     */
    public void bindDoodleView(DoodleView doodleView) {
        mDoodleView = doodleView;
        // Status and size listeners are always registered; the hover listener only when the pinch
        // setting is on, since hover only feeds picker placement.
        if (mDoodleView != null) {
            mDoodleView.registerDrawStatusListener(mDrawStatusListener);
            mDoodleView.registerSizeChangeListener(this::handleSizeChange);
            if (mEasyPickerEnable) {
                mDoodleView.registerHoverEventListener(mHoverListener);
            }
            LogUtil.d(TAG, "bind doodle view");
        } else {
            LogUtil.d(TAG, "bind doodle view failed : null");
        }
    }

    /**
     * 绑定由EasyWrite传入的画板容器
     */
    public void bindViewGroup(ViewGroup viewGroup) {
        mViewGroupFromEasyWrite = viewGroup;
        LogUtil.d(TAG, "bind view group");
    }

    /**
     * 画板尺寸发生变化时回调
     */
    public void handleSizeChange() {
        // A size change drops the hover point, whose coordinates refer to the old layout, and
        // hides the picker without marking it user-triggered.
        mHoverInfo = null;
        detachEasyPicker(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares with the cached night mode and blur mode and calls updateUI only when one of
        // them changed.
        boolean isNightMode = VivoNightModeUtils.isNightMode(mContext);
        int mode = VBlurUtils.getSystemBlurSwitchByConfig(mContext);
        if (mode != mCurrentBlurMode || mIsNightMode != isNightMode) {
            mCurrentBlurMode = mode;
            mIsNightMode = isNightMode;
            updateUI();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow path is copied into mPickerPath each frame; the shadow paint is transparent,
        // so only its shadow layer shows, and the background fill is painted over it.
        super.onDraw(canvas);
        // 绘制面板阴影及背景
        mPickerPath.reset();
        mPickerPath.addPath(mLocationHelper.getShadowPath());
        canvas.drawPath(mPickerPath, mPickerShadowPaint);
        canvas.drawPath(mPickerPath, mPickerContainerPaint);
    }

    /**
     * 画板回到前台时的处理
     */
    public void onResume() {
        // Coming back to the foreground hides any visible picker.
        detachEasyPicker(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down resets the recorded gesture first, so an ignored down leaves mDownTime at -1 and
        // the rest of that gesture is swallowed.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            // 每次Down事件发生时，重置Down事件，有效Down事件后才赋值
            mDownX = -1;
            mDownY = -1;
            mDownTime = -1;

            // 触摸点在picker外时，收起picker
            if (mLocationHelper.isTouchOutsidePicker(event.getX(), event.getY())) {
                AnimationHelper.cancelAttachAnimationIfNeed();
                detachEasyPicker(true);
                if (null != mDoodleView) {
                    mDoodleView.setPen(BrushManager.getCurrentPen());
                }
                return false;
            }

            // 显示或收起动画过程中仍消耗事件
            if (AnimationHelper.isEasyPickerAttachOrDetachAnimationRunning()) {
                return true;
            }
            mDownX = event.getX();
            mDownY = event.getY();
            mDownTime = System.currentTimeMillis();
            // The starting angle against which the first move's delta is measured.
            mScrollLastAngle = mLocationHelper.getAngleWithBasePoint(mDownX, mDownY);

            // 重置后，判断点击是否发生在操作区域
            mDownInBrushContainer = mBrushContainer.isPointVisible(event.getX(), event.getY());
            if (mDownInBrushContainer) {
                AnimationHelper.cancelScrollFinishAnimationIfNeed();
            }
        } else {
            // No valid down was recorded, so this event is consumed and ignored.
            if (-1 == mDownTime) {
                return true;
            }
            if (MotionEvent.ACTION_MOVE == event.getAction()) {
                if (mDownInBrushContainer) {
                    scrollIfNeed(event.getX(), event.getY());
                }
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // Up ends a scroll if one is running; otherwise it is checked as a possible tap.
                if (mScrolling) {
                    handleScrollFinish();
                } else {
                    checkIfNeedPerformClick(event.getX(), event.getY());
                }
            } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                // Cancel ends any scroll but never counts as a tap.
                handleScrollFinish();
            }
        }
        return true;
    }

    /**
     * 注册状态回调监听
     */
    public void registerStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
        LogUtil.d(TAG, "register easy picker state change listener");
    }

    /**
     * 注册撤销重做回调监听
     */
    public void registerUndoRedoClickListener(UndoRedoClickListener listener) {
        mUndoRedoClickListener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // A shown picker is hidden with the animation, so its cleanup runs when the animation
        // ends; otherwise the post-detach cleanup runs right away.
        if (isAttachedToWindow()) {
            detachEasyPicker(false);
        } else {
            handleAfterDetachEasyPicker();
        }
        unregisterGestureCallback();
        if (mDoodleView != null) {
            mDoodleView.unregisterDrawStatusListener(mDrawStatusListener);
            mDoodleView.unregisterSizeChangeListener();
            mDoodleView.unregisterHoverEventListener();
        }
        mStateChangeListener = null;
        // Observers for graffiti and double-click settings are removed in
        // handleAfterDetachEasyPicker; only the pinch-setting observer is removed here.
        mContext.getContentResolver().unregisterContentObserver(mEasyPickerEnableObserver);

        for (BaseMenu menu : mMenuList) {
            menu.release();
        }
        LogUtil.d(TAG, "finish release");
    }

    /**
     * 设置控制转移时是否可以重做
     */
    public void setCanRedo(boolean canRedo) {
        // Takes effect only while control is transferred, and the buttons refresh immediately if
        // the home menu is showing.
        mCanRedoInTransferMode = canRedo;
        updateUndoRedoStyle();
    }

    /**
     * 设置控制转移时是否可以撤销
     */
    public void setCanUndo(boolean canUndo) {
        mCanUndoInTransferMode = canUndo;
        updateUndoRedoStyle();
    }

    /**
     * 设置分割线不透明度
     */
    public void setDividerAlpha(float alpha) {
        mDividerLine.setAlpha(alpha);
    }

    /**
     * 打开/关闭撤销重做控制转移
     */
    public void transferUndoRedoControl(boolean transfer) {
        // Only changes the routing flag; the buttons change on the next step change or
        // setCanUndo/setCanRedo call.
        this.mIsTransferUndoRedoControl = transfer;
    }

    /**
     * 更新工具容器区域
     */
    public void updateToolContainer() {
        // Narrows the tool container's touch and clip region to the panel path from the location
        // helper, then redraws.
        mToolContainer.setVisiblePath(mLocationHelper.getToolContainerPath());
        mToolContainer.updateClipRegion();
        invalidate();
    }

    /**
     * 将轻捏面板添加到容器中
     */
    private void attachEasyPicker() {
        // The view is added at full size to either the EasyWrite container or the decor view; the
        // show callback fires only after a successful add, and exceptions are logged and dropped.
        if (isAttachedToWindow()) {
            LogUtil.d(TAG, "failed to attach : already show");
            return;
        }
        try {
            if (null == mViewGroupFromEasyWrite) {
                FrameLayout decorView = EasyPickerUtils.getDecorView(mContext);
                if (null == decorView) {
                    LogUtil.d(TAG, "failed to attach : decor view is null");
                    return;
                }
                decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                LogUtil.d(TAG, "success attach : to decor view");
            } else {
                mViewGroupFromEasyWrite.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                LogUtil.d(TAG, "success attach : to view group");
            }
            if (null != mStateChangeListener) {
                mStateChangeListener.onEasyPickerShow();
            }
        } catch (Exception ignore) {
            LogUtil.d(TAG, "failed to attach : " + ignore.getMessage());
        }
    }

    /**
     * 返回双击切换的自定义类型
     */
    private int getDoubleClickCustomType() {
        // Falls back to 5 when the setting is missing.
        return Settings.System.getInt(
                mContext.getContentResolver(),
                "vivo_stylus_double_click_self_select_custom_tool",
                5);
    }

    /**
     * 返回双击切换类型
     */
    private int getDoubleClickSwitchType() {
        // Falls back to 2 when the setting is missing, which is custom-tool switching.
        return Settings.System.getInt(
                mContext.getContentResolver(),
                "vivo_stylus_double_click_self_select",
                2);
    }

    private int[] getContainerSize() {
        // Returns width at index 0 and height at index 1, used to find the default centre point.
        if (null != mViewGroupFromEasyWrite) {
            return EasyPickerUtils.getViewGroupSize(mViewGroupFromEasyWrite);
        } else {
            return EasyPickerUtils.getDecorViewSize(mContext);
        }
    }

    /**
     * 收起后释放气泡、笔刷数据及监听
     */
    private void handleAfterDetachEasyPicker() {
        // Undoes handleBeforeAttachEasyPicker: releases popups and brush data, stops the setting
        // observers, forgets the base point and sets the board level back to 0.
        if (mPopupWindowManager != null) {
            mPopupWindowManager.release();
        }
        BrushManager.release();
        unregisterContentObserver();
        mFixCandidateBasePoint = null;
        DrawingBoardUtil.setDrawingBoardLevel(0);
    }

    /**
     * 显示前初始化笔刷数据、气泡及设置监听
     */
    private void handleBeforeAttachEasyPicker() {
        // The brush manager is set up again because handleAfterDetachEasyPicker releases it; the
        // popup manager step reads the board's handwritten-notes mode.
        registerBrushDataChangeListener();
        initPopupWindowManager();
        initSettingValue();
        registerContentObserver();
        DrawingBoardUtil.setDrawingBoardLevel(2);
    }

    private void init() {
        // A FrameLayout skips onDraw by default; enabling drawing is needed for the panel
        // background.
        setWillNotDraw(false);
        BrushManager.initBrushManagerInfo(mContext);
        // 数值赋值
        mEasyPickerEnable = isLightPinchSwitchOpen();
        LogUtil.d(TAG, "init enable : " + mEasyPickerEnable);
        // Menus and gesture registration are prepared only when the setting is on, but the
        // location helper, hover interceptor and offsets are set up either way so a later toggle
        // can show the picker.
        if (mEasyPickerEnable) {
            prepareAttachEasyPicker();
        }
        createLocationHelper();
        createHoverInterceptView();
        mEasyPickerLocationOffsetX = mContext.getResources().getDimension(R.dimen.easy_picker_location_offset_x);
        mEasyPickerLocationOffsetY = mContext.getResources().getDimension(R.dimen.easy_picker_location_offset_y);
        // 注册easy picker开关变化
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select"), true, mEasyPickerEnableObserver);
    }

    /**
     * 初始化拦截悬停事件View
     */
    private void createHoverInterceptView() {
        // A full-size view added above the tool container in setPickerToolContent so it sees every
        // hover over the picker.
        mHoverInterceptView = new View(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mHoverInterceptView.setLayoutParams(layoutParams);
    }

    /**
     * 创建界面工具类
     */
    private void createLocationHelper() {
        // The location helper is a shared instance that is initialised with this view's context.
        mLocationHelper = LocationHelper.getInstance();
        mLocationHelper.init(mContext);
    }

    /**
     * 创建所有的菜单类
     */
    private void initAllMenu() {
        // 菜单唯一
        if (mHomePageMenu == null) {
            mHomePageMenu = new HomePageMenu(mContext);
        }
        if (mColorMenu == null) {
            mColorMenu = new ColorMenu(mContext);
        }
        if (mFavoriteMenu == null) {
            mFavoriteMenu = new FavoriteMenu(mContext);
        }
        mMenuList.clear();
        mMenuList.add(mHomePageMenu);
        mMenuList.add(mColorMenu);
        mMenuList.add(mFavoriteMenu);
        for (BaseMenu menu : mMenuList) {
            menu.registerToolOperateCallback(mToolOperateCallback);
        }
        // 分割线唯一
        if (mDividerLine == null) {
            mDividerLine = new DividerView(mContext);
            mDividerLine.refreshColor();
        }
        LogUtil.d(TAG, "init menu");
    }

    /**
     * 初始化菜单，根据不同菜单初始化不同界面
     */
    private void initMenu(BaseMenu menu) {
        // The favourite list is rebuilt before its tools are created, so the menu reflects current
        // favourites.
        if (menu instanceof FavoriteMenu) {
            mFavoriteMenu.initFavoriteBrushList();
        }
        menu.initMenuTool();
        // The home menu always opens with a fully visible divider, detail mode off and current
        // undo/redo availability.
        if (menu == mHomePageMenu) {
            setDividerAlpha(1.0f);
            mHomePageMenu.setIsShowBrushDetail(false);
            mHomePageMenu.checkUndoRedoEnable(canUndo(), canRedo());
        }
        menu.handleNightModeChange(VivoNightModeUtils.isNightMode(mContext));
        menu.initMenuStyle();
        // Tool angles are set after the style, and the menu parameters are derived from those
        // angles.
        mLocationHelper.initPickerToolAngle(menu);
        menu.updateMenuParams();
        LogUtil.d(TAG, "menu update info : " + menu.getClass().getName());
    }

    private void initPaint() {
        // Paints are created once; the background colour is reset on every call to follow night
        // mode.
        if (mPickerContainerPaint == null) {
            mPickerContainerPaint = new Paint();
            mPickerContainerPaint.setStyle(Paint.Style.FILL);
        }
        if (mPickerShadowPaint == null) {
            mPickerShadowPaint = new Paint();
            mPickerShadowPaint.setStyle(Paint.Style.FILL);
            mPickerShadowPaint.setAntiAlias(true);
            mPickerShadowPaint.setColor(0);
            // Shadow with a 22dp blur and a 4dp downward offset drawn from a transparent fill, so
            // only the shadow is visible.
            mPickerShadowPaint.setShadowLayer(DisplayUtil.dp2px(mContext, 22f), 0, DisplayUtil.dp2px(mContext, 4f),
                    mContext.getColor(R.color.easy_picker_shadow_color));
        }
        int bgColor = VivoNightModeUtils.isNightMode(mContext) ? mContext.getColor(R.color.easy_picker_background_night_color)
                : mContext.getColor(R.color.easy_picker_background_color);
        mPickerContainerPaint.setColor(bgColor);
    }

    /**
     * 初始化管理类的气泡操作
     */
    private void initPopupWindowManager() {
        // The popup manager is a shared instance; it is given the optional container and both
        // callbacks each time the picker is about to show.
        mPopupWindowManager = PopupWindowManager.getInstance();
        mPopupWindowManager.initPopupWindowManager(getContext());
        mPopupWindowManager.setViewGroupContainer(mViewGroupFromEasyWrite);
        mPopupWindowManager.setIsHandwrittenNotesMode(mDoodleView.isHandwrittenNotesMode());
        mPopupWindowManager.registerToolOperateCallback(mToolOperateCallback);
        mPopupWindowManager.registerBrushDataChangeListener(mBrushDataChangeListener);
        LogUtil.d(TAG, "init popup window manager");
    }

    /**
     * 初始化字段
     */
    private void initSettingValue() {
        // Setting values are reread at every showing, and updateUI then applies colours for the
        // current night mode.
        mDoubleClickSwitchType = getDoubleClickSwitchType();
        mDoubleClickCustomType = getDoubleClickCustomType();
        mCurrentBlurMode = VBlurUtils.getSystemBlurSwitchByConfig(mContext);
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        updateUI();
    }

    /**
     * 返回轻捏开关是否打开
     */
    private boolean isLightPinchSwitchOpen() {
        // Always false on older ROMs; otherwise the setting counts as on only when it equals 3,
        // which is also its default.
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            return false;
        }
        return Settings.Secure.getInt(
                mContext.getContentResolver(),
                "vivo_stylus_light_pinch_self_select",
                3) == 3;
    }

    /**
     * 准备点亮轻捏里
     */
    private void prepareAttachEasyPicker() {
        // Paint must exist before menus and updateUI use it; gesture and hover registration happen
        // last.
        initPaint();
        initAllMenu();
        registerGestureCallback();
        if (null != mDoodleView) {
            mDoodleView.registerHoverEventListener(mHoverListener);
        }
        LogUtil.d(TAG, "prepare attach");
    }

    /**
     * 熄灭轻捏里
     */
    private void realDetachEasyPicker() {
        // Runs as the detach animation's end action and removes the view from the same parent that
        // attachEasyPicker chose.
        try {
            if (null == mViewGroupFromEasyWrite) {
                FrameLayout decorView = EasyPickerUtils.getDecorView(mContext);
                if (null == decorView) {
                    LogUtil.d(TAG, "failed to detach : decor view is null");
                    return;
                }
                decorView.removeView(this);
                LogUtil.d(TAG, "success to detach : from decor view");
            } else {
                mViewGroupFromEasyWrite.removeView(this);
                LogUtil.d(TAG, "success to detach : from view group");
            }

            // Cleanup and the pen-info report happen only after the view was removed without an
            // exception.
            handleAfterDetachEasyPicker();
            VCodeUtils.putPenInfo(getContext(), "1"); // 关闭时上报PenInfo事件
        } catch (Exception e) {
            LogUtil.d(TAG, "failed to detach : " + e.getMessage());
        }
    }

    /**
     * 注册笔刷数据监听
     */
    private void registerBrushDataChangeListener() {
        // Initialised again at each showing because the brush manager is released on every detach.
        BrushManager.initBrushManagerInfo(mContext);
        BrushManager.registerBrushDataChangeListener(mBrushDataChangeListener);
        BrushManager.registerPenDataChangeListener();
        LogUtil.d(TAG, "init brush manager");
    }

    private void registerContentObserver() {
        // All three settings share one observer, which tells them apart by URI.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_pen_graffiti_switch"), true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_stylus_double_click_self_select"), true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool"), true, mContentObserver);
    }

    private void registerGestureCallback() {
        // The gesture manager instance is looked up by context each time;
        // unregisterGestureCallback uses the same lookup.
        VivoStylusGestureManager.getInstance(mContext).registerGestureCallback(mGestureCallback);
        LogUtil.d(TAG, "register gesture callback");
    }

    /**
     * 创建界面容器，往容器中添加对应界面
     */
    private void setPickerToolContent(List<BaseToolView> toolList) {
        // Rebuilds the child tree from scratch while reusing the two containers: shadow tool views
        // go into the brush container, all other views into the tool container.
        removeAllViews();

        if (null == mToolContainer) {
            mToolContainer = new PickerContainer(mContext);
            mToolContainer.installHoverListener();
        }
        mToolContainer.removeAllViews();
        if (null == mBrushContainer) {
            mBrushContainer = new PickerContainer(mContext);
        }
        mBrushContainer.removeAllViews();
        for (BaseToolView toolView : toolList) {
            if (toolView instanceof FavoriteBrushToolView) {
                // 收藏笔刷
                mToolContainer.addView(toolView);
            } else if (toolView instanceof ShadowToolView) {
                // 笔刷工具
                mBrushContainer.addView(toolView);
            } else {
                // 其他工具
                mToolContainer.addView(toolView);
            }
        }
        // 有笔刷工具，才需要笔刷容器
        if (0 != mBrushContainer.getChildCount()) {
            mLocationHelper.initDividerParams(mDividerLine);
            mToolContainer.addView(mDividerLine);
            mToolContainer.addView(mBrushContainer);
            mHomePageMenu.updateBrushVisibleArea();
        }
        addView(mToolContainer);
        addView(mHoverInterceptView);
        updateToolContainer();
    }

    private void setToolViewHoverEnableListener() {
        // Enables hover on every tool in all three menus only while the pointer is over the panel;
        // returning false leaves the hover event unconsumed.
        mHoverInterceptView.setOnHoverListener((view, motionEvent) -> {
            boolean outSide = mLocationHelper.isTouchOutsidePicker(motionEvent.getX(), motionEvent.getY());
            for (BaseToolView toolView : mHomePageMenu.getToolViewList()) {
                toolView.setHoverEnable(!outSide);
            }
            for (BaseToolView toolView : mColorMenu.getToolViewList()) {
                toolView.setHoverEnable(!outSide);
            }
            for (BaseToolView toolView : mFavoriteMenu.getToolViewList()) {
                toolView.setHoverEnable(!outSide);
            }
            return false;
        });
    }

    /**
     * 以默认菜单显示轻捏面板
     */
    private void showEasyPickerWithDefaultMenu() {
        // 候选点
        if (mFixCandidateBasePoint == null) {
            mFixCandidateBasePoint = getCandidateBasePoint();
            LogUtil.d(TAG, "re get candidate base point : " + mFixCandidateBasePoint);
        }
        PointF candidatePoint = new PointF(mFixCandidateBasePoint.x, mFixCandidateBasePoint.y);
        candidatePoint.x += mEasyPickerLocationOffsetX;
        candidatePoint.y += mEasyPickerLocationOffsetY;

        // 获取偏移量
        Rect bounds = null;
        // 自由窗口模式处理
        if (mContext instanceof Activity && !correctCandidateBasePointIfInFreeFormMode(candidatePoint)) {
            // 分屏模式处理
            bounds = correctCandidateBasePointIfInSplitScreenMode();
        }
        // 基座约束，校验候选点是否在画布范围内
        Rect drawingBoard = new Rect();
        // For split screen, the board rectangle is moved into the same space as the task bounds
        // before constraining. Example: with bounds top 1200 and a board top of 100, the board is
        // checked at top 1300.
        mDoodleView.getGlobalVisibleRect(drawingBoard);
        if (null != bounds) {
            drawingBoard.left += bounds.left;
            drawingBoard.right += bounds.left;
            drawingBoard.top += bounds.top;
            drawingBoard.bottom += bounds.top;
        }
        mLocationHelper.correctAndSetBasePoint(candidatePoint, drawingBoard);
        PointF basePoint = mLocationHelper.getBasePoint();
        // 校准完成，若存在偏移量，进行回退
        if (null != bounds) {
            // The constrained base point is shifted back by the same bounds so it is in view
            // coordinates again.
            basePoint.x -= bounds.left;
            basePoint.y -= bounds.top;
        }

        // 设置轴心点
        setPivotX(basePoint.x);
        setPivotY(basePoint.y);

        setToolViewHoverEnableListener();

        // 更新界面属性
        mLocationHelper.initPickerContainerAngle();
        // Every showing starts on the home menu, built and laid out before the view is attached
        // and animated.
        mCurMenu = mHomePageMenu;
        initMenu(mCurMenu);
        setPickerToolContent(mHomePageMenu.getToolViewList());
        attachEasyPicker();
        AnimationHelper.doAttachAnimation(this);

        LogUtil.d(TAG, "real show easy picker");
        uploadExposureEvent();
    }

    /**
     * 更新记忆的两支笔
     */
    private void updateRecentUseToolType(int penType) {
        // Updates the pair so the newest brush comes first. Example: [2,4] with new type 3 becomes
        // [3,2]; with new type 2 it stays [2,4].
        int type = EasyPickerUtils.transPenType2EasyToolType(penType);
        // 排除无效笔和橡皮擦
        if (type == -1 || EasyPickerUtils.isEraser(type)) {
            return;
        }
        // Guards against a missing or malformed saved pair, which would break the two-slot update.
        if (mRecentUseToolType == null || mRecentUseToolType.length != 2) {
            return;
        }
        int firstIndex = mRecentUseToolType[0];
        mRecentUseToolType[0] = type;
        if (type != firstIndex) {
            mRecentUseToolType[1] = firstIndex;
        }
        LogUtil.d(TAG, "update recent : " + mRecentUseToolType[0] + " - " + mRecentUseToolType[1]);
        SPUtils.saveString(mContext, "recent_tool_type_for_easy_picker",
                mRecentUseToolType[0] + "," + mRecentUseToolType[1]);
    }

    /**
     * 更新UI夜间模式样式
     */
    private void updateUI() {
        LogUtil.d(TAG, "updateUI, night mode : " + mIsNightMode);
        // 1.Menu更新夜间模式
        for (BaseMenu menu : mMenuList) {
            menu.handleNightModeChange(mIsNightMode);
        }

        if (null != mPopupWindowManager) {
            mPopupWindowManager.handleNightModeChange(mIsNightMode);
        }
        if (null != mDividerLine) {
            mDividerLine.refreshColor();
        }
        int bgColor = mIsNightMode ? mContext.getColor(R.color.easy_picker_background_night_color)
                : mContext.getColor(R.color.easy_picker_background_color);
        mPickerContainerPaint.setColor(bgColor);
        invalidate();
    }

    /**
     * 更新撤销重做按钮样式
     */
    private void updateUndoRedoStyle() {
        // Only the home menu has undo/redo buttons, so other menus and a hidden picker are
        // skipped.
        if (isAttachedToWindow() && mHomePageMenu != null && mCurMenu == mHomePageMenu) {
            mHomePageMenu.checkUndoRedoEnable(canUndo(), canRedo());
            mHomePageMenu.updateMenuStyle();
        }
    }

    /**
     * 是否可以重做
     */
    private boolean canRedo() {
        // With control transferred this uses the flag from setCanRedo; otherwise it asks the
        // board.
        return mIsTransferUndoRedoControl ? mCanRedoInTransferMode : mDoodleView.canRedo();
    }

    /**
     * 是否可以撤销
     */
    private boolean canUndo() {
        return mIsTransferUndoRedoControl ? mCanUndoInTransferMode : mDoodleView.canUndo();
    }

    /**
     * 上报VCode曝光事件
     */
    private void uploadExposureEvent() {
        // 获取当前Activity Context的窗口状态
        WindowUtil.ActivityWindowState windowState = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);

        // 根据Activity窗口状态确定上报的窗口类型
        String fuzzyPickerPosition;
        // Maps the window state to a report code: "3" for picture mode, "2" for one-third, half or
        // two-thirds windows in either orientation, and "1" for everything else.
        if (windowState == WindowUtil.ActivityWindowState.PICTURE_MODE) {
            fuzzyPickerPosition = "3";
        } else if (windowState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_THIRD ||
                windowState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_SECOND ||
                windowState == WindowUtil.ActivityWindowState.LANDSCAPE_TWO_THIRDS ||
                windowState == WindowUtil.ActivityWindowState.PORTRAIT_ONE_THIRD ||
                windowState == WindowUtil.ActivityWindowState.PORTRAIT_ONE_SECOND ||
                windowState == WindowUtil.ActivityWindowState.PORTRAIT_TWO_THIRDS) {
            // 横屏和竖屏的三分之一、二分之一、三分之二窗口
            fuzzyPickerPosition = "2";
        } else {
            // 其他状态
            fuzzyPickerPosition = "1";
        }

        // 上报曝光VCode事件
        VCodeUtils.easyPickerExposureVCodeEvent(mPickerShowPosition, fuzzyPickerPosition, mContext);
    }

    /**
     * 从笔刷详情返回主界面并选中目标笔刷
     */
    private void backHomeFromDetail(int targetBrushType) {
        // Ignores calls while the back-home animation runs, so repeated taps cannot add another
        // set of animation copies.
        if (AnimationHelper.isDetailBackHomeAnimationRunning()) {
            return;
        }

        // 1.dissmiss当前popupwindow
        mPopupWindowManager.dismissPopupWindow();

        // 2.添加用于动画的笔刷复制工具
        List<BaseToolView> brushCopyList = mHomePageMenu.generateBrushToolCopyForAnimator(mIsNightMode);
        for (BaseToolView brushCopyToolView : brushCopyList) {
            mToolContainer.addView(brushCopyToolView);
        }

        // 3. 当前目标笔刷置顶
        mHomePageMenu.bringTargetBrushToFront(targetBrushType);

        // 4.重新初始化工具角度及菜单参数
        mLocationHelper.initPickerToolAngle(mHomePageMenu);
        mHomePageMenu.updateMenuParams();
        mHomePageMenu.updateBrushVisibleArea();

        // 5.根据目标笔刷更新选中状态，包括笔刷复制工具
        List<BaseToolView> toolViews = new ArrayList<>();
        toolViews.addAll(mHomePageMenu.getToolViewList());
        toolViews.addAll(brushCopyList);
        for (BaseToolView toolView : toolViews) {
            toolView.setToolSelectedIfTarget(targetBrushType);
        }

        mLocationHelper.setPickerTargetAngle(false);

        // 6.切换笔刷
        PenDataManager.setCurrentPenType(mContext, EasyPickerUtils.transEasyToolType2PenType(targetBrushType), true);

        // 7.执行动画流程
        AnimationHelper.doDetailBackHomeAnimation(this, mHomePageMenu.getToolViewList(), brushCopyList, () -> {
            mHomePageMenu.setIsShowBrushDetail(false);
            setPickerToolContent(mHomePageMenu.getToolViewList());
        });

        for (BaseToolView toolView : toolViews) {
            // Only tool types below 8 are pens and get a pen accessibility description.
            if (toolView.getToolType() < 8) {
                AccessibilityUtil.setPenDescription(mContext, toolView, toolView.isToolSelected(), EasyPickerUtils.transEasyToolType2PenType(toolView.getToolType()));
            }
        }
    }

    /**
     * 双击手势处理，开始切换笔
     */
    private boolean handleDoubleClickGesture() {
        // Double click only acts while the picker is shown.
        if (!isAttachedToWindow()) {
            LogUtil.d(TAG, "double click failed : easy picker not show");
            return false;
        }
        // Type 1 switches to the last pen and type 2 to the custom tool; other values mean the
        // feature is off.
        if (mDoubleClickSwitchType != 2 && mDoubleClickSwitchType != 1) {
            LogUtil.d(TAG, "double click failed : switch not open - " + mDoubleClickSwitchType);
            return false;
        }
        if (mDoubleClickSwitchType == 2 && mDoubleClickCustomType == -1) {
            LogUtil.d(TAG, "double click failed : not specify custom switch");
            return false;
        }
        // Both the current pen and the stored switch target are mapped to tool types, and -1 means
        // no target is stored.
        int curToolType = ConvertUtil.convertToToolType(BrushManager.getCurrentPen().getPenType());
        int targetToolType = ConvertUtil.convertToToolType(PenDataManager.getTargetSwitchPenType(mContext));
        LogUtil.d(TAG, "double click : " + curToolType + " - " + targetToolType);
        // With no stored target, "last pen" mode cannot act, while custom mode stores the custom
        // tool as the target and goes on.
        if (targetToolType == -1) { // 未记录切换目标
            if (mDoubleClickSwitchType == 1) {
                LogUtil.d(TAG, "double click switch last failed : not specify last type");
                return false;
            }
            // 第一次双击自定义，切换到目标笔
            targetToolType = ConvertUtil.convertSettingValueToToolType(mDoubleClickCustomType);
            PenDataManager.setTargetSwitchPenType(mContext, ConvertUtil.convertToPenType(targetToolType));
            LogUtil.d(TAG, "double click init custom switch tool type : " + targetToolType);
        }
        // Switching to the same tool fails, except in custom mode with value 6 or 7, which open
        // popups instead of switching.
        if (curToolType == targetToolType) { // 当前工具与目标工具相同
            if (mDoubleClickSwitchType == 1) {
                LogUtil.d(TAG, "double click switch last failed : same tool");
                return false;
            } else if (mDoubleClickCustomType != 6 && mDoubleClickCustomType != 7) {
                LogUtil.d(TAG, "double click switch custom failed : same tool");
                return false;
            }
        }
        if (mDoubleClickSwitchType == 1) {
            // In "last pen" mode the stored target has to be a brush.
            if (ConvertUtil.isBrushToolType(targetToolType)) { // 切换上支笔，只有笔刷
                LogUtil.d(TAG, "double click switch last success : " + targetToolType);
            } else {
                LogUtil.d(TAG, "double click switch last failed : target tool type not brush");
                return false;
            }
        } else { // 切换指定笔
            int customToolType = ConvertUtil.convertSettingValueToToolType(mDoubleClickCustomType);
            LogUtil.d(TAG, "double click switch custom target : " + customToolType);
            // The custom value maps to no tool, so it opens a popup; the current brush is found
            // through the easy-picker type.
            if (customToolType == -1) { // 点亮取色器或属性窗口
                int curEasyType = EasyPickerUtils.getCurrentBrushType();
                if (mDoubleClickCustomType == 6) {
                    // From another menu, the first double click only returns to the home menu, and
                    // it still counts as handled.
                    if (mCurMenu != mHomePageMenu) {
                        switchMenu(mHomePageMenu);
                        LogUtil.d(TAG, "double click show prop but no brush show : back default");
                        return true;
                    }
                    if (mHomePageMenu.isShowBrushDetail()) {
                        backHomeFromDetail(curEasyType);
                        return true;
                    }
                    mPopupWindowManager.dismissPopupWindow();
                    // Opens the properties popup of the tool view that matches the current brush,
                    // and fails if no view matches.
                    for (BaseToolView toolView : mCurMenu.getToolViewList()) {
                        if (curEasyType == toolView.getToolType()) {
                            PopupWindowManager.getInstance().handleOperate(toolView);
                            return true;
                        }
                    }
                    return false;
                } else {
                    if (mCurMenu != mHomePageMenu) {
                        // The colour menu opens its own palette; any other non-home menu returns
                        // to home.
                        if (mCurMenu == mColorMenu) {
                            mColorMenu.triggerColorSelectPopupWindow();
                            LogUtil.d(TAG, "double click show palette success : color menu");
                            return true;
                        } else {
                            switchMenu(mHomePageMenu);
                            LogUtil.d(TAG, "double click show palette failed : no color show in menu, back default");
                            return true;
                        }
                    }
                    if (mHomePageMenu.isShowBrushDetail()) {
                        backHomeFromDetail(curEasyType);
                        return true;
                    }
                    // Checks only the first selected tool: the palette opens for tool types 2 to
                    // 6, and any other type fails.
                    for (BaseToolView toolView : mHomePageMenu.getToolViewList()) {
                        if (!toolView.isToolSelected()) {
                            continue;
                        }
                        int selectToolType = toolView.getToolType();
                        if (selectToolType < 7 && selectToolType > 1) {
                            mHomePageMenu.triggerColorSelectPopupWindow();
                            LogUtil.d(TAG, "double click show palette success : default menu");
                            return true;
                        } else {
                            LogUtil.d(TAG, "double click show palette failed : not color brush");
                            return false;
                        }
                    }
                }
                return false;
            } else { // 切换指定笔
                // A current pen other than the custom tool switches to the custom tool; otherwise
                // the stored target is kept, so repeated double clicks toggle. Example: custom A,
                // current A, stored B switches to B.
                if (curToolType != customToolType) {
                    targetToolType = customToolType;
                }
                LogUtil.d(TAG, "double click switch custom success : " + targetToolType);
            }
        }
        // Tool type 5 becomes whichever eraser is current (0 for point, 1 otherwise); other tools
        // are converted through their pen type into picker tool types.
        if (targetToolType == 5) {
            targetToolType = BrushManager.isPointEraser() ? 0 : 1;
        } else {
            targetToolType = EasyPickerUtils.transPenType2EasyToolType(ConvertUtil.convertToPenType(targetToolType));
        }
        // Brushes can only be switched on the home menu, so from other menus the double click just
        // returns home.
        if (mCurMenu != mHomePageMenu) {
            LogUtil.d(TAG, "double click switch failed : try switch brush in error scene");
            switchMenu(mHomePageMenu);
            return true;
        }
        // Brush detail must be closed first, and backHomeFromDetail selects the target brush as it
        // closes.
        if (mHomePageMenu.isShowBrushDetail()) {
            backHomeFromDetail(targetToolType);
        } else {
            mPopupWindowManager.dismissPopupWindow();
            switchPenWithAnimation(targetToolType);
            LogUtil.d(TAG, "double click switch success : " + targetToolType);
        }
        return true;
    }

    /**
     * 展开界面时，点击处理
     */
    private void checkIfNeedPerformClick(float x, float y) {
        // A tap must last at most 300 ms and move at most 20 px on each axis and overall. Example:
        // dx 15, dy 15 passes both axis checks but the distance of about 21.2 fails.
        if (System.currentTimeMillis() - mDownTime > CLICK_TIME_THRESHOLD) {
            return;
        }
        float distanceX = Math.abs(x - mDownX);
        if (distanceX > CLICK_OFFSET_THRESHOLD) {
            return;
        }
        float distanceY = Math.abs(y - mDownY);
        if (distanceY > CLICK_OFFSET_THRESHOLD) {
            return;
        }
        if ((float) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2)) > CLICK_OFFSET_THRESHOLD) {
            return;
        }

        // On the home menu inside the brush area, the hit test uses the brush shape around the
        // base point and clicks the first brush hit.
        if (mCurMenu == mHomePageMenu && mBrushContainer.isPointVisible(x, y)) { // 当前处于轻捏主界面，直接用位置判断是笔刷
            for (BaseToolView toolView : mHomePageMenu.getToolViewList()) {
                if (toolView instanceof ShadowToolView) {
                    if (EasyPickerUtils.isTouchInBrush(x, y, mLocationHelper.getBasePoint(), (ShadowToolView) toolView)) {
                        toolView.performClick();
                        break;
                    }
                }
            }
        } else { // 其他界面用距离判断是否点中工具
            // Elsewhere only tools of type 8 or above and favourites are tested; a hit means lying
            // within half the tool width of its centre.
            for (BaseToolView toolView : mCurMenu.getToolViewList()) {
                if (toolView.getToolType() >= 8 || toolView instanceof FavoriteBrushToolView) {
                    if (EasyPickerUtils.getDistance(x, y, toolView.getToolBaseX(), toolView.getToolBaseY()) < toolView.getToolWidth() / 2f) {
                        toolView.performClick();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 自由窗口模式偏移量处理
     */
    @SuppressLint("SecDev_Quality_DR_39")
    private boolean correctCandidateBasePointIfInFreeFormMode(PointF point) {
        // 处于自由窗口模式时，设置相应的偏移量
        if (!FreeFormUtil.isInFreeFormMode(mContext)) {
            return false;
        }
        Pair<Rect, Float> pair = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
        if (pair == null) {
            LogUtil.d(TAG, "failed to get freeform task info");
            return true;
        }
        Rect bounds = pair.first;
        float scale = pair.second;
        if (bounds == null) {
            LogUtil.d(TAG, "failed to get freeform task bound");
            return true;
        }
        // Turns a screen point into window coordinates. Example: (500, 800) with bounds left 100,
        // top 200 and scale 0.5 becomes (800, 1200).
        point.x = (point.x - bounds.left) / scale;
        point.y = (point.y - bounds.top) / scale;
        return true;
    }

    /**
     * 分屏模式偏移量处理
     */
    @SuppressLint("SecDev_Quality_DR_39")
    private Rect correctCandidateBasePointIfInSplitScreenMode() {
        // 处于分屏模式时，返回当前任务所在窗口区域作为偏移量
        if (!EasyPickerUtils.isInSplitScreen(mContext)) {
            return null;
        }
        if (null == mActivityManager) {
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Uses the bounds of the window of the top running task as the split-screen offset.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = mActivityManager.getRunningTasks(1);
        if (null == runningTaskInfoList || runningTaskInfoList.isEmpty()) {
            LogUtil.d(TAG, "failed to get task info list");
            return null;
        }
        return EasyPickerUtils.getFocusWindowBound(runningTaskInfoList.get(0).taskId);
    }

    /**
     * 熄灭轻捏里回调
     */
    private void detachEasyPicker(boolean triggerByUser) {
        // Ignored when the picker is not shown or an attach/detach animation runs, so detaching
        // cannot start twice.
        if (!isAttachedToWindow()) {
            LogUtil.d(TAG, "failed to detach : not show");
            return;
        }
        if (AnimationHelper.isEasyPickerAttachOrDetachAnimationRunning()) {
            LogUtil.d(TAG, "failed to detach : animation running");
            return;
        }
        // The hide callback and popup release happen before the animation; the view itself is
        // removed when the animation ends.
        if (null != mStateChangeListener) {
            mStateChangeListener.onEasyPickerHide(triggerByUser);
        }
        if (mPopupWindowManager != null) {
            mPopupWindowManager.release();
        }
        // 执行收起动画，结束后移除
        AnimationHelper.doDetachAnimation(this, this::realDetachEasyPicker);
    }

    /**
     * 获取候选基准点
     */
    private PointF getCandidateBasePoint() {
        // Chooses a base point: the newer of hover point and last board operation wins. Example:
        // hover at 1000 ms and operation at 1500 ms picks the operation, with position "2".
        PointF candidatePoint = null;
        if (null != mHoverInfo) {
            candidatePoint = mHoverInfo.second;
            mPickerShowPosition = "1";
        }
        Pair<Long, PointF> lastInfo = mDoodleView.getLastOperateInfo();
        if (null != lastInfo) {
            if (null == candidatePoint) {
                candidatePoint = lastInfo.second;
                LogUtil.d(TAG, "get candidate from last operate point");
                mPickerShowPosition = "2";
            } else if (lastInfo.first > mHoverInfo.first) {
                candidatePoint = lastInfo.second;
                LogUtil.d(TAG, "get candidate from more last operate point");
                mPickerShowPosition = "2";
            } else {
                LogUtil.d(TAG, "get candidate from hover point");
                mPickerShowPosition = "1";
            }
        }
        // With neither point available, the centre of the board's visible rectangle is used, or
        // the container centre when there is no board.
        if (null == candidatePoint) {
            // 无悬停点和最后操作点时，取画板或容器中心点作为候选点
            if (null == mDoodleView) {
                int[] size = getContainerSize();
                candidatePoint = new PointF(size[0] / 2f, size[1] / 2f);
            } else {
                Rect drawingBoard = new Rect();
                mDoodleView.getGlobalVisibleRect(drawingBoard);
                candidatePoint = new PointF(drawingBoard.centerX(), drawingBoard.centerY());
            }
            LogUtil.d(TAG, "get candidate from default");
            mPickerShowPosition = "3";
        }
        return candidatePoint;
    }

    /**
     * 切换菜单
     *
     * @param toMenu 目标菜单
     */
    private void switchMenu(BaseMenu toMenu) {
        // Ignores switching during menu or detail animations so two transitions cannot overlap.
        if (AnimationHelper.isMenuSwitching() || AnimationHelper.isDetailBackHomeAnimationRunning()) {
            return;
        }
        mPopupWindowManager.dismissPopupWindow(); // 切换菜单时，所有气泡消失
        initMenu(toMenu); // 初始化目标菜单

        // Both menus' tools are shown together during the transition; mCurMenu still points to the
        // old menu until the animation's end action.
        List<BaseToolView> toolViewList = new ArrayList<>();
        toolViewList.addAll(mCurMenu.getToolViewList()); // 当前菜单
        toolViewList.addAll(toMenu.getToolViewList()); // 目标菜单
        setPickerToolContent(toolViewList); // 重建界面，用于动画过渡
        mLocationHelper.setPickerTargetAngle(toMenu); // 切换过程中角度

        // 设置菜单动画
        AnimationHelper.doMenuSwitchAnimation(this, mCurMenu, toMenu, () -> {
            mCurMenu = toMenu; // 赋值最终菜单
            setPickerToolContent(toMenu.getToolViewList());
        });
    }

    /**
     * 切换笔刷，并执行笔刷切换动画
     */
    private void switchPenWithAnimation(int targetBrushType) {
        LogUtil.d(TAG, "switch to : " + targetBrushType);
        // 1.笔刷切换数值调整
        mLocationHelper.prepareSwitchBrush(mHomePageMenu, targetBrushType);

        // 2.执行笔刷切换动画
        AnimationHelper.doBrushSwitchAnimation(mHomePageMenu);

        // 3.切换当前笔并更新无障碍描述
        PenDataManager.setCurrentPenType(mContext, EasyPickerUtils.transEasyToolType2PenType(targetBrushType), true);
        for (BaseToolView toolView : mHomePageMenu.getToolViewList()) {
            if (toolView.getToolType() < 8) {
                AccessibilityUtil.setPenDescription(mContext, toolView, toolView.isToolSelected(), EasyPickerUtils.transEasyToolType2PenType(toolView.getToolType()));
            }
        }
    }

    /**
     * 注销数据上下文监听
     */
    private void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void unregisterGestureCallback() {
        VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(mGestureCallback);
        LogUtil.d(TAG, "unregister gesture callback");
    }

    /**
     * 滚动时，必要情况执行滚动动画
     */
    private void scrollIfNeed(float x, float y) {
        // Only the home menu's brush ring scrolls.
        if (mCurMenu != mHomePageMenu) {
            return;
        }
        float curAngle = mLocationHelper.getAngleWithBasePoint(x, y);
        float angleDelta = curAngle - mScrollLastAngle;
        // 未在滚动且角度变化小于阈值时，不进入滚动
        if (mScrolling || Math.abs(angleDelta) >= SCROLL_OFFSET_THRESHOLD) {
            mPopupWindowManager.dismissPopupWindow(); // 滚动时，所有气泡消失
            mScrolling = true;
            mScrollLastAngle = curAngle;
            // Deltas are wrapped across the ±180 degree seam. Example: from 179 to -179 gives
            // -358, applied as +2.
            if (Math.abs(angleDelta) > 180) {
                angleDelta = angleDelta > 0 ? angleDelta - 360 : angleDelta + 360;
            }
            mLocationHelper.scrollIfNeed(mHomePageMenu.getToolViewList(), angleDelta);
            // Parameters and the visible brush area follow each scroll step, so the brush
            // container's hit region moves with the brushes.
            mHomePageMenu.updateMenuParams();
            mHomePageMenu.updateBrushVisibleArea();
        }
    }

    /**
     * 滚动结束时，执行对应的动画
     */
    private void handleScrollFinish() {
        if (!mScrolling) {
            return;
        }
        // Decides whether the finished scroll leaves brush detail hidden, then aims the panel and
        // animates; mScrolling clears only when the animation ends.
        boolean isNotShowBrushDetail = mLocationHelper.checkFinishScrollIfExpand(mHomePageMenu);
        mLocationHelper.prepareFinishScroll(mHomePageMenu, isNotShowBrushDetail);
        mLocationHelper.setPickerTargetAngle(isNotShowBrushDetail);
        AnimationHelper.doScrollFinishAnimation(this, mHomePageMenu, () -> {
            mScrolling = false;
            mHomePageMenu.setIsShowBrushDetail(isNotShowBrushDetail);
        });
    }

    /**
     * 当前为套索且选中笔迹时，更改所选笔迹颜色
     */
    private void changeLassoColorIfNeed(int color) {
        // Recolouring applies only when the current pen is type 8 and the lasso selection holds
        // strokes; the change is then reported.
        if (BrushManager.getCurrentPen().getPenType() != 8) {
            return;
        }
        if (mDoodleView == null || !mDoodleView.hasStrokeInLasso()) {
            return;
        }
        mDoodleView.changeLassoColor(color);
        VCodeUtils.changeColorOperationVCodeEvent("2", mDoodleView.getLassoColorSet(), color, mContext); // 上报换色VCode事件
    }
}
