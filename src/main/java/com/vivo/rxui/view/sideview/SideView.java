package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torviria.core.utils.VFeatureUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.core.utils.VWeakReferenceHandler;
import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;
import com.vivo.libresponsive.R;
import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.ResponsiveListener;
import com.vivo.rxui.view.splitview.impl.SplitView;
import com.vivo.rxui.view.splitview.impl.StatusBarSideView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import navigation.NavigationControlDelegate;
import priority.LayoutPriority;
import priority.PriorityConfig;
import resource.ResourceUtils;
import split.ISplitView;
import sizebased.DeviceKeys;
import strategy.PriorityStrategy;
import sizebased.SplitWidthUtils;
import fontsymbol.FontSymbolManager;
import system.NavigationUtils;
import util.DensityUtils;
import util.DeviceUtils;
import util.LogUtils;
import util.PreferenceUtils;
import util.ViewUtils;

/**
 * 侧滑布局
 */
public class SideView extends FrameLayout implements ResponsiveListener, VWeakReferenceHandler.IHandlerMessage {
    /**
     * Uses the runtime class's simple name, so a subclass such as ContentSideView logs under its
     * own tag.
     */
    private final String TAG = this.getClass().getSimpleName();
    //侧边栏默认功能选项
    public static final int DEFAULT_SWITCH_VISIBLE_PREFER = -1;
    /**
     * Fling threshold in pixels per second: onTouchEvent compares mUpVelocity (from
     * computeCurrentVelocity(1000, ...)) with plus or minus this value, and touchManager uses it
     * to split fast and slow releases.
     */
    protected static final int MIN_VELOCITY = 50;
    /**
     * Code posted to mHandler by onConfigurationChanged; processMessage reacts to it by calling
     * configurationChangeInternal.
     */
    private static final int MSG_WHAT_REFREH_SIDEBTN_CONFIGCHANGE = 100;
    //侧边栏数据初始可操作类型
    public static final int OPERATE_TYPE_AUTO = 0;
    public static final int OPERATE_TYPE_CLICK = 1;
    public static final int OPERATE_TYPE_TOUCH = 2;
    /**
     * Template modes come from the sidePriorityTemplateMode attribute; setupPriorityConfig keeps
     * the DeviceKeys untouched for TEMPLATE_DEFAULT, patches key 8 for the two triad modes and
     * returns null for any other mode.
     */
    public static final int TEMPLATE_DEFAULT = 0;
    //标准三栏模版
    public static final int TEMPLATE_STANDARD_TRIAD = 1;
    //双栏定制三栏模版
    public static final int TEMPLATE_DOUBLE_TRIAD = 2;
    //双栏过渡模版
    public static final int TEMPLATE_DOUBLE_TRANSITION = 3;
    /**
     * Delay in milliseconds between RefreshHandler ticks while a drag is active; each tick applies
     * the movement gathered since the previous one.
     */
    private static final int WHAT_UPDATE_TIME = 16;
    /**
     * Message code for RefreshHandler ticks; startRefresh removes pending copies before posting,
     * so at most one tick is queued.
     */
    private static final int WHAT_UPDATE_WINDOW = 0;
    /**
     * Reflection handles cached for all instances by getWindowBounds: each is looked up on first
     * use and reused afterwards.
     */
    private static Method getWindowingModeMethod;
    private static Field windowConfigurationField;
    /**
     * Context实例
     */
    protected Context mContext;
    /**
     * Ratio read from phone_supplySideWidth_prop (default 1.0); it only reaches the strategy
     * through SideInitParam in initSide.
     */
    protected float phoneSupplySideWidthProp;
    /**
     * 补充侧边栏所在的SideView
     */
    protected ContentSideView mContentSideView;
    /**
     * 跟随移动进度改变透明度的View
     */
    View alphaView;
    /**
     * SideView的开关按钮
     */
    protected AlphaAnimImageView mSideControlButton;
    /**
     * Divider views beside the main and supply side; both get the width from getLineWidth and both
     * are hidden whenever the show type is 2.
     */
    protected View mMainSideLine;
    protected View mSupplySideLine;
    /**
     * Hosts the content fragment, plus the SplitView or the ContentSideView when those are
     * enabled; depending on the show type either its marginStart or its translationX follows the
     * side.
     */
    protected FrameLayout mContentContainer;
    /**
     * Attribute widths (default 320 dp) used only when no strategy or init param is available;
     * otherwise getLandscapeSideWidth and getPortraitSideWidth ask the strategy.
     */
    protected int landscapeSideWidth;
    protected Drawable lineColor;
    protected int lineWidth;
    /**
     * Visibility constant from lineVisibility; GONE also skips the line width setup in init and
     * updateSideWidth.
     */
    protected int lineVisible;
    protected NavigationControlDelegate mNavigationControlDelegate;
    /**
     * Wraps mMainSideLine and mMaskView; when statusBarLine is true, mask and line changes go
     * through it instead of through the views directly.
     */
    protected StatusBarSideView mStatusBarSideView;
    protected boolean statusBarLine;
    protected SplitView mSplitView;
    protected OnSideViewListener mOnSideViewListener;
    protected FragmentManager mFragmentManager;
    protected Fragment mSideFragment;
    protected Fragment mContentFragment;
    /**
     * Cached layout style, refreshed by getSideShowType: 0 slides the side over unchanged content,
     * 1 compresses content by raising its marginStart, 2 makes the side fill the view, and any
     * other value translates the content along with the side.
     */
    protected int mShowType;
    protected Drawable mSwitchDrawable;
    protected Drawable mMaskColor;
    /**
     * Values with the unfold prefix replace their plain counterpart when the device type is
     * foldable_unfold; each defaults to the plain value read just before it.
     */
    protected int unfoldLineWidth;
    protected int unfoldSlideModel;
    protected int unfoldSupplySideWidth;
    protected int supplySideWidth;
    /**
     * Edge-drag model for isCanSideDrag: 0 accepts the edge strip at any height, any other value
     * only in the top quarter of the side container.
     */
    protected int slideModel;
    /**
     * Preferred toggle-button visibility; DEFAULT_SWITCH_VISIBLE_PREFER (-1) makes handleMsg leave
     * the button as it is, and setupNavigationView hides the button only for GONE.
     */
    protected int switchVisible;
    /**
     * 主边栏容器
     */
    protected LinearLayout mMainSideContainer;
    /**
     * Fragment host inside mMainSideContainer; its layout width is the side width written by
     * updateSideWidth, getMainSideWidth and onLayout.
     */
    protected FrameLayout mMainSide;
    /**
     * 当前状态
     */
    protected int mCurrentState;
    /**
     * Per-configuration show types that getSideShowType copies into mShowType; defaults are 2 for
     * phone, 0 for portrait and 1 for landscape.
     */
    protected int mPhoneContentState;
    protected int mUnfoldLandscapeContentState;
    protected int mLandscapeContentState;
    protected int mUnfoldPortraitContentState;
    protected int mPortraitContentState;
    /**
     * 当前的响应式状态
     */
    protected int mResponsiveState;
    /**
     * Last state recorded while in compress mode; setCurState persists it under
     * key_rxui_sideview_open_state when recording is on, and initSide reads it back in size-based
     * mode.
     */
    protected int mSaveCompressState;
    /**
     * Cached mask style refreshed with mShowType: 1 shows this view's mask and fades it with the
     * side; a nested ContentSideView with 2 has its mask driven by this view; during a drag any
     * value other than 1 or 2 hides the mask.
     */
    protected int mMaskViewType = 0;
    protected int portraitSideWidth;
    /**
     * Per-configuration mask types copied into mMaskViewType by getSideShowType; init defaults
     * each one from the matching content state.
     */
    protected int portraitMaskViewType = 0;
    protected int unfoldPortraitMaskViewType = 0;
    protected int landscapeMaskViewType = 0;
    protected int unfoldLandscapeMaskViewType = 0;
    protected int phoneMaskViewType = 0;
    /**
     * 遮罩view
     */
    protected View mMaskView;
    /**
     * Runs every show and hide animation; releaseAnimator releases it before a new one starts and
     * on detach.
     */
    protected AnimateAdapter mAnimateAdapter = new AnimateAdapter();
    /**
     * Decides the initial state and default side width; init installs a size-based or default
     * strategy and updateInitSideStrategy can replace it.
     */
    protected InitSideStrategy initSideStrategy = null;
    /**
     * Rebuilt on each initSide; updateSideWidth and the width getters pass it to the strategy, so
     * they fall back to attribute widths until the first initSide.
     */
    protected SideInitParam initSideParam;
    /**
     * Per-device widths set by dragging the resize handle; created lazily in initSide and set to
     * null by onDisplayChanged when the device key changes, so it is rebuilt for the new device.
     */
    protected SideDynamicState mSideDynamicState = null;
    /**
     * -1 until init reads the template attribute, which happens only in size-based mode.
     */
    protected int mCurrentTemplateMode = -1;
    /**
     * 方向标志
     */
    protected int ORIENTATION = -1;
    /**
     * Cleared while initSide applies its initial state so setCurState does not persist an
     * automatic state as a user choice.
     */
    protected boolean mIsUserManualOperate = true;
    protected boolean mNeedRecordOpenState = false;//判断是否需要记录侧边栏展开状态
    protected boolean mNeedRecordAdjustSideWidth = false;//是否需要记录侧边栏拖拽宽度
    /**
     * Latest device info; set in init and replaced by initSide, onDisplayChanged and
     * configurationChangeInternal.
     */
    protected DeviceInfo2 currentDeviceInfo = null;
    //主侧边栏的尺寸配置类
    protected SideSizeDimensionConfig mMainSideSizeDimensionConfig;
    /**
     * Gate for show and hide: the public show/hide overloads pass it down, and showSideStart and
     * hideSideStart do nothing when it is false.
     */
    protected boolean mEnableSlide = true;
    //侧边栏全部隐藏状态下是否允许侧边栏直接拖入
    protected boolean mEnableSlideOut = true;
    protected boolean mEnableSlipping = true;//是否要支持滑动
    protected boolean mIsRtl = false;//是否是rtl
    protected boolean mEnableBack = true;//是否支持back返回
    /**
     * Default mask clicks do nothing when false; a listener set with setMaskViewOnClickListener
     * still receives clicks.
     */
    protected boolean mMaskViewClikable = true;
    /**
     * Requires both the isSizeBaseEnabled attribute and the feature check done in init.
     */
    protected boolean mIsSizeBaseEnabled;
    //主侧边栏是否可拖动调整宽度
    protected boolean mIsMainSideResizeable;
    /**
     * Defaults to the size-based flag; only reaches the strategy through SideInitParam.
     */
    protected boolean mIsAutoSwitchNavigation;
    /**
     * While true, onLayout does not re-snap a shown side's translation; onDisplayChanged clears it
     * here and on the nested view.
     */
    protected boolean mDisableLayout;
    /**
     * Priority layout result from the strategy; set in size-based initSide and when a nested
     * compress-mode side opens, cleared when that side hides.
     */
    protected PriorityConfig mRecentLayoutDelegate;
    /**
     * Present only when the side is resizable; its drags arrive at mMainSideDragCallback, and
     * setMainSideContainerTranslateX keeps it on the side's edge.
     */
    protected SideDraggableView mMainSideResizeHandleView;
    /**
     * Outer SideView consulted for the extra start offset, mask clicks, toggle-button sharing and
     * status-bar positioning; null means this view works alone.
     */
    protected SideView mSideView;
    /**
     * Minimum horizontal movement before a touch may become a side drag.
     */
    protected int mTouchSlop;
    /**
     * Gesture-exclusion area for the edge drag zone, filled once in onLayout and re-applied on
     * each draw on Android Q and later.
     */
    List<Rect> mRectList = new ArrayList<>();
    /**
     * From the contentSplitView attribute; when true init creates a SplitView inside the content
     * container.
     */
    protected boolean mContentSplitView = false;
    /**
     * When true, onDisplayChanged and onMove also update the SplitView.
     */
    protected boolean isModalSplitFollow = false;
    /**
     * From is_supply_suspended; when true init creates a nested ContentSideView in the content
     * container and fragments are split between the two views.
     */
    protected boolean mIsContentSideView = false;
    /**
     * -1 means setSideBtnImmersive computes the top margin itself; any other value is used as is.
     */
    private int mSideControlButtonTopMargin = -1;
    /**
     * Bound to the main looper so drag ticks run on the UI thread.
     */
    private RefreshHandler mRefreshHandler = new RefreshHandler(Looper.getMainLooper());
    /**
     * Drag distance since the drag started; onDraggedUpdate adds it to the start translations
     * captured at ACTION_DOWN.
     */
    private float mDraggedX = 0;
    /**
     * Movement of the latest ACTION_MOVE after the initial drag offset has been spread out.
     */
    private float mUpdateOffset = 0;
    /**
     * Movement gathered between RefreshHandler ticks; each tick applies it and resets it to 0.
     */
    private float mAccumulationX = 0;
    private AccessibilityManager mAccessibilityManager;
    private boolean mIsCoordinateToolbar;
    /**
     * Created only in coordinate-toolbar mode, so every use checks both the flag and null.
     */
    private VToolbarDelegate mVToolbarDelegate;
    /**
     * Alternation flag for nested toggleSide: true after toggleSide opened the main side, so the
     * next toggle closes the nested side instead.
     */
    private boolean mLastMainShow;
    /**
     * Show type before the latest display or configuration change.
     */
    private int mLastShowType;
    /**
     * Upper bound passed to computeCurrentVelocity and the scale used by springForceByFactor.
     */
    private int mMaximumVelocity;
    /**
     * Obtained on the first touch and recycled on detach.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Last clamped, always non-negative side translation from onDraggedUpdate; on a slow release
     * it is compared with half the side width.
     */
    private float mainSideDestTranslationX;
    private float contentDestTranslationX;
    /**
     * Translations captured at ACTION_DOWN; each drag tick places the side at these plus
     * mDraggedX.
     */
    private float startContentTranslationX;
    private float startMainSideTranslationX;
    /**
     * Distance covered while crossing the touch slop; onTouchEvent spreads it over the next moves
     * instead of jumping.
     */
    private float touchDownOffsetX;
    private float touchDownX;
    private float touchDownY;
    /**
     * Horizontal distance from the down point, checked against the touch slop.
     */
    private float touchMoveX;
    /**
     * When set, maskClick hands every mask click to it and skips the default hide logic.
     */
    protected View.OnClickListener maskViewOnClickListener;
    /**
     * 标记折叠屏展开时平面态父边距是否平移
     * false 表示不平移
     */
    private boolean mFoldableTranslation = false;
    /**
     * Docking sides returned by getCurrentDockedSide; DOCKED_INVALID when the window bounds cannot
     * be read or the window is centred.
     */
    int DOCKED_INVALID = -1;
    int DOCKED_LEFT = 1;
    int DOCKED_TOP = 2;
    int DOCKED_RIGHT = 3;
    int DOCKED_BOTTOM = 4;
    /**
     * Set by the resize drag so the next size-based onLayout only re-snaps the translation to the
     * new width.
     */
    protected boolean mIsDragChangedWidth = false;
    /**
     * Delivers delayed messages to processMessage.
     */
    private VWeakReferenceHandler mHandler = VWeakReferenceHandler.get(true, true, this);
    /**
     * Registered only in coordinate-toolbar mode and unregistered on detach; each override only
     * calls super.
     */
    FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
        }
    };
    /**
     * Given to StatusBarSideView so clicks on its mask reach the same maskClick logic as clicks on
     * mMaskView.
     */
    public View.OnClickListener maskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.info(TAG, "StatusBar MaskView click:" + mMaskViewClikable + "," + isEdit
                    + ", maskViewOnClickListener : " + maskViewOnClickListener);
            SideView.this.maskClick(v);
        }
    };
    /**
     * 是否支持压缩，true支持压缩，false不支持
     */
    boolean openCompress = true;
    /**
     * Cleared by setEnableSlide(enable, false) so the state changes that follow are not recorded
     * as the compress state.
     */
    boolean needSaveCompressStatus = true;
    /**
     * 处于编辑模式时设为true
     */
    protected boolean isEdit = false;
    /**
     * Set on ACTION_DOWN; onDraggedUpdate clears them after the first direction-matching start
     * callback, so each start callback fires at most once per gesture.
     */
    private boolean isPrepareMainSliding = false;
    private boolean isPrepareSupplySliding = false;
    private boolean mIsBeingDragged = false; // 用于标识当前是否是在拖动中
    /**
     * Counts moves after the drag started, limiting how many of them receive a share of
     * touchDownOffsetX.
     */
    private int followNum = 0;
    /**
     * 触摸移动时的上一次X坐标
     */
    private float mTouchX;
    /**
     * Release velocity used by the animation's spring and for the show or hide decision in
     * onTouchEvent; 0 after a slow release.
     */
    private int mUpVelocity;
    private float mStiffness = 300f; // 弹簧刚度
    private float mDampingRadio = 0.95f; // 弹簧阻尼系数
    /**
     * 切换按钮的位移距离
     */
    protected float toggleTranDistance;
    /**
     * Handles fragment transactions and the back stack for this view.
     */
    protected SideViewHelper sideViewHelper = new SideViewHelper();

    /**
     * 拖动调整主侧边栏宽度的回调
     */
    protected final SideDraggableView.DragCallback mMainSideDragCallback = new SideDraggableView.DragCallback() {
        @Override
        protected void onDragEnd() {
            super.onDragEnd();
            // Widths are persisted once when the drag ends, not on each update.
            if (mNeedRecordAdjustSideWidth) {
                mSideDynamicState.save(mContext, currentDeviceInfo);
            }
        }

        @Override
        void onDragUpdate(Object startValue, float dx, float dy) {
            // Clamps the new width to the device's drag range. Example: start 300, dx 40, range
            // 240..400 gives 340; dx -100 gives 200, raised to 240.
            int minDragWidth = mMainSideSizeDimensionConfig.getMinDragWidthByWidth(currentDeviceInfo);
            int sideWidth = Math.min(mMainSideSizeDimensionConfig.getMaxDragWidthByWidth(currentDeviceInfo),
                    Math.max(minDragWidth, (int) (((Float) startValue).floatValue() + dx)));
            // Repeated updates past a limit clamp to the same width, so they are skipped here
            // without relayout.
            if (mSideDynamicState.getSideWidth(currentDeviceInfo) == sideWidth) {
                return;
            }
            mSideDynamicState.setSideWidth(currentDeviceInfo, sideWidth);
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "#Test drag onStateChanged: " + sideWidth);
            }
            // Re-applies mMainSide's width through updateSideWidth, whose init param carries
            // mSideDynamicState.
            updateSideWidth(ORIENTATION, getShowType());
            // Tells the next onLayout to re-snap the side translation to the new width instead of
            // running its usual adjustments.
            mIsDragChangedWidth = true;
            // A visible mask must start at the side's new edge.
            if (mMaskViewType == 1) {
                statusViewMove(sideWidth);
            }
            // Compress mode pushes the content by the new side width and recomputes the nested
            // layout for the remaining width; show type 3 translates the content instead.
            if (mShowType == 1) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
                layoutParams.setMarginStart(mMainSide.getLayoutParams().width);
                mContentContainer.setLayoutParams(layoutParams);
                tryPreCalcContentWidth(currentDeviceInfo.getWindowWidth() - layoutParams.getMarginStart());
            } else if (mShowType == 3) {
                mContentContainer.setTranslationX(mMainSide.getLayoutParams().width);
            }
        }

        @Override
        Float getStartValue() {
            // The measured width at drag start, boxed as Float; onDragUpdate adds dx to it.
            return (float) mMainSide.getMeasuredWidth();
        }
    };

    public SideView(Context context) {
        this(context, null);
    }

    public SideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every constructor ends here; init needs the context to be a FragmentActivity because it
     * takes its support FragmentManager.
     */
    public SideView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 添加内容区域fragment
     *
     * @param fragment
     */
    public void addContentFragment(Fragment fragment) {
        addContentFragment(fragment, true);
    }

    /**
     * 添加内容区域fragment
     *
     * @param fragment
     */
    public void addContentFragment(Fragment fragment, boolean addToWindow) {
        LogUtils.debug(TAG, "addContentFragment");
        if (mIsContentSideView) {
            LogUtils.debug(TAG, "has ContentSideView,need addContentSideContentFragment");
            if (mContentSideView != null) {
                mContentSideView.addContentFragment(fragment, addToWindow);
            }
        } else {
            mContentFragment = fragment;
            sideViewHelper.addContentFragment(mFragmentManager, mContentFragment, addToWindow);
            initSide(null);
        }
    }

    /**
     * 添加侧边栏fragment
     *
     * @param fragment
     */
    public void addSideFragment(Fragment fragment) {
        addSideFragment(fragment, null);
    }

    /**
     * 添加侧边栏fragment或添加补充栏fragment
     *
     * @param fragment
     * @param supplyFragment
     * @param addToWindow    是否立即初始化侧边栏
     */
    public void addSideFragment(Fragment fragment, Fragment supplyFragment, boolean addToWindow) {
        updateSideFragment(fragment, supplyFragment, addToWindow);
        if (addToWindow) {
            initSide(null);
        }
    }

    /**
     * 添加侧边栏fragment或添加补充栏fragment
     *
     * @param fragment
     * @param supplyFragment
     */
    public void addSideFragment(Fragment fragment, Fragment supplyFragment) {
        addSideFragment(fragment, supplyFragment, true);
    }

    /**
     * 获取当前状态
     *
     * @return
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * 获得补充侧边栏的状态
     *
     * @param isSupplySuspended
     * @return
     */
    public int getCurrentState(boolean isSupplySuspended) {
        LogUtils.debug(TAG, "getCurrentState isSupplySuspended=" + isSupplySuspended + ",mContentSideView=" + mContentSideView);
        if (isSupplySuspended && mContentSideView != null) {
            return mContentSideView.mCurrentState;
        }
        return mCurrentState;
    }

    /**
     * 隐藏遮罩
     */
    public void hideMaskView() {
        if (statusBarLine) {
            mStatusBarSideView.setMaskVisibility(GONE);
            mStatusBarSideView.setMaskAlpha(0f);
        } else {
            mMaskView.setAlpha(0f);
            mMaskView.setVisibility(GONE);
        }
    }

    /**
     * 隐藏遮罩
     *
     * @param isSupplySuspended 补充侧边栏是否悬浮
     */
    public void hideMaskView(boolean isSupplySuspended) {
        // With isSupplySuspended the nested view's mask is hidden instead of this one.
        if (isSupplySuspended && mContentSideView != null) {
            mContentSideView.hideMaskView();
        } else {
            hideMaskView();
        }
    }

    /**
     * 收起侧边栏
     *
     * @param animate true 带动画 false 无动画
     */
    public void hideSide(boolean animate) {
        hideSide(animate, mEnableSlide, false);
    }

    /**
     * 折叠补充侧边栏
     *
     * @param animate true 带动画 false 无动画
     */
    public void hideSupplySide(boolean animate) {
        hideSupplySide(animate, mEnableSlide, false);
    }

    /**
     * 侧边栏是否收起
     *
     * @return true 已收起，false 未收起
     */
    public boolean isSideHide() {
        return mCurrentState == 6 || mCurrentState == 7;
    }

    /**
     * With isSupplySuspended and a nested view, asks the nested view.
     */
    public boolean isSideHide(boolean isSupplySuspended) {
        LogUtils.debug(TAG, "isSideHide isSupplySuspended=" + isSupplySuspended + ",mContentSideView=" + mContentSideView);
        if (isSupplySuspended && mContentSideView != null) {
            return mContentSideView.isSideHide();
        }
        return isSideHide();
    }

    /**
     * 侧边栏是否展开
     *
     * @return true 展开，false 未展开
     */
    public boolean isSideShow() {
        // 2 means shown and 3 means the show animation is running; both count as shown.
        return mCurrentState == 2 || mCurrentState == 3;
    }

    /**
     * With isSupplySuspended and a nested view, asks the nested view.
     */
    public boolean isSideShow(boolean isSupplySuspended) {
        if (isSupplySuspended && mContentSideView != null) {
            return mContentSideView.isSideShow();
        }
        return isSideShow();
    }

    /**
     * 补充侧边栏是否收起
     *
     * @return true 已收起，false 未收起
     */
    public boolean isSupplySideHide() {
        // 8 and 9 are the hidden and hiding states of the supply side.
        if (mCurrentState == 8 || mCurrentState == 9) {
            LogUtils.debug(TAG, "isSupplySideHide true!");
            return true;
        }
        LogUtils.debug(TAG, "isSupplySideHide false!");
        return false;
    }

    /**
     * 获取补充侧边栏收起状态
     *
     * @param isSupplySuspended 补充侧边栏是否悬浮
     * @return
     */
    public boolean isSupplySideHide(boolean isSupplySuspended) {
        return isSupplySuspended ? isSideHide() : isSupplySideHide();
    }

    /**
     * 补充侧边栏是否展开
     *
     * @return true 展开，false 未展开
     */
    public boolean isSupplySideShow() {
        // 4 and 5 are the shown and showing states of the supply side.
        return mCurrentState == 4 || mCurrentState == 5;
    }

    /**
     * When suspended, this view's main-side states answer.
     */
    public boolean isSupplySideShow(boolean isSupplySuspended) {
        return isSupplySuspended ? isSideShow() : isSupplySideShow();
    }

    /**
     * 设置是否能滑动
     *
     * @param enableSlide true 可以，false 不可以
     */
    public void setEnableSlide(boolean enableSlide) {
        setEnableSlide(enableSlide, true);
        if (mContentSideView != null) {
            mContentSideView.setEnableSlide(enableSlide, true);
        }
    }

    /**
     * 设置是否能滑动
     *
     * @param enableSlide
     * @param needSaveCompressStatus
     */
    public void setEnableSlide(boolean enableSlide, boolean needSaveCompressStatus) {
        if (mEnableSlide != enableSlide) {
            mEnableSlide = enableSlide;
            this.needSaveCompressStatus = needSaveCompressStatus;
            LogUtils.debug(TAG,
                    "setEnableSlide:" + enableSlide + ",needSaveCompressStatus:" + needSaveCompressStatus);
            if (!mEnableSlide) {
                hideSide(false, true);
            } else {
                if (!isSideHide()) {
                    initSide(null);
                }
            }
        }
        // The nested view is updated even when this view's flag did not change.
        if (mContentSideView != null) {
            mContentSideView.setEnableSlide(enableSlide, needSaveCompressStatus);
        }
    }

    /**
     * 显示遮罩
     */
    public void showMaskView() {
        // Mask alpha and visibility go to StatusBarSideView or to mMaskView depending on
        // statusBarLine.
        if (statusBarLine) {
            mStatusBarSideView.setMaskVisibility(VISIBLE);
            mStatusBarSideView.setMaskAlpha(1f);
        } else {
            mMaskView.setAlpha(1.0f);
            mMaskView.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示遮罩
     */
    public void showMaskView(boolean isSupplySuspended) {
        // With isSupplySuspended the nested view shows its mask instead.
        if (isSupplySuspended && mContentSideView != null) {
            mContentSideView.showMaskView();
        } else {
            showMaskView();
        }
    }

    /**
     * 展开主侧边栏
     *
     * @param animate true 带动画 false 不带动画
     */
    public void showSide(boolean animate) {
        // Uses the current mEnableSlide and the non-spring animation.
        LogUtils.debug(TAG, "showSide animate=" + animate + ",mEnableSlide=" + mEnableSlide);
        showSide(animate, mEnableSlide, false);
    }

    /**
     * 展开补充侧边栏
     *
     * @param animate
     */
    public void showSupplySide(boolean animate) {
        showSupplySide(animate, mEnableSlide, false);
    }

    /**
     * Uses the init param from the latest initSide, which is null before the first one.
     */
    protected void updateSideWidth(int orientation, int showType) {
        updateSideWidth(orientation, showType, getInitSideParam());
    }

    /**
     * 侧边栏变化时宽度同时变化方法
     *
     * @param orientation 方向
     */
    protected void updateSideWidth(int orientation, int showType, SideInitParam initParam) {
        if (lineVisible != GONE) {
            int linWidth = getLineWidth();
            LogUtils.debug(TAG, "updateSideWidth statusBarLine=" + statusBarLine + ",linWidth=" + linWidth);
            if (statusBarLine) {
                mStatusBarSideView.setLineWidth(linWidth);
            } else {
                ViewGroup.LayoutParams lineLayoutParam = mMainSideLine.getLayoutParams();
                lineLayoutParam.width = linWidth;
                mMainSideLine.setLayoutParams(lineLayoutParam);
                mSupplySideLine.setLayoutParams(lineLayoutParam);
            }
        }
        final ViewGroup.LayoutParams layoutParams = mMainSide.getLayoutParams();
        if (null != initSideStrategy) {
            layoutParams.width = initSideStrategy.getSideWidthByDefault(this, currentDeviceInfo, initParam);
        } else {
            if (showType == 2) {
                layoutParams.width = MATCH_PARENT;
            } else {
                layoutParams.width = Configuration.ORIENTATION_LANDSCAPE == orientation ? getLandscapeSideWidth() : getPortraitSideWidth();
            }
        }
        if (showType == 2) {
            if (statusBarLine) {
                mStatusBarSideView.setLineVisibility(GONE);
            } else {
                mMainSideLine.setVisibility(GONE);
                mSupplySideLine.setVisibility(GONE);
            }
        } else {
            if (statusBarLine) {
                mStatusBarSideView.setLineVisibility(lineVisible);
            } else {
                mMainSideLine.setVisibility(lineVisible);
                mSupplySideLine.setVisibility(lineVisible);
            }
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "#Test update width is " + layoutParams.width);
        }
        mMainSide.setLayoutParams(layoutParams);
    }

    public void hideSide(boolean animate, boolean enableSlide) {
        hideSide(animate, enableSlide, false);
    }

    /**
     * 收起侧边栏
     *
     * @param animate         是否带动画
     * @param enableSlide     是否允许滑动
     * @param isSpringAnimate 是否是弹簧效果的动画
     */
    protected void hideSide(boolean animate, boolean enableSlide, boolean isSpringAnimate) {
        LogUtils.debug(TAG, "hideSide");
        SideMessage message = new SideMessage();
        message.animate = animate;
        message.enableSlide = enableSlide;
        message.springAnimate = isSpringAnimate;
        message.msgCode = 6;
        handleMsg(message);
    }

    public void hideSupplySide(boolean animate, boolean enableSlide) {
        hideSupplySide(animate, enableSlide, false);
    }

    protected void hideSupplySide(boolean animate, boolean enableSlide, boolean isSpringAnimate) {
        LogUtils.debug(TAG, "hideSupplySide");
        SideMessage message = new SideMessage();
        message.animate = animate;
        message.enableSlide = enableSlide;
        message.springAnimate = isSpringAnimate;
        message.msgCode = 8;
        handleMsg(message);
    }

    public void showSide(boolean animate, boolean enableSlide) {
        LogUtils.debug(TAG, "showSide animate=" + animate + ",enableSlide=" + enableSlide);
        showSide(animate, enableSlide, false);
    }

    protected void showSide(boolean animate, boolean enableSlide, boolean isSpringAnimate) {
        LogUtils.debug(TAG, "showSide");
        SideMessage message = new SideMessage();
        message.animate = animate;
        message.enableSlide = enableSlide;
        message.springAnimate = isSpringAnimate;
        message.msgCode = 2;
        handleMsg(message);
    }

    /**
     * 展开侧边栏的方法
     *
     * @param isSpringAnimate 是否是弹簧效果的动画
     * @param enableSlide     是否满足滑动展开的条件
     */
    protected void showSideStart(boolean animate, boolean enableSlide, final boolean isSpringAnimate) {
        // With enableSlide false nothing moves and the state stays as it was.
        if (!enableSlide) {
            return;
        }
        // A nested container in compress mode recomputes the priority layout for the whole window
        // and applies the resulting side width before measuring.
        if (mIsContentSideView) {
            if (getSideShowType() == 1) {
                mRecentLayoutDelegate = tryUpdatePriorityWidth(currentDeviceInfo.getWindowWidth());
                updateSideWidth(ORIENTATION, getShowType());
            }
        }
        // getMainSideWidth can exceed the laid-out container, so viewWidth is capped to the
        // container once it has a width.
        final int mainSideWidth = getMainSideWidth();
        int viewWidth = mainSideWidth;
        if (mMainSideContainer.getWidth() > 0 && mainSideWidth > mMainSideContainer.getWidth()) {
            viewWidth = mMainSideContainer.getWidth();
        }
        final int sideShowType = getSideShowType();
        // Toggle travel is computed once: the coordinate-toolbar dimension, or the default pad
        // margin difference.
        if (toggleTranDistance == 0f) {
            if (mIsCoordinateToolbar) {
                toggleTranDistance = VResUtils.getDimensionPixelSize(mContext,
                        R.dimen.torviria_rxui_sidecontrolbutton_translationX_pad_os6_0);
            } else {
                toggleTranDistance = getDefaultPadMarginDiff();
            }
        }
        // Non-zero only when an outer SideView shows its side in show type 0, so this side opens
        // beyond that one.
        final int extraParentTranx = getParentSideCurrentTrans();
        // Chooses the open width: the container width when it already matches the layout width;
        // otherwise a usable layout width, with a negative one (such as MATCH_PARENT) replaced by
        // viewWidth and zero or anything wider than the window replaced by the window width.
        // Example: -1 with viewWidth 360 gives 360.
        int finalWidth = mMainSide.getLayoutParams().width;
        if (finalWidth != mMainSideContainer.getWidth()) {
            if (finalWidth > currentDeviceInfo.getWindowWidth() || finalWidth <= 0) {
                if (finalWidth < 0) {
                    finalWidth = viewWidth;
                } else {
                    finalWidth = currentDeviceInfo.getWindowWidth();
                }
            }
        } else {
            finalWidth = mMainSideContainer.getWidth();
        }
        //要显示到的终点位置X
        final float mainSideEndX;
        //切换按钮要到达的终点位置
        final float toggleEndX;
        // The side enters from the right in RTL, so both targets are negated. Example: outer
        // offset 0 and width 360 give 360 in LTR and -360 in RTL; the toggle ends at -distance in
        // LTR and +distance in RTL.
        if (!mIsRtl) {
            mainSideEndX = extraParentTranx + finalWidth;
            toggleEndX = -toggleTranDistance;
        } else {
            mainSideEndX = -(extraParentTranx + finalWidth);
            toggleEndX = toggleTranDistance;
        }
        // 释放原有的属性动画
        releaseAnimator();
        // The same params object is edited in place by the animation and re-applied with
        // setLayoutParams on each step.
        final ViewGroup.MarginLayoutParams contentTransitionStart =
                (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
        final int expandMarginStart = contentTransitionStart.getMarginStart();
        final float mainSideTransX = mMainSideContainer.getTranslationX();
        boolean isAnimate = false;//当前的侧边栏的状态距离目标位置大于1才去触发动画，否则不做处理。
        if (Math.abs(mainSideEndX - mainSideTransX) > 1) {
            isAnimate = true;
        }
        LogUtils.info(TAG, "showSideStart start! animate is " + animate + ",viewWidth:" + viewWidth + ",MainSideContainerWidth:"
                + mMainSideContainer.getWidth() + ",extraParentTranx=" + getParentSideCurrentTrans() + ",mainSideTranxEnd="
                + mainSideEndX + ",mMainSideContainer.getLeft()=" + mMainSideContainer.getLeft() + ",isAnimate:"
                + isAnimate + ",translationX:" + mainSideTransX + ",showType=" + sideShowType + ",mMaskViewType="
                + mMaskViewType);

        // Animated path: start values are captured now so each update interpolates from them
        // instead of from changing view values.
        if (animate && isAnimate) {
            final float maskAlpha = mStatusBarSideView.getMaskAlpha();
            final float contentSideTRansX = mContentContainer.getTranslationX();
            final float toggleStart = getToggleBtnTransX();
            // Spring parameters come from the last release, set in touchManager.
            mAnimateAdapter.setSpringParams(mUpVelocity, mStiffness, mDampingRadio);
            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                mVToolbarDelegate.prepareShow();
            }
            // In compress mode the content margin animates towards the capped viewWidth.
            final int targetMarginStart = viewWidth;
            mAnimateAdapter.start(isSpringAnimate, mainSideTransX, mainSideEndX,
                    new AnimateListener() {
                        @Override
                        public void onAnimationStart() {
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                mVToolbarDelegate.onAnimationStart();
                                mVToolbarDelegate.onShowAnimationStart();
                            }
                            // Every show type except 1 starts with a zero content margin; compress
                            // mode instead grows the margin during the updates.
                            if (sideShowType == 0) {
                                contentTransitionStart.setMarginStart(0);
                                mContentContainer.setLayoutParams(contentTransitionStart);
                            } else if (sideShowType != 1) {
                                contentTransitionStart.setMarginStart(0);
                                mContentContainer.setLayoutParams(contentTransitionStart);
                            }

                            // Mask type 1 shows this mask; otherwise a nested view of mask type 2
                            // that is displaced, or in size-based mode, shows its mask starting at
                            // alpha 0 to fade in; else the mask is hidden.
                            if (mMaskViewType == 1) {
                                showMaskView();
                            } else if (mContentSideView != null && mContentSideView.mMaskViewType == 2
                                    && (Math.abs(mContentSideView.mMainSideContainer.getTranslationX()) > 0
                                    || mIsSizeBaseEnabled)) {
                                mContentSideView.showMaskView();
                                mContentSideView.mStatusBarSideView.setMaskAlpha(0f);
                            } else {
                                hideMaskView();
                            }
                            mContentContainer.setTranslationX(0f);
                            // State 3 marks the running show animation, so handleMsg rejects new
                            // requests until onAnimationEnd sets 2.
                            setCurState(3);
                            if (mOnSideViewListener != null) {
                                if (mContentSideView != null) {
                                    mOnSideViewListener.onSupplySideShowStart();
                                } else {
                                    mOnSideViewListener.onSideShowStart();
                                }
                            }
                        }

                        @Override
                        public void onAnimationUpdate(float progress) {
                            setMainSideContainerTranslateX(progress);
                            statusViewMove(progress);
                            // diffRatio is 0 at the start and 1 at the target. Example: from 0 to
                            // 360, progress 90 gives 0.25, so a compress margin going 0 to 360
                            // becomes 90.
                            float startToEndDiff = mainSideEndX - mainSideTransX;
                            float diffRatio = (progress - mainSideTransX) / startToEndDiff;
                            if (sideShowType != 0) {
                                if (sideShowType == 1) {
                                    // The margin change is also passed to tryPreCalcContentWidth
                                    // so a nested size-based side follows the shrinking content.
                                    if (openCompress) {
                                        float resultSize = expandMarginStart + (targetMarginStart - expandMarginStart) * diffRatio;
                                        contentTransitionStart.setMarginStart((int) resultSize);
                                        mContentContainer.setLayoutParams(contentTransitionStart);
                                        tryPreCalcContentWidth(currentDeviceInfo.getWindowWidth() - contentTransitionStart.getMarginStart());
                                    }
                                } else {
                                    // Other show types except 0 move the content from its start
                                    // translation towards the side's target.
                                    mContentContainer.setTranslationX(contentSideTRansX
                                            + (mainSideEndX - contentSideTRansX) * diffRatio);
                                }
                            }

                            if (mContentSideView != null && mContentSideView.mMaskViewType == 2
                                    && (Math.abs(mContentSideView.mMainSideContainer.getTranslationX()) > 0
                                    || mIsSizeBaseEnabled)) {
                                mContentSideView.getStatusBarSideView()
                                        .setMaskAlpha(diffRatio);
                            }
                            if (mMaskViewType == 1) {
                                // Fades from the current mask alpha to 1, so a partly dragged mask
                                // continues without a jump.
                                mStatusBarSideView.setMaskAlpha(maskAlpha + (1f - maskAlpha) * diffRatio);
                            }

                            // Reports the open fraction. Example: start 0, target 360, diffRatio
                            // 0.5 gives 0.5.
                            onMove(Math.abs((mainSideTransX + startToEndDiff * diffRatio) / mainSideEndX));
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                mVToolbarDelegate.onShowProgress(diffRatio);
                                toggleBtnMoveX(toggleStart + diffRatio * (toggleEndX - toggleStart));
                            } else {
                                toggleBtnMoveX(toggleStart + diffRatio * (toggleEndX - toggleStart));
                            }
                        }

                        @Override
                        public void onAnimationEnd() {
                            // Listeners get 2 after a spring animation and 1 after a plain one;
                            // the nested case reports supply events instead.
                            setCurState(2);
                            if (mOnSideViewListener != null) {
                                if (mContentSideView != null) {
                                    mOnSideViewListener.onSupplySideShown();
                                } else {
                                    if (isSpringAnimate) {
                                        mOnSideViewListener.onSideShown(2);
                                    } else {
                                        mOnSideViewListener.onSideShown(1);
                                    }
                                }
                            }
                            onMove(1.0f);
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                mVToolbarDelegate.onShowEnd();
                            }
                        }
                    });
        } else {
            // Non-animated path: the content is placed at once by show type; with compression off
            // its margin is left untouched.
            if (sideShowType == 0) {
                if (openCompress) {
                    contentTransitionStart.setMarginStart(0);
                }
                mContentContainer.setTranslationX(0f);
            } else if (sideShowType == 1) {
                int contentSideWidth = viewWidth;
                if (openCompress) {
                    contentTransitionStart.setMarginStart(contentSideWidth);
                    tryPreCalcContentWidth(currentDeviceInfo.getWindowWidth() - contentTransitionStart.getMarginStart());
                }
                mContentContainer.setTranslationX(0f);
            } else {
                if (openCompress) {
                    contentTransitionStart.setMarginStart(0);
                }
                mContentContainer.setTranslationX(mainSideEndX);
                // With a status-bar line, the nested side is parked just past its own width plus
                // both line widths.
                if (mContentSideView != null && statusBarLine) {
                    if (mIsRtl) {
                        getContentSideView()
                                .setMainSideContainerTranslateX(-mContentSideView.mMainSideContainer.getWidth()
                                        - lineWidth - mContentSideView.getLineWidth());
                    } else {
                        getContentSideView()
                                .setMainSideContainerTranslateX(mContentSideView.mMainSideContainer.getWidth()
                                        + lineWidth + mContentSideView.getLineWidth());
                    }
                }
            }
            if (openCompress) {
                mContentContainer.setLayoutParams(contentTransitionStart);
            }

            if (mMaskViewType == 1) {
                showMaskView();
            } else if (mSideView == null || mSideView.getSideShowType() != 3) {
                hideMaskView();
            }

            if (mContentSideView != null && mContentSideView.mMaskViewType == 2
                    && (mContentSideView.mMainSideContainer.getTranslationX() > 0 || mIsSizeBaseEnabled)) {
                mContentSideView.showMaskView();
            }
            //无动画时直接设定成结束状态
            setMainSideContainerTranslateX(mainSideEndX);
            statusViewMove(mainSideEndX);
            setCurState(2);
            if (mOnSideViewListener != null) {
                if (mContentSideView != null) {
                    mOnSideViewListener.onSupplySideShown();
                } else {
                    // 0 when no animation was asked for; 2 when animation was asked for but the
                    // side was already within 1 px of the target.
                    if (!animate) {
                        mOnSideViewListener.onSideShown(0);
                    } else {
                        mOnSideViewListener.onSideShown(2);
                    }
                }
            }
            onMove(1.0f);
            toggleBtnMoveX(toggleEndX);
            LogUtils.debug(TAG, "showSideStart end!");
        }
    }

    /**
     * 收起侧边栏的方法
     *
     * @param isSpringAnimate 是否是弹簧效果的动画
     * @param enableSlide     是否满足滑动收起的条件
     */
    protected void hideSideStart(boolean animate, boolean enableSlide, final boolean isSpringAnimate) {
        LogUtils.debug(TAG, "hideSideStart enableSlide=" + enableSlide);
        // With enableSlide false nothing moves.
        if (!enableSlide) {
            return;
        }
        // A nested compress-mode container drops the priority result it took on opening.
        if (mIsContentSideView) {
            if (getSideShowType() == 1) {
                mRecentLayoutDelegate = null;
            }
        }
        final int mainSideWidth = getMainSideWidth();
        final int sideShowType = getSideShowType();
        // 释放原有的属性动画
        releaseAnimator();
        // 获得隐藏时侧边栏的初始位移和最终位移
        final float mainSideStartTransX = mMainSideContainer.getTranslationX();
        // Hidden means zero translation in both directions, so RTL needs no special end value.
        final float mainSideEndTransX = 0f;
        boolean isAnimate = false;
        if (Math.abs(mainSideEndTransX - mainSideStartTransX) > 1) {
            isAnimate = true;
        }
        LogUtils.info(TAG, "hideSideStart start! animate is " + animate + " isAnimate:" + isAnimate + ",translationX:"
                + mainSideStartTransX);

        // The status-bar line is parked one line width beyond the closed edge: -lineWidth in LTR
        // and +lineWidth in RTL.
        float statusDiffTran = 0;
        if (statusBarLine) {
            if (mIsRtl) {
                statusDiffTran = lineWidth;
            } else {
                statusDiffTran = -lineWidth;
            }
        }
        if (animate && isAnimate) {
            // Captured before the animation; every step rewrites this same params object.
            final ViewGroup.MarginLayoutParams contentTransitionStart =
                    (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
            final int expandMarginStart = contentTransitionStart.getMarginStart();
            final float maskAlpha = mStatusBarSideView.getMaskAlpha();
            final float contentSideTRansX = mContentContainer.getTranslationX();
            final float toggleStart = getToggleBtnTransX();
            mAnimateAdapter.setSpringParams(mUpVelocity, mStiffness, mDampingRadio);
            mAnimateAdapter.start(isSpringAnimate, mainSideStartTransX, mainSideEndTransX,
                    new AnimateListener() {
                        @Override
                        public void onAnimationStart() {
                            // Show type 0 keeps the mask during the hide so it can fade; other
                            // types hide it, and types other than 0 and 1 also reset the content
                            // margin.
                            if (sideShowType == 0) {
                                showMaskView();
                            } else if (sideShowType == 1) {
                                hideMaskView();
                            } else {
                                hideMaskView();
                                ViewGroup.MarginLayoutParams layoutParams =
                                        (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
                                layoutParams.setMarginStart(0);
                                mContentContainer.setLayoutParams(layoutParams);
                            }
                            if (mContentSideView != null && mContentSideView.mMaskViewType == 2
                                    && mContentSideView.mMainSideContainer.getTranslationX() > 0) {
                                mContentSideView.hideMaskView();
                            }
                            // Mask type 1 overrides the choice above: the mask stays visible and
                            // fades during the updates.
                            if (mMaskViewType == 1) {
                                showMaskView();
                            } else {
                                hideMaskView();
                            }
                            // State 7 marks the running hide animation; onAnimationEnd sets 6.
                            setCurState(7);
                            if (mOnSideViewListener != null) {
                                if (mContentSideView != null) {
                                    mOnSideViewListener.onSupplySideHideStart();
                                } else {
                                    mOnSideViewListener.onSideHideStart();
                                }
                            }
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                mVToolbarDelegate.onAnimationStart();
                                mVToolbarDelegate.onHideAnimationStart();
                            }
                        }

                        @Override
                        public void onAnimationUpdate(float progress) {
                            setMainSideContainerTranslateX(progress);
                            // The status line trails the side by one line width, on the side
                            // matching the direction.
                            statusViewMove(mIsRtl ? lineWidth + progress : progress - lineWidth);
                            // The start is never 0 here because the animated path needs a gap over
                            // 1 px. Example: start 360, progress 270 gives diffRatio 0.25 and
                            // moveRatio 0.75, so a 360 compress margin becomes 270.
                            float diffRatio = (mainSideStartTransX - progress) / mainSideStartTransX;
                            float moveRatio = 1f - diffRatio;
                            if (sideShowType == 0) {
                                mStatusBarSideView.setMaskAlpha(maskAlpha * moveRatio);
                            } else if (sideShowType == 1) {
                                if (openCompress) {
                                    float targetSize = moveRatio * expandMarginStart;
                                    contentTransitionStart.setMarginStart((int) targetSize);
                                    mContentContainer.setLayoutParams(contentTransitionStart);
                                    tryPreCalcContentWidth(currentDeviceInfo.getWindowWidth() - contentTransitionStart.getMarginStart());
                                }
                            } else {
                                mContentContainer.setTranslationX(contentSideTRansX * moveRatio);
                            }

                            if (mMaskViewType == 1) {
                                mStatusBarSideView.setMaskAlpha(maskAlpha * moveRatio);
                            }
                            if (mContentSideView != null
                                    && mContentSideView.mMaskViewType == 2
                                    && (mContentSideView.mMainSideContainer.getTranslationX() > 0
                                    || mIsSizeBaseEnabled)) {
                                mContentSideView.getStatusBarSideView().setMaskAlpha(maskAlpha * moveRatio);
                            }

                            // Open fraction relative to the full side width, reaching 0 at the
                            // end.
                            onMove(Math.abs((mainSideStartTransX - diffRatio * mainSideStartTransX) / mainSideWidth));
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                // The toolbar delegate moves the toggle itself in coordinate mode.
                                mVToolbarDelegate.onHideProgress(toggleStart, diffRatio);
                            } else {
                                toggleBtnMoveX(toggleStart * moveRatio);
                            }
                        }

                        @Override
                        public void onAnimationEnd() {
                            // The mask always ends hidden, and in size-based mode a mask type 2
                            // also hides the nested view's mask.
                            hideMaskView();
                            if (mIsSizeBaseEnabled && mContentSideView != null && mMaskViewType == 2) {
                                mContentSideView.hideMaskView();
                            }
                            setCurState(6);
                            if (mOnSideViewListener != null) {
                                if (mContentSideView != null) {
                                    mOnSideViewListener.onSupplySideHidden();
                                } else {
                                    if (isSpringAnimate) {
                                        mOnSideViewListener.onSideHidden(2);
                                    } else {
                                        mOnSideViewListener.onSideHidden(1);
                                    }
                                }
                            }
                            onMove(0f);
                            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                                mVToolbarDelegate.onHideEnd();
                                mVToolbarDelegate.resetAfterHide();
                            }
                        }
                    });
        } else {
            // Non-animated path: the content margin resets at once whether or not compression is
            // on, and the nested layout is recomputed for the full width.
            final ViewGroup.MarginLayoutParams contentTransitionStart =
                    (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
            contentTransitionStart.setMarginStart(0);
            mContentContainer.setLayoutParams(contentTransitionStart);
            tryPreCalcContentWidth(currentDeviceInfo.getWindowWidth() - contentTransitionStart.getMarginStart());
            hideMaskView();
            if (mIsSizeBaseEnabled && mContentSideView != null && mMaskViewType == 2) {
                mContentSideView.hideMaskView();
            }

            mContentContainer.setTranslationX(mainSideEndTransX);
            setMainSideContainerTranslateX(mainSideEndTransX);
            statusViewMove(mainSideEndTransX + statusDiffTran);
            setCurState(6);
            if (mOnSideViewListener != null) {
                if (mContentSideView != null) {
                    mOnSideViewListener.onSupplySideHidden();
                } else {
                    if (!animate) {
                        mOnSideViewListener.onSideHidden(0);
                    } else {
                        mOnSideViewListener.onSideHidden(2);
                    }
                }
            }
            // The delegate is reset only when it is not already hidden.
            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                if (!mVToolbarDelegate.isHidden()) {
                    mVToolbarDelegate.onHideEnd();
                    mVToolbarDelegate.resetAfterHide();
                }
            }
            onMove(0f);
            if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
                mVToolbarDelegate.onHideProgress(getToggleBtnTransX(), 1f);
            } else {
                toggleBtnMoveX(0f);
            }
            LogUtils.debug(TAG, "hideSideStart end!");
        }
    }

    /**
     * 处理侧边栏展开/收起消息
     *
     * @param side 消息
     */
    protected void handleMsg(SideMessage side) {
        if (isInAnimMove()) {
            LogUtils.warn(TAG, "handleMsg is inAnim!");
            return;
        }
        if ((mContentFragment == null && mContentContainer.getChildCount() == 0)
                || mSideFragment == null) {
            LogUtils.warn(TAG, "is not initSide!");
            return;
        }
        mMainSideContainer.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.VISIBLE);
        // Negative values such as the default -1 leave the button's visibility alone.
        if (switchVisible >= 0) {
            mSideControlButton.setVisibility(switchVisible);
        }
        boolean enableSlide = side.enableSlide;
        boolean animate = side.animate;
        boolean isSpringAnimate = side.springAnimate;
        LogUtils.info(TAG, "handleMessage enableSlide:" + enableSlide + ",animate:" + animate + ",msgCode:" + side.msgCode
                + ",isSpringAnimate:" + isSpringAnimate);
        switch (side.msgCode) {
            case 2:
                showSideStart(animate, enableSlide, isSpringAnimate);
                break;
            case 6:
                hideSideStart(animate, enableSlide, isSpringAnimate);
                break;
            case 4:
                if (mContentSideView != null) {
                    showSideStart(animate, enableSlide, isSpringAnimate);
                }
                break;
            case 8:
                if (mContentSideView != null) {
                    hideSideStart(animate, enableSlide, isSpringAnimate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭主侧边栏压缩功能 即点击侧边栏展开主边栏置于主内容区之上 无压缩
     */
    public void closeCompress() {
        openCompress = false;
        MarginLayoutParams transitionStart =
                (MarginLayoutParams) mContentContainer.getLayoutParams();
        transitionStart.setMarginStart(0);
        mContentContainer.setLayoutParams(transitionStart);
    }

    /**
     * The content keeps room only for the divider, and only when the divider is visible.
     */
    public void closeCompressWithLine() {
        openCompress = false;
        MarginLayoutParams transitionStart =
                (MarginLayoutParams) mContentContainer.getLayoutParams();

        int lineWidth = (mMainSideLine.getVisibility() == VISIBLE) ? getLineWidth() : 0;
        transitionStart.setMarginStart(lineWidth);
        mContentContainer.setLayoutParams(transitionStart);
    }

    /**
     * Back first goes to doSideKeyEvent; only when that does nothing does SplitView get the key.
     */
    public boolean doKeyEvent(int keyCode, KeyEvent event) {
        LogUtils.debug(TAG, "doKeyEvent");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (doSideKeyEvent(keyCode, event)) {
                return true;
            }
            if (mSplitView != null) {
                return mSplitView.doKeyEvent(keyCode, event);
            }
        }
        return false;
    }

    /**
     * 处理返回键：收起侧边栏或回退fragment
     *
     * @param keyCode KeyEvent.KEYCODE_BACK
     * @param event   KeyEvent event
     * @return 是否已处理
     */
    public boolean doSideKeyEvent(int keyCode, KeyEvent event) {
        VLogUtils.d(TAG, "doSideKeyEvent");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getSideShowType() == 1) {
                if (sideViewHelper.hasBackStack(mFragmentManager)) {
                    sideViewHelper.popBackStack(mFragmentManager);
                    return true;
                }
            } else {
                if (isSupplySideShow()) {
                    hideSupplySide(true);
                    return true;
                } else if (isSideShow() || isSupplySideHide()) {
                    hideSide(true);
                    return true;
                }
            }
            if (sideViewHelper.hasBackStack(mFragmentManager)) {
                sideViewHelper.popBackStack(mFragmentManager);
                return true;
            }
        }
        LogUtils.debug(TAG, "doSideKeyEvent false");
        return false;
    }

    /**
     * 设置是否可以使用Back返回操作。
     *
     * @param enable true 可以，false 不可以
     */
    public void enableBack(boolean enable) {
        mEnableBack = enable;
        if (mSplitView != null) {
            mSplitView.setSupportBackContent(enable);
        }
        if (mContentSideView != null) {
            mContentSideView.enableBack(enable);
        }
    }

    /**
     * 进入编辑模式，禁止滑动操作，竖屏时展开侧边栏。
     */
    public void enterEdit() {
        isEdit = true;
        setEnableSlipping(false);
        if ((mContentFragment == null && mContentContainer.getChildCount() == 0)
                || mSideFragment == null) {
            LogUtils.warn(TAG, "is not initSide!");
            return;
        }
        if (Configuration.ORIENTATION_PORTRAIT == ORIENTATION && !isSideShow()) {
            showSide(false);
        }
    }

    /**
     * 退出编辑模式，恢复滑动操作。
     */
    public void exitEdit() {
        isEdit = false;
        setEnableSlipping(true);
    }

    /**
     * 获取当前SideView可用的宽度
     *
     * @return 返回可用的宽度
     */
    protected int getAvailableWidth() {
        return currentDeviceInfo.getWindowWidth();
    }

    /**
     * Position for a nested side next to this main side: the nested width plus progress times this
     * side's width, negated in RTL. Example: nested 300 and main 360 (both without lines),
     * progress 0.5 gives 480, or -480 in RTL; a status-bar line adds this view's line width.
     */
    protected float getContentSideModalMoveX(float progress) {
        int lineWidth = 0;
        // The line counts only while this side is partly or fully open.
        if ((mMainSideContainer.getTranslationX() > 0 && isBeingDragged()) || isSideShow()) {
            lineWidth = getLineWidth();
        }
        int mainWidth = getMainSideWidth() - getLineWidth();
        int contentWidth = mContentSideView.getMainSideWidth() - mContentSideView.getLineWidth();
        if (mIsRtl) {
            if (statusBarLine) {
                return -contentWidth - mainWidth * progress - lineWidth;
            }
            return -contentWidth - mainWidth * progress;
        }
        if (statusBarLine) {
            return contentWidth + mainWidth * progress + lineWidth;
        }
        return contentWidth + mainWidth * progress;
    }

    public ContentSideView getContentSideView() {
        return mContentSideView;
    }

    /**
     * 获取当前内容区域的页面fragment
     *
     * @return
     */
    public Fragment getCurrentContentFragment() {
        return mContentFragment;
    }

    /**
     * 获得分屏接口实例对象。
     */
    public ISplitView getISplitView() {
        if (mSplitView != null) {
            return mSplitView;
        }
        return null;
    }

    /**
     * 6 dp plus 0.5 px, kept as a float: density 3.0 gives 18.5.
     */
    protected float getDefaultPadMarginDiff() {
        return (float) (6 * getResources().getDisplayMetrics().density + 0.5);
    }

    public SideInitParam getInitSideParam() {
        return initSideParam;
    }

    /**
     * 获取上次的显示状态
     */
    protected int getLastShowType() {
        return mLastShowType;
    }

    /**
     * 获取分割线宽度
     */
    protected int getLineWidth() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return unfoldLineWidth;
        } else {
            return lineWidth;
        }
    }

    public View getMainSideLine() {
        return mMainSideLine;
    }

    /**
     * 获取主侧边栏的宽度
     *
     * @return 总宽度
     */
    public int getMainSideWidth() {
        int viewWidth = 0;
        if (getSideShowType() == 2) {
            viewWidth = getWidth();
            final int mainWidth = mMainSideContainer.getWidth();
            if (mainWidth > 0 && viewWidth > 0 && Math.abs(viewWidth - mainWidth) > 1) {
                LogUtils.info(TAG, "getMainSideWidth main: " + mainWidth + ",viewWidth:" + viewWidth);
                ViewGroup.LayoutParams layoutParams = mMainSide.getLayoutParams();
                layoutParams.width = viewWidth;
                mMainSide.setLayoutParams(layoutParams);
            }
        } else {
            int lineWidth = (mMainSideLine.getVisibility() == VISIBLE) ? getLineWidth() : 0;
            viewWidth = lineWidth
                    + (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE
                    ? getLandscapeSideWidth()
                    : getPortraitSideWidth());
        }
        final int mainWidth = mMainSideContainer.getWidth();
        LogUtils.info(TAG, "getMainSideWidth viewWidth: " + viewWidth + ",mainWidth:" + mainWidth);
        if (mainWidth > 0 && Math.abs(viewWidth - mainWidth) == 1) {
            return mainWidth;
        }
        return viewWidth - 1;
    }

    /**
     * 获取遮罩view
     *
     * @return 遮罩view
     */
    public View getMaskView() {
        return mMaskView;
    }

    /**
     * Created on first use; registerNavigationView and unregisterNavigationView reach it only in
     * size-based mode.
     */
    protected NavigationControlDelegate getNavigationController() {
        if (mNavigationControlDelegate == null) {
            mNavigationControlDelegate = new NavigationControlDelegate(this);
        }
        return mNavigationControlDelegate;
    }

    /**
     * Only an outer view showing its side in show type 0 shifts this side by the outer side's
     * width.
     */
    protected int getParentSideCurrentTrans() {
        int extraParentTranx = 0;
        //嵌套容器
        if (mSideView != null && mSideView.isSideShow() && mSideView.getShowType() == 0) {
            extraParentTranx = mSideView.getMainSideWidth();
        }
        return extraParentTranx;
    }

    public int getPreferSwitchBtnVisibility() {
        return switchVisible;
    }

    protected PriorityConfig getRecentPriorityDelegate() {
        return mRecentLayoutDelegate;
    }

    /**
     * 获取展开状态的样式
     *
     * @return
     */
    public int getShowType() {
        return mShowType;
    }

    /**
     * 获取打开侧边栏的按钮
     *
     * @return
     */
    public ImageView getSideBtn() {
        return mSideControlButton;
    }

    /**
     * 获得侧边栏的fragment
     *
     * @return
     */
    public Fragment getSideFragment() {
        if (mContentSideView != null) {
            return mContentSideView.getSideFragment();
        }
        return mSideFragment;
    }

    /**
     * 获取当前侧边栏的展开样式
     *
     * @return
     */
    protected int getSideShowType() {
        if (mIsSizeBaseEnabled) {
            mShowType = mMainSideSizeDimensionConfig.getSideShowTypeByWidth(currentDeviceInfo);
            mMaskViewType = mMainSideSizeDimensionConfig.getMaskViewTypeByWidth(currentDeviceInfo);
            return mShowType;
        }
        int lastShowType = getShowType();
        int lastMaskViewType = mMaskViewType;
        if (mResponsiveState == 256) {
            mShowType = mPhoneContentState;
            mMaskViewType = phoneMaskViewType;
        } else if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            if (mResponsiveState == 32) {
                mShowType = getPortraitContentState();
                mMaskViewType = getPortraitMaskViewType();
            } else {
                if (mResponsiveState == 64 || mResponsiveState == 128) {
                    mShowType = mPhoneContentState;
                    mMaskViewType = phoneMaskViewType;
                } else {
                    mShowType = getLandscapeContentState();
                    mMaskViewType = getLandscapeMaskViewType();
                }
            }
        } else {
            mShowType = getPortraitContentState();
            mMaskViewType = getPortraitMaskViewType();
        }
        // A main side in show type 0 over a nested side that fills the view forces mask type 1.
        if (mContentSideView != null) {
            if (mContentSideView.getShowType() == 2 && getShowType() == 0) {
                mMaskViewType = 1;
            }
        }
        // Logs only when one of the two values changed.
        if (lastShowType != getShowType() || lastMaskViewType != mMaskViewType) {
            LogUtils.info(TAG, "getSideShowType change mShowType : " + getShowType() + " , ResponsiveState : "
                    + mResponsiveState + " , mMaskViewType : " + mMaskViewType + " , lastShowType"
                    + " : " + lastShowType + " , lastMaskViewType : " + lastMaskViewType);
        }
        return mShowType;
    }

    public SideViewHelper getSideViewHelper() {
        return sideViewHelper;
    }

    /**
     * 状态栏样式
     *
     * @return
     */
    public StatusBarSideView getStatusBarSideView() {
        return mStatusBarSideView;
    }

    /**
     * 获取补充侧边栏的fragment
     *
     * @return 补充侧边栏的fragment
     */
    public Fragment getSupplyFragment() {
        // Without a nested view there is no supply fragment; with one, this view's fragment is the
        // supply fragment.
        if (mContentSideView != null) {
            return mSideFragment;
        }
        return null;
    }

    public View getSupplySideLine() {
        return mSupplySideLine;
    }

    /**
     * 获取打开侧边栏的按钮的位移
     *
     * @return 按钮的位移
     */
    public float getToggleBtnTransX() {
        if (isFoldTranslationDisabled()) {
            //折叠屏上未开启平移时toggleButton不跟随位移
            return 0;
        }
        //容器view
        if (mIsContentSideView || mContentSideView != null) {
            if (mIsContentSideView && mContentSideView != null) {
                if (mSideControlButton.getVisibility() == View.VISIBLE) {
                    return mSideControlButton.getTranslationX();
                }
            }
        } else {
            if (mSideControlButton.getVisibility() == View.VISIBLE && mSideView == null) {
                return mSideControlButton.getTranslationX();
            } else if (mSideControlButton.getVisibility() == View.GONE && mSideView != null) {
                return mSideView.mSideControlButton.getTranslationX();
            }
        }
        return mSideControlButton.getTranslationX();
    }

    /**
     * Same button choice as getToggleBtnTransX, without the foldable check.
     */
    protected float getToggleBtnTransY() {
        if (mIsContentSideView || mContentSideView != null) {
            if (mIsContentSideView && mContentSideView != null) {
                if (mSideControlButton.getVisibility() == View.VISIBLE) {
                    return mSideControlButton.getTranslationY();
                }
            }
        } else {
            if (mSideControlButton.getVisibility() == View.VISIBLE && mSideView == null) {
                return mSideControlButton.getTranslationY();
            } else if (mSideControlButton.getVisibility() == View.GONE && mSideView != null) {
                return mSideView.mSideControlButton.getTranslationY();
            }
        }
        return mSideControlButton.getTranslationY();
    }

    public LayoutPriority getUiLayoutPriority(int side) {
        if (this.initSideStrategy instanceof PriorityStrategy) {
            PriorityStrategy priorityStrategy = (PriorityStrategy) this.initSideStrategy;
            return priorityStrategy.getCombinedLayoutPriorities(side);
        }
        return null;
    }

    /**
     * 初始化
     *
     * @param context
     */
    protected void init(Context context, AttributeSet attrs) {
        mContext = context;
        // The context must be a FragmentActivity; any other context fails this cast.
        mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        TypedArray attributeSet = context.obtainStyledAttributes(attrs, R.styleable.SideViewAttr, 0, 0);
        mIsContentSideView = attributeSet.getBoolean(R.styleable.SideViewAttr_is_supply_suspended, false);
        mMaskColor = attributeSet.getDrawable(R.styleable.SideViewAttr_maskColor);
        mSwitchDrawable = attributeSet.getDrawable(R.styleable.SideViewAttr_switchSrc);
        // Side widths default to 320 dp and the supply width to 128 dp, converted to pixels.
        portraitSideWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_portraitSideWidth,
                DensityUtils.dp2px(mContext, 320f));
        landscapeSideWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_landscapeSideWidth,
                DensityUtils.dp2px(mContext, 320f));
        supplySideWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_supplySideWidth,
                DensityUtils.dp2px(mContext, 128f));
        unfoldSupplySideWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_unfold_supplySideWidth,
                supplySideWidth);
        phoneSupplySideWidthProp = attributeSet.getFloat(R.styleable.SideViewAttr_phone_supplySideWidth_prop, 1.0f);
        switchVisible = attributeSet.getInt(R.styleable.SideViewAttr_switchVisibility, DEFAULT_SWITCH_VISIBLE_PREFER);
        mPhoneContentState = attributeSet.getInt(R.styleable.SideViewAttr_phone_contentState, 2);
        phoneMaskViewType = attributeSet.getInt(R.styleable.SideViewAttr_phone_maskViewType, 0);
        mPortraitContentState = attributeSet.getInt(R.styleable.SideViewAttr_portrait_contentState, 0);
        mUnfoldPortraitContentState = attributeSet.getInt(R.styleable.SideViewAttr_unfold_portrait_contentState,
                mPortraitContentState);
        // The default mask type depends on the content state: 1 when the portrait content state is
        // 0, else 0; an explicit attribute wins either way.
        portraitMaskViewType = mPortraitContentState == 0 ? attributeSet.getInt(R.styleable.SideViewAttr_portrait_maskViewType, 1)
                : attributeSet.getInt(R.styleable.SideViewAttr_portrait_maskViewType, 0);
        unfoldPortraitMaskViewType = attributeSet.getInt(R.styleable.SideViewAttr_unfold_portrait_maskViewType,
                portraitMaskViewType);

        mLandscapeContentState = attributeSet.getInt(R.styleable.SideViewAttr_landscape_contentState, 1);
        mUnfoldLandscapeContentState = attributeSet.getInt(R.styleable.SideViewAttr_unfold_landscape_contentState,
                mLandscapeContentState);
        // Same rule for landscape: mask type 1 by default only when the landscape content state is
        // 0.
        landscapeMaskViewType = mLandscapeContentState == 0 ? attributeSet.getInt(R.styleable.SideViewAttr_landscape_maskViewType, 1)
                : attributeSet.getInt(R.styleable.SideViewAttr_landscape_maskViewType, 0);
        unfoldLandscapeMaskViewType = attributeSet.getInt(R.styleable.SideViewAttr_unfold_landscape_maskViewType,
                landscapeMaskViewType);
        lineColor = attributeSet.getDrawable(R.styleable.SideViewAttr_lineColor);
        lineWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_lineWidth, 2);
        unfoldLineWidth = attributeSet.getDimensionPixelSize(R.styleable.SideViewAttr_unfold_lineWidth, lineWidth);
        lineVisible = attributeSet.getInt(R.styleable.SideViewAttr_lineVisibility, View.VISIBLE);
        slideModel = attributeSet.getInt(R.styleable.SideViewAttr_slideModel, 1);
        unfoldSlideModel = attributeSet.getInt(R.styleable.SideViewAttr_unfold_slideModel, slideModel);
        mContentSplitView = attributeSet.getBoolean(R.styleable.SideViewAttr_contentSplitView, false);
        isModalSplitFollow = attributeSet.getBoolean(R.styleable.SideViewAttr_modal_split_follow, false);
        statusBarLine = attributeSet.getBoolean(R.styleable.SideViewAttr_statusBarLine, false);
        mFoldableTranslation = attributeSet.getBoolean(R.styleable.SideViewAttr_unfold_translation, false);
        mIsCoordinateToolbar = attributeSet.getBoolean(R.styleable.SideViewAttr_coordinateToolbar, false);
        // Size-based mode needs both the attribute and the feature check.
        mIsSizeBaseEnabled = attributeSet.getBoolean(R.styleable.SideViewAttr_isSizeBaseEnabled, false)
                && VFeatureUtils.isFeatureOffice6_0();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.i(TAG, "SideView 6o feature is " + mIsSizeBaseEnabled);
        }
        // Resizing is possible only in size-based mode, whatever the attribute says.
        mIsMainSideResizeable = attributeSet
                .getBoolean(R.styleable.SideViewAttr_isMainSideResizeable, mIsSizeBaseEnabled) && mIsSizeBaseEnabled;

        mIsAutoSwitchNavigation = attributeSet.getBoolean(R.styleable.SideViewAttr_enableAutoSwitchNavigation, mIsSizeBaseEnabled);

        // Device info is needed here already: the size-based config and isFoldableUnfold read it.
        if (currentDeviceInfo == null) {
            currentDeviceInfo = getDeviceInfo(getContext());
        }
        if (mIsSizeBaseEnabled) {
            SplitWidthUtils.init(mContext);
            mCurrentTemplateMode = attributeSet.getInt(R.styleable.SideViewAttr_sidePriorityTemplateMode, TEMPLATE_DEFAULT);
            String urlClzStr = attributeSet.getString(R.styleable.SideViewAttr_sizeBaseStrategyConfig);
            setupSizeBasedConfig(currentDeviceInfo, mCurrentTemplateMode, urlClzStr);
        }
        // Recycled after its last read; later steps use the copied fields.
        attributeSet.recycle();
        LayoutInflater.from(mContext).inflate(R.layout.side_view, this, true);
        mMainSideContainer = (LinearLayout) findViewById(R.id.main_side_container);
        mMainSide = (FrameLayout) findViewById(R.id.main_side);
        mContentContainer = (FrameLayout) findViewById(R.id.container_content);
        mSideControlButton = (AlphaAnimImageView) findViewById(R.id.btn_toggle_side);
        if (mIsMainSideResizeable) {
            mMainSideResizeHandleView = (SideDraggableView) findViewById(R.id.main_side_resize_handle_view);
            mMainSideResizeHandleView.setDragCallback(mMainSideDragCallback);
        }
        // On a foldable with translation disabled the button never moves, so it gets a fixed 13 dp
        // start margin.
        if (isFoldTranslationDisabled()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSideControlButton.getLayoutParams();
            layoutParams.setMarginStart(DensityUtils.dp2px(mContext, 13f));
            mSideControlButton.setLayoutParams(layoutParams);
        }
        // Coordinate-toolbar mode survives only on a pad with ROM 16 or later or when
        // isFoldableUnfold holds; the non-short-circuit operators evaluate both checks.
        mIsCoordinateToolbar = mIsCoordinateToolbar & (isPad6() | isFoldableUnfold());
        // Both coordinate-toolbar mode and newer pads use the collapsed dimension for a square
        // button.
        if (mIsCoordinateToolbar) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSideControlButton.getLayoutParams();
            int collapseWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_rxui_sidecontrolbutton_collapsed_width_pad_os6_0);
            layoutParams.width = collapseWidth;
            layoutParams.height = collapseWidth;
            mSideControlButton.setLayoutParams(layoutParams);
            mFragmentManager.registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, false);
        } else if (isPad6()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSideControlButton.getLayoutParams();
            int collapseWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_rxui_sidecontrolbutton_collapsed_width_pad_os6_0);
            layoutParams.width = collapseWidth;
            layoutParams.height = collapseWidth;
            mSideControlButton.setLayoutParams(layoutParams);
        }
        // A custom drawable gets 10 dp padding; otherwise a font symbol is applied, and the 10 dp
        // padding is added only when that symbol did not apply.
        if (mSwitchDrawable != null) {
            mSideControlButton.setImageDrawable(mSwitchDrawable);
            mSideControlButton.setPadding(DensityUtils.dp2px(mContext, 10f), DensityUtils.dp2px(mContext, 10f),
                    DensityUtils.dp2px(mContext, 10f), DensityUtils.dp2px(mContext, 10f));
        } else {
            FontSymbolManager.Builder builder = new FontSymbolManager.Builder()
                    .setSymbolType(SymbolType.VTOOLBAR_ICON_SLIDE)
                    .setFontRes(1060979)
                    .setStyle(4)
                    .setColorType(ColorType.ICON_G2)
                    .setDefaultDrawable(R.drawable.ic_side_switch);
            Object symbolDrawable = FontSymbolManager
                    .getInstance()
                    .apply(mSideControlButton, builder);
            if (!FontSymbolManager.getInstance().isApplied(symbolDrawable)) {
                int padding = DensityUtils.dp2px(mContext, 10f);
                VViewUtils.setPadding(mSideControlButton, padding);
            }
        }
        mMaskView = findViewById(R.id.view_portrait_mask);
        mMainSideLine = findViewById(R.id.main_side_line);
        mSupplySideLine = findViewById(R.id.supply_side_line);
        // Wraps the line and the mask so later code can route through it when statusBarLine is
        // true.
        this.mStatusBarSideView = new StatusBarSideView(mContext, mMainSideLine, mMaskView,
                statusBarLine, maskClick);
        if (lineColor != null) {
            mMainSideLine.setBackground(lineColor);
            mSupplySideLine.setBackground(lineColor);
        } else {
            ViewUtils.prepareBackground(mMainSideLine);
            mMainSideLine.setBackgroundColor(getResources().getColor(R.color.default_sideview_line));
            ViewUtils.prepareBackground(mSupplySideLine);
            mSupplySideLine.setBackgroundColor(getResources().getColor(R.color.default_sideview_line));
        }
        // Both lines share one layout params object sized from getLineWidth.
        if (lineVisible != GONE) {
            ViewGroup.LayoutParams lineLayoutParam = mMainSideLine.getLayoutParams();
            lineLayoutParam.width = getLineWidth();
            mMainSideLine.setLayoutParams(lineLayoutParam);
            mSupplySideLine.setLayoutParams(lineLayoutParam);
        }
        // Seeds the toggle travel with the default; setSideOpenToggleBtnOffsetX can replace it.
        toggleTranDistance = getDefaultPadMarginDiff();
        setNavigationBtnAccessibility();
        mSideControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles with animation, then announces the state that isSideShow reports right
                // after the request.
                toggleSide(true);
                tryAnnounceForAccessibility(isSideShow());
            }
        });
        updateSideBtnImmersiveState();
        if (mMaskColor != null) {
            mMaskView.setBackground(mMaskColor);
        } else {
            mMaskView.setBackgroundColor(getResources().getColor(R.color.default_side_mask));
        }

        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info(TAG, "MaskView click:" + mMaskViewClikable + "," + isEdit + ", maskViewOnClickListener : "
                        + maskViewOnClickListener);
                maskClick(v);
            }
        });
        // Focus lets onKeyDown receive the back key.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
        requestFocusFromTouch();
        mIsRtl = ViewUtils.isRtl();
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        // The SplitView fills the content container.
        if (mContentSplitView) {
            mSplitView = new SplitView(mContext, attrs, this);
            ViewGroup.LayoutParams layoutParams = mSplitView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            } else {
                layoutParams.height = MATCH_PARENT;
                layoutParams.width = MATCH_PARENT;
            }
            mSplitView.setLayoutParams(layoutParams);
            mContentContainer.addView(mSplitView);
        }
        if (mIsSizeBaseEnabled) {
            updateInitSideStrategy(new SizeBasedSideStrategy());
        } else {
            updateInitSideStrategy(new DefaultSideStrategy());
        }
        // The nested view is built from the same attributes and fills the content container; both
        // helpers are marked as having a nested view.
        if (mIsContentSideView) {
            mContentSideView = new ContentSideView(mContext, attrs);
            ViewGroup.LayoutParams contentLayoutParams = mContentSideView.getLayoutParams();
            if (contentLayoutParams == null) {
                contentLayoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            } else {
                contentLayoutParams.height = MATCH_PARENT;
                contentLayoutParams.width = MATCH_PARENT;
            }
            mContentSideView.setLayoutParams(contentLayoutParams);
            mContentContainer.addView(mContentSideView);
            mContentSideView.setParentSideView(this);
            mContentSideView.getSideViewHelper().setHasContentSideView(true);
            getSideViewHelper().setHasContentSideView(true);
        }
        // Loads the priority config for a priority strategy; setupPriorityConfig may return null,
        // which leaves the strategy unchanged.
        if (initSideStrategy instanceof PriorityStrategy) {
            PriorityStrategy priorityStrategy = (PriorityStrategy) initSideStrategy;
            DeviceKeys priorityLayoutConfig = setupPriorityConfig(mMainSideSizeDimensionConfig);
            if (priorityLayoutConfig != null) {
                priorityStrategy.setPriorityLayoutConfig(priorityLayoutConfig);
            }
        }

        this.mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        // The status-bar helper receives the line and mask styling only when it uses the
        // status-bar line.
        if (mStatusBarSideView.isStatusBarLine()) {
            mStatusBarSideView.setLineColor(lineColor);
            mStatusBarSideView.setLineWidth(lineWidth);
            mStatusBarSideView.setLineVisibility(lineVisible);
            mStatusBarSideView.setMaskColor(mMaskColor);
        }

        if (mIsCoordinateToolbar) {
            mVToolbarDelegate = new VToolbarDelegate(this, mContext, currentDeviceInfo);
        }
        LogUtils.info(TAG, "init mTouchSlop : " + mTouchSlop + " , mMaximumVelocity : "
                + mMaximumVelocity + " , mContentSplitView : " + mContentSplitView
                + " , mIsContentSideView : " + mIsContentSideView);
    }

    public void initCoordinateLayout(SpeedDefaults speedDefaults, Drawable backgroundDrawable) {
        if (mVToolbarDelegate != null) {
            mVToolbarDelegate.initCoordinateLayout(speedDefaults, backgroundDrawable);
        }
    }

    /**
     * 初始化侧边栏状态
     */
    protected void initSide(DeviceInfo2 deviceInfo) {
        if ((mContentFragment == null && mContentContainer.getChildCount() == 0)
                || mSideFragment == null) {
            return;
        }
        // A null argument means the device info is read again from the context.
        if (deviceInfo == null) {
            currentDeviceInfo = getDeviceInfo(getContext());
        } else {
            currentDeviceInfo = deviceInfo;
        }
        boolean stateChanged =
                Configuration.ORIENTATION_PORTRAIT == ORIENTATION
                        && currentDeviceInfo.getOrientation() == ORIENTATION
                        && currentDeviceInfo.getResponsiveState() != mResponsiveState
                        && mResponsiveState != 0;
        ORIENTATION = currentDeviceInfo.getOrientation();
        mResponsiveState = currentDeviceInfo.getResponsiveState();

        int lastShowType = mShowType;
        int currentShowType = getSideShowType();

        LogUtils.info(TAG, "initSide deviceInfo:" + currentDeviceInfo.toString() + ",stateChanged:" + stateChanged + ","
                + mEnableSlide + "," + isEdit + "," + currentShowType + "ORIENTATION="
                + ORIENTATION);

        // Created once and bound to a priority strategy; onDisplayChanged can drop it so it is
        // rebuilt for a new device.
        if (mSideDynamicState == null) {
            mSideDynamicState = new SideDynamicState(mContext, this.getClass().getSimpleName(),
                    mNeedRecordAdjustSideWidth);
            if (initSideStrategy != null && initSideStrategy instanceof PriorityStrategy) {
                mSideDynamicState.bindStrategy((PriorityStrategy) initSideStrategy);
            }
        }

        // Restores the persisted compress state, default 1, before the strategy sees it.
        if (mNeedRecordOpenState) {
            if (mIsSizeBaseEnabled) {
                mSaveCompressState = (Integer) PreferenceUtils.get("key_rxui_sideview_open_state", 1, mContext);
            }
        }
        // Without a strategy nothing is initialised.
        if (initSideStrategy != null) {
            initSideParam =
                    new SideInitParam()
                            .setShowType(currentShowType)
                            .setLastShowType(lastShowType)
                            .setEnableSlide(mEnableSlide)
                            .setEdit(isEdit)
                            .setStateChanged(stateChanged)
                            .setSaveCompressState(mSaveCompressState)
                            .setCurrentState(mCurrentState)
                            .setPhoneSupplySideWidthProp(phoneSupplySideWidthProp)
                            .setPortraitSideWidth(portraitSideWidth)
                            .setLandscapeSideWidth(landscapeSideWidth)
                            .setAutoSwitchNavigation(mIsAutoSwitchNavigation)
                            .setSizeDimensionConfig(mMainSideSizeDimensionConfig)
                            .setSideDynamicState(mSideDynamicState);
            if (mIsContentSideView && mContentSideView != null) {
                initSideParam.setIsContentSideView(true);
                initSideParam.setSupplySuspended(true);
            }
        } else {
            return;
        }
        int initState;
        // Without size-based mode the width is set before onInit; with it, onInit runs first, the
        // priority layout is recomputed, and only then is the width applied.
        if (!mIsSizeBaseEnabled) {
            updateSideWidth(ORIENTATION, currentShowType, initSideParam);
            initState = initSideStrategy.onInit(SideView.this, currentDeviceInfo, initSideParam);
        } else {
            initState = initSideStrategy.onInit(SideView.this, currentDeviceInfo, initSideParam);
            // Double triad drops the priority result unless the side will be shown.
            if (mCurrentTemplateMode == TEMPLATE_DOUBLE_TRIAD && initState != 1) {
                mRecentLayoutDelegate = null;
            } else {
                mRecentLayoutDelegate = tryUpdatePriorityWidth(getAvailableWidth());
            }
            updateSideWidth(ORIENTATION, currentShowType, initSideParam);
            setupNavigationView();
        }

        LogUtils.info(TAG, "initSide initState:" + initState + ",initSideParam:" + initSideParam.toString());

        // The initial state is not persisted, except when moving from show type 0 to compress mode
        // opens the side, which is recorded as a user choice.
        mIsUserManualOperate = false;
        if (lastShowType == 0 && currentShowType == 1) {
            if (initState == 1) {
                mIsUserManualOperate = true;
            }
        }

        switch (initState) {
            case 0:
                // Non-animated transitions with enableSlide forced to true, so the initial state
                // applies even when sliding is off.
                hideSide(false, true);
                break;
            case 1:
                showSide(false, true);
                break;
            case 2:
                showSupplySide(false, true);
                break;
            case 3:
                hideSupplySide(false, true);
                break;
            default:
                hideSide(false, true);
                break;
        }
        mIsUserManualOperate = true;
    }

    /**
     * 是否正在拖动
     */
    public boolean isBeingDragged() {
        return mIsBeingDragged;
    }

    /**
     * Opening by edge drag needs a closed or dragging side, a touch that began within 50 px of the
     * start edge (right edge in RTL) and, for a slide model other than 0, within the top quarter
     * of the side container. Example: width 1080 in RTL, touchDownX 1040 is inside because 1040 >
     * 1030.
     */
    protected boolean isCanSideDrag() {
        if (isSideHide() || mCurrentState == 1 || isSupplySideHide()) {
            int disableEdgePx = 50;
            boolean canSideDrag = false;
            boolean inEdge = mIsRtl ? touchDownX > getWidth() - disableEdgePx : touchDownX < disableEdgePx;
            if (getSlideModel() == 0) {
                canSideDrag = inEdge;
            } else {
                canSideDrag = inEdge && touchDownY < mMainSideContainer.getHeight() / 4;
            }
            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug(TAG, "isCanSideDrag:" + canSideDrag + ",mEnableSlideOut:" + mEnableSlideOut);
            }
            return canSideDrag && mEnableSlideOut;
        } else {
            return false;
        }
    }

    public boolean isContentSplitView() {
        return mContentSplitView;
    }

    public boolean isCoordinateToolbar() {
        return mIsCoordinateToolbar;
    }

    /**
     * Rejects drags when sliding is off, when there is no horizontal movement, or when the move
     * goes towards the current state (opening an open side, closing a closed one); otherwise the
     * touch must be over the side area or in the edge zone.
     */
    protected boolean isDragAble(MotionEvent event) {
        if (!mEnableSlide || !mEnableSlipping) {
            return false;
        }
        if (event.getX() == touchDownX) {
            return false;
        }
        // Opening means moving towards the side's open direction: right in LTR, left in RTL.
        boolean openSideFlag = mIsRtl ? event.getX() < touchDownX : event.getX() > touchDownX;
        if (LogUtils.isDebugEnabled()) {
            LogUtils.debug(TAG, "isDragAble: openSideFlag:" + openSideFlag);
        }
        if (openSideFlag && isSideShow()) {
            return false;
        } else if (!openSideFlag && isSideHide()) {
            return false;
        }
        if (LogUtils.isDebugEnabled()) {
            LogUtils.debug(TAG, "isInSideTitleView()=" + isInSideTitleView() + ",isCanSideDrag()=" + isCanSideDrag());
        }
        if (isInSideTitleView() || isCanSideDrag()) {
            return true;
        }
        return false;
    }

    /**
     * Equal horizontal and vertical distances count as horizontal.
     */
    protected boolean isHorizontalMove(MotionEvent event) {
        if (Math.abs(touchDownX - event.getX()) >= Math.abs(touchDownY - event.getY())) {
            return true;
        } else {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug(TAG, "isHorizontalMove false");
            }
            return false;
        }
    }

    /**
     * States 3, 5, 7 and 9 mark running animations.
     */
    protected boolean isInAnimMove() {
        if (mCurrentState == 3
                || mCurrentState == 5
                || mCurrentState == 7
                || mCurrentState == 9) {
            LogUtils.debug(TAG, "isInAnimMove true");
            return true;
        }
        return false;
    }

    public boolean isInEdit() {
        return isEdit;
    }

    /**
     * 判断是否处于侧边栏区域
     */
    protected boolean isInSideTitleView() {
        if (!isSideHide()) {
            if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                if (getPortraitContentState() == 3) {
                    return true;
                }
            } else {
                if (getLandscapeContentState() == 3) {
                    return true;
                }
            }

            if (mIsContentSideView && mContentSideView != null) {
                if (Math.abs(mMainSideContainer.getTranslationX()) > 0
                        && Math.abs(mContentSideView.mMainSideContainer.getTranslationX()) > 0) {
                    return true;
                }
            }

            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug(TAG, "touchDownX=" + touchDownX + ",startMainSideTranslationX=" + startMainSideTranslationX
                        + ",touchDownY=" + touchDownY + ",mMainSideContainer.getHeight()=" + mMainSideContainer.getHeight());
            }
            boolean flag = false;
            if (!mIsRtl) {
                flag = touchDownX <= startMainSideTranslationX && touchDownY <= mMainSideContainer.getHeight();
            } else {
                // In RTL the side covers the area from width plus its negative translation to the
                // right edge.
                flag = touchDownX >= getWidth() + startMainSideTranslationX && touchDownY <= mMainSideContainer.getHeight();
            }
            return flag;
        }
        return false;
    }

    /**
     * Same readiness test that handleMsg and initSide use.
     */
    protected boolean isInit() {
        if ((mContentFragment == null
                && mContentContainer.getChildCount() <= 0) || mSideFragment == null) {
            LogUtils.debug(TAG, "isInit:false");
            return false;
        }
        return true;
    }

    public boolean isModalSplitFollow() {
        return isModalSplitFollow;
    }

    public boolean isSupportCompress() {
        return openCompress;
    }

    /**
     * 处理点击遮罩事件，点击遮罩隐藏相应的侧边栏
     */
    public void maskClick(View v) {
        if (maskViewOnClickListener != null) {
            maskViewOnClickListener.onClick(v);
            return;
        }
        if (!mMaskViewClikable || isEdit) {
            return;
        }
        if (mContentSideView != null) {
            if (isSideShow()) {
                hideSide(true);
            } else {
                if (mContentSideView.isSideShow()) {
                    mContentSideView.hideSide(true);
                }
            }
        } else if (mSideView != null) {
            if (mSideView.isSideShow()) {
                mSideView.hideSide(true);
            } else {
                if (mSideView.isSideHide() && isSideShow()) {
                    hideSide(true);
                }
            }
        } else {
            if (isSideShow()) {
                hideSide(true);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHandler.sendEmptyMsgDelayed(MSG_WHAT_REFREH_SIDEBTN_CONFIGCHANGE, 10, true);
    }

    /**
     * Keeps a nested side next to this main side as it moves: in modal layout its container goes
     * to getContentSideModalMoveX, and its status view follows when a status-bar line is used or,
     * in size-based mode, the show type is not 3.
     */
    protected void onContentSideMove(float progress) {
        if (mIsContentSideView && getSideShowType() == 0
                && getContentSideView() != null && getContentSideView().getSideShowType() == 0
                && Math.abs(getContentSideView().mMainSideContainer.getTranslationX()) > 0) {
            getContentSideView().setMainSideContainerTranslateX(getContentSideModalMoveX(progress));
        }

        if (getContentSideView() != null && Math.abs(getContentSideView().mMainSideContainer.getTranslationX()) > 0) {
            int lineWidth = 0;
            // The line counts only while this side is partly or fully open.
            if ((mMainSideContainer.getTranslationX() > 0 && isBeingDragged()) || isSideShow()) {
                lineWidth = getLineWidth();
            }
            int mainWidth = getMainSideWidth() - getLineWidth();
            int contentWidth = mContentSideView.getMainSideWidth() - mContentSideView.getLineWidth();

            if (statusBarLine || (mIsSizeBaseEnabled && getSideShowType() != 3)) {
                if (mIsRtl) {
                    getContentSideView().statusViewMove(-contentWidth - mainWidth * progress);
                } else {
                    getContentSideView().statusViewMove(contentWidth + mainWidth * progress + lineWidth);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.info(TAG, "onDetachedFromWindow");
        releaseAnimator();
        stopRefresh();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        sideViewHelper.release();
        if (mFragmentManager != null) {
            mFragmentManager.unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
            mFragmentManager = null;
        }
    }

    @Override
    public void onDisplayChanged(DeviceInfo2 newDeviceInfo) {
        mLastShowType = mShowType;
        DeviceInfo2 lastDeviceInfo = currentDeviceInfo;
        currentDeviceInfo = newDeviceInfo;
        // A null argument means the device info is read again from the context.
        if (newDeviceInfo == null) {
            currentDeviceInfo = getDeviceInfo(getContext());
        }
        LogUtils.debug(TAG, "onDisplayChanged! deviceInfo:" + currentDeviceInfo.toString());

        if (currentDeviceInfo.equals(lastDeviceInfo)) {
            LogUtils.warn(TAG, "onDisplayChanged is not changed!");
            return;
        }
        boolean isInformResult = false;
        SplitWidthUtils.init(getContext());
        if (lastDeviceInfo != null) {
            // Keys of old and new device decide whether the priority config targets a different
            // device.
            String currentKeysInfo = DeviceKeys.getDeviceKey(currentDeviceInfo);
            String lastKeysInfo = DeviceKeys.getDeviceKey(lastDeviceInfo);
            boolean needUpdatePriorityConfig = !currentKeysInfo.equals(lastKeysInfo);
            boolean divPointChanged = SplitWidthUtils.getWidthType(lastDeviceInfo.getWindowWidth())
                    != SplitWidthUtils.getWidthType(currentDeviceInfo.getWindowWidth());

            if (mIsSizeBaseEnabled && initSideStrategy instanceof PriorityStrategy
                    && (needUpdatePriorityConfig || divPointChanged)) {
                PriorityStrategy priorityStrategy = (PriorityStrategy) initSideStrategy;
                DeviceKeys priorityLayoutConfig = priorityStrategy.getPriorityLayoutConfig();
                if (priorityLayoutConfig != null) {
                    boolean priorityConfigUpdated = false;
                    // setupTargetDevice reports whether the config switched; only then is it
                    // patched here, and the width-class case below avoids patching twice.
                    if (needUpdatePriorityConfig) {
                        if (priorityLayoutConfig.setupTargetDevice(currentDeviceInfo)) {
                            setupPriorityConfig(priorityLayoutConfig);
                            priorityConfigUpdated = true;
                        }
                    }
                    //宽度分档变化时重新设置
                    if (divPointChanged && !priorityConfigUpdated) {
                        setupPriorityConfig(priorityLayoutConfig);
                    }
                }
                if (needUpdatePriorityConfig) {//需要重置动态信息
                    mSideDynamicState = null;
                }
            }
        }

        if (mIsSizeBaseEnabled && mIsContentSideView) {
            initSide(currentDeviceInfo);
            isInformResult = true;
        }

        if ((mSplitView != null) && isModalSplitFollow) {
            LogUtils.info(TAG, "pre init mSplitState");
            mSplitView.onDisplayChanged(currentDeviceInfo);
        }
        if (mContentSideView != null) {
            mContentSideView.onDisplayChanged(currentDeviceInfo);
        }
        // A display change re-enables the layout re-snap on both views.
        mDisableLayout = false;
        if (mContentSideView != null) {
            mContentSideView.mDisableLayout = false;
        }
        if (!isInformResult) {
            initSide(currentDeviceInfo);
        }
    }

    /**
     * 供手势处理调用来真正响应拖动侧边栏效果。
     */
    public void onDraggedUpdate(float change) {
        if (mIsBeingDragged) {
            // A tick without movement changes nothing.
            if (change == 0.0f) {
                return;
            }
            mDraggedX += change;
            if (mOnSideViewListener != null) {
                // Opening means a positive total drag in LTR and a negative one in RTL.
                boolean openFlag = mIsRtl ? mDraggedX < 0 : mDraggedX > 0;
                if (isPrepareSupplySliding) {
                    if (((isSideShow() || isSupplySideHide()) && openFlag)) {
                        isPrepareSupplySliding = false;
                        mOnSideViewListener.onSupplySideShowStart();
                    } else if (isSupplySideShow() && !openFlag) {
                        isPrepareMainSliding = false;
                        mOnSideViewListener.onSupplySideHideStart();
                    }
                }
                if (isPrepareMainSliding) {
                    if (isSideHide() && openFlag) {
                        isPrepareMainSliding = false;
                        if (mContentSideView != null) {
                            mOnSideViewListener.onSupplySideShowStart();
                        } else {
                            mOnSideViewListener.onSideShowStart();
                        }
                    } else if (isSideShow() && !openFlag) {
                        isPrepareMainSliding = false;
                        if (mContentSideView != null) {
                            mOnSideViewListener.onSupplySideHideStart();
                        } else {
                            mOnSideViewListener.onSideHideStart();
                        }
                    }
                }
            }
            // In RTL translations are negative, so they are flipped to positive for clamping and
            // flipped back when applied. Example: start -360 plus dragged 100 gives -260, clamped
            // as 260 and applied as -260.
            mainSideDestTranslationX = startMainSideTranslationX + mDraggedX;
            contentDestTranslationX = startContentTranslationX + mDraggedX;
            if (mIsRtl) {
                mainSideDestTranslationX = -mainSideDestTranslationX;
                contentDestTranslationX = -contentDestTranslationX;
            }
            // The content is clamped only together with the side, at the same bounds.
            if (mainSideDestTranslationX > mMainSideContainer.getWidth()) {
                mainSideDestTranslationX = mMainSideContainer.getWidth();
                if (contentDestTranslationX > mMainSideContainer.getWidth()) {
                    contentDestTranslationX = mMainSideContainer.getWidth();
                }
            } else if (mainSideDestTranslationX < 0) {
                mainSideDestTranslationX = 0;
                if (contentDestTranslationX < 0) {
                    contentDestTranslationX = 0;
                }
            }
            if (mIsRtl) {
                setMainSideContainerTranslateX(-mainSideDestTranslationX);
            } else {
                setMainSideContainerTranslateX(mainSideDestTranslationX);
            }
            // Open fraction of the side. Example: 180 of a 360 side gives 0.5.
            onMove(Math.abs(mainSideDestTranslationX / mMainSideContainer.getWidth()));
            // The toggle moves in proportion to the side. Example: distance 18, translation 180 of
            // 360 moves it by -9 in LTR or +9 in RTL.
            if (mIsRtl) {
                toggleBtnMoveX(toggleTranDistance * Math.abs(mainSideDestTranslationX / mMainSideContainer.getWidth()));
            } else {
                toggleBtnMoveX(-toggleTranDistance * Math.abs(mainSideDestTranslationX / mMainSideContainer.getWidth()));
            }

            if (getShowType() == 0) {
                if (mIsRtl) {
                    statusViewMove(-mainSideDestTranslationX);
                } else {
                    statusViewMove(mainSideDestTranslationX);
                }
            } else if (getShowType() == 1) {
                // In compress mode the content margin equals the side translation, with the status
                // line following the side.
                if (openCompress) {
                    MarginLayoutParams contentTransitionStart =
                            (MarginLayoutParams) mContentContainer.getLayoutParams();
                    contentTransitionStart.setMarginStart((int) mainSideDestTranslationX);
                    mContentContainer.setLayoutParams(contentTransitionStart);
                    statusViewMove(mMainSideContainer.getTranslationX());
                }
            } else {
                if (mIsRtl) {
                    mContentContainer.setTranslationX(-contentDestTranslationX);
                    statusViewMove(-mainSideDestTranslationX);
                } else {
                    mContentContainer.setTranslationX(contentDestTranslationX);
                    statusViewMove(mainSideDestTranslationX);
                }
                // With a status-bar line the nested side stays parked past its own width and the
                // line.
                if (mContentSideView != null && statusBarLine) {
                    if (mIsRtl) {
                        mContentSideView.setMainSideContainerTranslateX(-mContentSideView.mMainSideContainer.getWidth() - lineWidth);
                    } else {
                        mContentSideView.setMainSideContainerTranslateX(mContentSideView.mMainSideContainer.getWidth() + lineWidth);
                    }
                }
            }

            // Mask type 1 fades in with the open fraction and becomes visible on the first open
            // step.
            if (mMaskViewType == 1) {
                if (mainSideDestTranslationX <= mMainSideContainer.getWidth()) {
                    mStatusBarSideView.setMaskAlpha(mainSideDestTranslationX / mMainSideContainer.getWidth());
                    if (!mStatusBarSideView.isMaskVisible()) {
                        if (statusBarLine) {
                            mStatusBarSideView.setMaskVisibility(VISIBLE);
                        } else {
                            mMaskView.setVisibility(VISIBLE);
                        }
                    }
                }
            } else {
                if (mMaskViewType != 2) {
                    if (mStatusBarSideView.isMaskVisible()) {
                        if (statusBarLine) {
                            mStatusBarSideView.setMaskVisibility(GONE);
                        } else {
                            mMaskView.setVisibility(GONE);
                        }
                    }
                }
            }

            // A displaced nested side with mask type 2 gets the same fading from this drag.
            if (mContentSideView != null && mContentSideView.mMaskViewType == 2
                    && mContentSideView.mMainSideContainer.getTranslationX() > 0
                    && mainSideDestTranslationX <= mMainSideContainer.getWidth()) {
                mContentSideView.mStatusBarSideView.setMaskAlpha(mainSideDestTranslationX / mMainSideContainer.getWidth());
                if (!mContentSideView.mStatusBarSideView.isMaskVisible()) {
                    if (statusBarLine) {
                        mContentSideView.mStatusBarSideView.setMaskVisibility(VISIBLE);
                    } else {
                        mContentSideView.mMaskView.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setSystemGestureExclusionRects(mRectList);
            }
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "onDraw", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;

        if (actionMasked == MotionEvent.ACTION_DOWN && mMainSideResizeHandleView != null
                && mMainSideResizeHandleView.getVisibility() == VISIBLE
                && mMainSideResizeHandleView.isTouchInHandle(this, event)) {
            return false;
        }
        if (mContentSideView != null && actionMasked == MotionEvent.ACTION_DOWN
                && mContentSideView.mMainSideResizeHandleView != null
                && mContentSideView.mMainSideResizeHandleView.getVisibility() == VISIBLE
                && mContentSideView.mMainSideResizeHandleView.isTouchInHandle(this, event)) {
            return false;
        }

        if (mMainSideResizeHandleView != null && mMainSideResizeHandleView.isDragging()) {
            return false;
        }

        // Once dragging, every following event comes here.
        if (actionMasked != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(touchDownX - event.getX());
                if (!mIsBeingDragged && isInit() && moveX >= mTouchSlop && !isInAnimMove()
                        && isHorizontalMove(event)) {
                    if (!isDragAble(event)) {
                        break;
                    }
                    // With a nested view, the drag is taken only while the nested side is
                    // displaced.
                    if (mContentSideView == null || (mContentSideView != null
                            && Math.abs(mContentSideView.mMainSideContainer.getTranslationX()) > 0)) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // Records how far the finger moved past the slop and restarts the drag
                        // origin here; onTouchEvent spreads that offset over the next moves.
                        touchDownOffsetX = event.getX() - touchDownX;
                        followNum = 0;
                        mAccumulationX = 0;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        LogUtils.info(TAG, "ACTION_MOVE: touchDownX:" + touchDownX
                                + " touchDownOffsetX:" + touchDownOffsetX);
                        setBeingDragged(true);
                        setCurState(1);

                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                startMainSideTranslationX = mMainSideContainer.getTranslationX();
                startContentTranslationX = mContentContainer.getTranslationX();
                touchDownX = event.getX();
                if (mContentSideView != null) {
                    LogUtils.debug(TAG, "mContentSideView.isContentSideShow()="
                            + mContentSideView.isMainSideTranslated() + ",mContentSideView.isInSideTitleView()="
                            + mContentSideView.isInSideTitleView() + ",Math.abs(mainSideTransX)="
                            + Math.abs(startMainSideTranslationX));
                }
                // A nested container whose sides are both at rest leaves the touch to its
                // children.
                if (mIsContentSideView && mContentSideView != null
                        && !mContentSideView.isMainSideTranslated()
                        && Math.abs(startMainSideTranslationX) <= 0) {
                    LogUtils.debug(TAG, "ContentSideView touch event");
                    return false;
                }
                touchDownY = event.getY();
                followNum = 0;
                touchDownOffsetX = 0;
                mAccumulationX = 0;
                isPrepareMainSliding = true;
                mTouchX = event.getX();
                mDraggedX = 0.0f;
                setBeingDragged(false);
                LogUtils.debug(TAG, "ACTION_DOWN: touchDownX:" + touchDownX);
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        VLogUtils.d(TAG, "onKeyDown:" + keyCode + ",mEnableBack:" + mEnableBack);
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && mEnableBack) {
            if (doSideKeyEvent(keyCode, keyEvent)) {
                return true;
            } else {
                sideViewHelper.setLastBackTime(System.currentTimeMillis());
                return super.onKeyDown(keyCode, keyEvent);
            }
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        EditorStateManager.onLayout(this, changed, left, top, right, bottom);
        if (mIsSizeBaseEnabled && mMainSideResizeHandleView != null && mIsDragChangedWidth) {
            mIsDragChangedWidth = false;
            setMainSideContainerTranslateX((mMainSideContainer.getWidth() + getParentSideCurrentTrans()) * (mIsRtl ? -1 : 1));
            if (mContentSideView != null && mContentSideView.mCurrentState == 2) {
                onContentSideMove(1.0f);
            }
            return;
        }
        try {
            boolean isPhoneMainShowChange = false;
            // Show type 2 keeps mMainSide as wide as the view; a shown side is moved to the new
            // width and the lines are hidden.
            if (getShowType() == 2 && mMainSide != null
                    && getWidth() != mMainSide.getWidth()) {
                LogUtils.info(TAG, "onLayout changed:" + changed + ", Width : " + getWidth() + " ,mShowType : "
                        + getShowType() + " , mMainSide.getWidth():" + mMainSide.getWidth());
                ViewGroup.LayoutParams layoutParams = mMainSide.getLayoutParams();
                if (mCurrentState == 2) {
                    setMainSideContainerTranslateX(mIsRtl ? -getWidth() : getWidth());
                    statusViewMove(mIsRtl ? -getWidth() : getWidth());
                    isPhoneMainShowChange = true;
                }
                layoutParams.width = getWidth();
                mMainSideLine.setVisibility(GONE);
                mSupplySideLine.setVisibility(GONE);
                mMainSide.setLayoutParams(layoutParams);
            }
            // After a layout change a shown side whose translation no longer matches its left edge
            // is re-snapped, unless it is being dragged or re-snapping is disabled. A modal side
            // inside an outer modal view instead asks the outer view to realign it.
            if (changed && mCurrentState == 2
                    && Math.abs(mMainSideContainer.getLeft()) - Math.abs(mMainSideContainer.getTranslationX()) != 0 && !mIsBeingDragged && !mDisableLayout) {
                if (getSideShowType() == 0 && mSideView != null && mSideView.getShowType() == 0 && mSideView.mCurrentState == 2) {
                    if (mSideView.mMainSideContainer.getTranslationX() != mSideView.getContentSideModalMoveX(1)) {
                        LogUtils.info(TAG, "onLayout mSideView.mMainSideContainer.getTranslationX() = "
                                + mSideView.mMainSideContainer.getTranslationX() + " , ContentSideModalMoveX"
                                + " : " + mSideView.getContentSideModalMoveX(1));
                        mSideView.onContentSideMove(1.0f);
                    }
                } else {
                    LogUtils.info(TAG, "onLayout mMainSideContainer getTranslationX="
                            + mMainSideContainer.getTranslationX()
                            + ",getX=" + mMainSideContainer.getX()
                            + ",getLeft=" + mMainSideContainer.getLeft()
                            + ",getWidth=" + mMainSideContainer.getWidth()
                            + ",isPhoneMainShowChange=" + isPhoneMainShowChange);
                    if (!isPhoneMainShowChange) {
                        setMainSideContainerTranslateX(mIsRtl ? -mMainSideContainer.getWidth() : mMainSideContainer.getWidth());
                        onContentSideMove(1.0f);
                    }
                }
            }
            // A modal main side above a nested side of show type 2 is kept at its configured width
            // plus line; a shown side moves with it and a shown nested side realigns.
            if (mContentSideView != null && getSideShowType() == 0
                    && mContentSideView.getSideShowType() == 2) {
                int mainLineWidth = mMainSideLine.getVisibility() == VISIBLE ? getLineWidth() : 0;
                int mainSideWidth = (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE ? getLandscapeSideWidth() : getPortraitSideWidth()) + mainLineWidth;
                if (Math.abs(mainSideWidth - mMainSide.getWidth()) > 1) {
                    LogUtils.info(TAG, "onLayout supply modal : " + mMainSide.getWidth() + " , viewWidth:" + mainSideWidth);

                    if (mCurrentState == 2) {
                        setMainSideContainerTranslateX(mIsRtl ? (float) -mainSideWidth : mainSideWidth);
                        statusViewMove(mIsRtl ? (float) -mainSideWidth : mainSideWidth);
                    }
                    ViewGroup.LayoutParams layoutParams = mMainSide.getLayoutParams();
                    layoutParams.width = mainSideWidth;
                    mMainSide.setLayoutParams(layoutParams);
                    if (mContentSideView.mCurrentState == 2) {
                        onContentSideMove(1.0f);
                    }
                }
            }

            // Added once: a 50 px by quarter-height strip at the start edge, matching the edge
            // zone in isCanSideDrag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mRectList.size() == 0) {
                    if (!mIsRtl) {
                        mRectList.add(new Rect(0,
                                0,
                                50,
                                mMainSideContainer.getHeight() / 4));
                    } else {
                        mRectList.add(new Rect(getWidth() - 50,
                                0,
                                getWidth(),
                                mMainSideContainer.getHeight() / 4));
                    }
                    setSystemGestureExclusionRects(mRectList);
                }
            }
            // The status-bar helper positions itself against the outer view when one exists.
            if (statusBarLine) {
                mStatusBarSideView.updatePosition(mSideView == null ? this : mSideView);
            }
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "onLayout", e);
        }
    }

    /**
     * 回调当前的进度
     */
    public void onMove(float percent) {
        if (null != mOnSideViewListener) {
            mOnSideViewListener.onSideMove(percent);
        }

        if (null != alphaView) {
            alphaView.setAlpha(percent);
        }
        if (mSplitView != null && isModalSplitFollow) {
            if (getShowType() == 0) {
                mSplitView.onSideMove(percent, mMainSideContainer.getTranslationX(), mMainSideContainer.getWidth());
            } else {
                mSplitView.resetSideMove();
            }
        }
        onContentSideMove(percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                startMainSideTranslationX = mMainSideContainer.getTranslationX();
                startContentTranslationX = mContentContainer.getTranslationX();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                followNum = 0;
                touchDownOffsetX = 0;
                mAccumulationX = 0;
                isPrepareMainSliding = true;
                // Refreshes show and mask types before the drag uses them.
                getSideShowType();
                mTouchX = ev.getX();
                mDraggedX = 0.0f;
                setBeingDragged(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    touchMoveX = ev.getX() - touchDownX;
                    if (Math.abs(touchMoveX) > mTouchSlop && !isInAnimMove()) {
                        if (isHorizontalMove(ev)) {
                            if (isDragAble(ev)) {
                                ViewParent parent = getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                                touchDownOffsetX = ev.getX() - touchDownX;
                                followNum = 0;
                                mAccumulationX = 0;
                                touchDownX = ev.getX();
                                touchDownY = ev.getY();
                                LogUtils.info(TAG, "ACTION_MOVE: touchDownX:" + touchDownX
                                        + " touchDownOffsetX:" + touchDownOffsetX);
                                setBeingDragged(true);
                                setCurState(1);
                            }
                        }
                    }
                }
                float newX = ev.getX();
                float dx = newX - mTouchX;
                mTouchX = newX;
                mUpdateOffset = dx;
                // 将开始拖动时的偏移量分摊到前几次移动中
                if (Math.abs(touchDownOffsetX) >= 20.0f) {
                    int followCount = 2;
                    if (Math.abs(touchDownOffsetX) > 50f) {
                        followCount = 4;
                    }
                    followNum++;
                    float offsetUpdate = touchDownOffsetX / followCount;
                    if (followNum > 0 && followNum <= followCount) {
                        if (followNum == 1) {
                            mUpdateOffset -= touchDownOffsetX;
                        }
                        mUpdateOffset += offsetUpdate;
                    }
                }
                mAccumulationX += mUpdateOffset;
                // Posts an immediate tick instead of waiting for the scheduled one.
                if ((mIsBeingDragged && getShowType() == 1) || getShowType() == 3) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    final int contentX = (int) mMainSideContainer.getX();
                    final int finalX = contentX + mMainSideContainer.getWidth();
                    final int contentY = (int) mMainSideContainer.getY();
                    final int finalY = contentY + mMainSideContainer.getWidth();
                    //在内容区域抬起时调整为正常速度
                    if (ev.getX() > contentX && ev.getY() < finalX && ev.getX() > contentY && ev.getY() < finalY) {
                        mStiffness = 300f;
                        mDampingRadio = 0.95f;
                    }
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    touchManager(mVelocityTracker.getXVelocity());
                    setBeingDragged(false);
                    // Fast releases follow their direction and slow ones the position. Example
                    // LTR: 800 shows, -800 hides, and 20 with translation 150 on a 360 side hides
                    // because 150 < 180.
                    if (mUpVelocity > MIN_VELOCITY) {
                        if (!mIsRtl) {
                            showSide(true, mEnableSlide, true);
                        } else {
                            hideSide(true, mEnableSlide, true);
                        }
                    } else if (mUpVelocity < -MIN_VELOCITY) {
                        if (!mIsRtl) {
                            hideSide(true, mEnableSlide, true);
                        } else {
                            showSide(true, mEnableSlide, true);
                        }
                    } else {
                        if ((int) mainSideDestTranslationX < mMainSideContainer.getWidth() / 2) {
                            hideSide(true, mEnableSlide, true);
                        } else {
                            showSide(true, mEnableSlide, true);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Re-applies the margin at once when the side is shown; otherwise the next show applies it.
     */
    public void openCompress() {
        openCompress = true;
        if (isSideShow()) {
            int lineWidth = (mMainSideLine.getVisibility() == VISIBLE) ? getLineWidth() : 0;
            int mainSideWidth = lineWidth
                    + (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE
                    ? getLandscapeSideWidth()
                    : getPortraitSideWidth());
            MarginLayoutParams transitionStart =
                    (MarginLayoutParams) mContentContainer.getLayoutParams();
            transitionStart.setMarginStart(mainSideWidth);
            mContentContainer.setLayoutParams(transitionStart);
        }
    }

    @Override
    public void processMessage(Message message) {
        if (message.what == MSG_WHAT_REFREH_SIDEBTN_CONFIGCHANGE) {
            configurationChangeInternal();
        }
    }

    /**
     * Effective only in size-based mode.
     */
    public void registerNavigationView(View navigationView) {
        if (mIsSizeBaseEnabled) {
            getNavigationController().registerNavigationView(navigationView);
        }
    }

    /**
     * 重建后恢复内容区域fragment并重新初始化侧边栏
     *
     * @param fragment
     */
    public void restoreContentAfterRecreate(Fragment fragment) {
        mContentFragment = fragment;
        initSide(null);
    }

    /**
     * Ticks start and stop only on a real change.
     */
    public void setBeingDragged(boolean beingDragged) {
        if (this.mIsBeingDragged != beingDragged) {
            LogUtils.info(TAG, "setBeingDragged: from : " + this.mIsBeingDragged + " , to :" + beingDragged);
            this.mIsBeingDragged = beingDragged;
            if (beingDragged) {
                startRefresh();
            } else {
                stopRefresh();
            }
        }
    }

    /**
     * 设置当前状态
     *
     * @param currentState
     */
    protected void setCurState(int currentState) {
        if (mCurrentState != currentState) {
            LogUtils.info(TAG, "setCurState from : " + mCurrentState + " , to :" + currentState);
            this.mCurrentState = currentState;
        }
        if (getSideShowType() == 1 && needSaveCompressStatus) {
            if (mSaveCompressState != currentState) {
                LogUtils.debug(TAG, "setCurState " + mCurrentState + ",needSaveCompressStatus " + needSaveCompressStatus);
                mSaveCompressState = currentState;
                if (mNeedRecordOpenState && mIsUserManualOperate) {
                    PreferenceUtils.put(
                            "key_rxui_sideview_open_state",
                            currentState,
                            mContext);
                }
            }
        }
    }

    /**
     * 设置是否禁用布局时的位置调整
     *
     * @param disableLayout true 禁用，false 不禁用
     */
    public void setDisableLayout(boolean disableLayout) {
        // Mirrored to the nested view.
        this.mDisableLayout = disableLayout;
        if (mContentSideView != null) {
            mContentSideView.mDisableLayout = disableLayout;
        }
    }

    public void setEnableSlideOut(boolean enableSlide) {
        LogUtils.debug(TAG, "setEnableSlideOut:" + mEnableSlideOut + ",to:" + enableSlide);
        mEnableSlideOut = enableSlide;
        if (mContentSideView != null) {
            mContentSideView.setEnableSlideOut(enableSlide);
        }
    }

    public void setEnableSlipping(boolean enableSlip) {
        LogUtils.debug(TAG, "setEnableSlipping:" + enableSlip);
        mEnableSlipping = enableSlip;
        if (mContentSideView != null) {
            mContentSideView.setEnableSlipping(enableSlip);
        }
    }

    public void setEnableSplitViewAnim(boolean enableSplitViewAnim) {
        getSideViewHelper().setEnableSplitViewAnim(enableSplitViewAnim);
    }

    /**
     * 是否需要记录拖拽后的侧边栏宽度
     *
     * @param needRecord
     */
    public void setIsNeedRecordAdjustSideWidth(boolean needRecord) {
        mNeedRecordAdjustSideWidth = needRecord;
    }

    /**
     * 是否需要记录侧边栏打开或收缩状态;默认不记录
     *
     * @param needRecord
     */
    public void setIsNeedRecordOpenState(boolean needRecord) {
        mNeedRecordOpenState = needRecord;
    }

    /**
     * 设置MainSideContainer的TranslateX来进行平移的操作
     *
     * @param translateX X的偏移量
     */
    protected void setMainSideContainerTranslateX(float translateX) {
        if (translateX == mMainSideContainer.getTranslationX()) {
            return;
        }
        mMainSideContainer.setTranslationX(translateX);
        if (mMainSideResizeHandleView != null && mIsMainSideResizeable) {
            if (translateX <= 0) {
                mMainSideResizeHandleView.setVisibility(View.GONE);
            } else {
                mMainSideResizeHandleView.setVisibility(View.VISIBLE);
                mMainSideResizeHandleView.setTranslationX(translateX
                        - mMainSideResizeHandleView.getLayoutParams().width / 2f);
            }
        }
    }

    /**
     * 设置遮罩是否可以点击操作，true 可以 ，false不可以
     *
     * @param maskViewClikable
     */
    public void setMaskViewClickable(boolean maskViewClikable) {
        LogUtils.debug(TAG, "setMaskViewClickable:" + maskViewClikable);
        mMaskViewClikable = maskViewClikable;
    }

    /**
     * 重定义点击遮罩触发的事件。
     *
     * @param maskViewOnClickListener
     */
    public void setMaskViewOnClickListener(View.OnClickListener maskViewOnClickListener) {
        // Applied only on change and mirrored to the nested view.
        if (this.maskViewOnClickListener != maskViewOnClickListener) {
            this.maskViewOnClickListener = maskViewOnClickListener;
            if (mContentSideView != null) {
                mContentSideView.setMaskViewOnClickListener(maskViewOnClickListener);
            }
            LogUtils.info(TAG, "setMaskViewOnClickListener : " + this.maskViewOnClickListener + ", to " + maskViewOnClickListener);
        }
    }

    /**
     * This view's alpha follows the open fraction in onMove.
     */
    public void setMovingView(View movingView) {
        alphaView = movingView;
    }

    /**
     * The nested view reports through the same listener.
     */
    public void setOnSideViewListener(OnSideViewListener listener) {
        mOnSideViewListener = listener;
        if (mContentSideView != null) {
            mContentSideView.setOnSideViewListener(listener);
        }
    }

    /**
     * A margin from setSideBtnTopMargin wins and is used as is. Otherwise the margin depends on
     * device class and ROM version, plus the status bar height when immersive and the status bar
     * is shown.
     */
    public void setSideBtnImmersive(boolean immersive) {
        MarginLayoutParams lp = (MarginLayoutParams) mSideControlButton.getLayoutParams();
        if (mSideControlButtonTopMargin != -1) {
            lp.topMargin = mSideControlButtonTopMargin;
        } else {
            if ((!DeviceUtils.isPad() && !VReflectionUtils.isOverSeas())) {
                lp.topMargin = VRomVersionUtils.getMergedRomVersion(mContext) >= 16 ?
                        DensityUtils.dp2px(mContext, 6f) : DensityUtils.dp2px(mContext, 19f);
            } else {
                if (DeviceUtils.isPad()) {
                    if (isPad6() | isFoldableUnfold()) {
                        lp.topMargin = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.torviria_rxui_sidecontrolbutton_top_margin_pad_os6_0);
                    } else {
                        lp.topMargin = DensityUtils.dp2px(mContext, 12f);
                    }

                } else {
                    lp.topMargin = VRomVersionUtils.getMergedRomVersion(mContext) >= 6 ?
                            DensityUtils.dp2px(mContext, 6.5f) : DensityUtils.dp2px(mContext, 12.5f);
                }
            }
            if (immersive && !NavigationUtils.isStatusBarHidden(mContext)) {
                lp.topMargin = lp.topMargin + ResourceUtils.getSystemDimension(mContext, "status_bar_height");
            }
        }
        mSideControlButton.setLayoutParams(lp);
    }

    public void setSideBtnTopMargin(int topMargin) {
        mSideControlButtonTopMargin = topMargin;
    }

    /**
     * 展开侧边栏时控制按钮的位移
     */
    public void setSideOpenToggleBtnOffsetX(float X) {
        toggleTranDistance = -X;
    }

    public void setSidePosition(int start, int top) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) mSideControlButton.getLayoutParams();
        layoutParams.setMarginStart(start);
        layoutParams.topMargin = top;
        mSideControlButton.setLayoutParams(layoutParams);
    }

    public void setSwitchBtnVisibility(int visibility) {
        if (mSideControlButton == null) {
            return;
        }
        switchVisible = visibility;
        mSideControlButton.setVisibility(visibility);
    }

    /**
     * Forwarded only when a resize handle exists.
     */
    public void setUpdateTimePeriod(int millisecond) {
        if (mMainSideResizeHandleView != null) {
            mMainSideResizeHandleView.setUpdateTimePeriod(millisecond);
        }
    }

    /**
     * Navigation state 2 hides the button and 1 follows the preference; without a decisive state,
     * width type 2 hides it. The preference hides only for GONE, so -1 or INVISIBLE show the
     * button.
     */
    protected void setupNavigationView() {
        if (mNavigationControlDelegate != null) {
            int support = mNavigationControlDelegate.getNavigationState(currentDeviceInfo);
            if (support == 2) {
                mSideControlButton.setVisibility(View.GONE);
                return;
            } else if (support == 1) {
                if (switchVisible == View.GONE) {
                    mSideControlButton.setVisibility(View.GONE);
                } else {
                    mSideControlButton.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        int sizeWidthType = SplitWidthUtils.getWidthType(currentDeviceInfo.getWindowWidth());

        if (sizeWidthType == 2) {
            mSideControlButton.setVisibility(View.GONE);
        } else {
            if (switchVisible == View.GONE) {
                mSideControlButton.setVisibility(View.GONE);
            } else {
                mSideControlButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Standard triad copies the split view's layout priority for key 8, double triad copies the
     * nested side's; unknown modes return null. It reads mSplitView or mContentSideView, so those
     * must exist; init calls it after creating them.
     */
    protected DeviceKeys setupPriorityConfig(DeviceKeys keys) {
        if (keys != null) {
            if (mCurrentTemplateMode == TEMPLATE_STANDARD_TRIAD) {
                LayoutPriority layoutPriority = mSplitView.getUiLayoutPriority(8);
                if (keys.getPriorityConfig(8) != null) {
                    PriorityConfig priorityConfig = keys.getPriorityConfig(8);
                    if (priorityConfig instanceof PriorityWidthConfig) {
                        ((PriorityWidthConfig) priorityConfig).setSupplyLayoutPriority(layoutPriority);
                    } else {
                        priorityConfig.getContentConfig().setLayoutPriority(layoutPriority);
                    }
                }
            } else if (mCurrentTemplateMode == TEMPLATE_DOUBLE_TRIAD) {
                LayoutPriority layoutPriority = mContentSideView.getUiLayoutPriority(8);
                if (keys.getPriorityConfig(8) != null) {
                    keys.getPriorityConfig(8).getContentConfig().setLayoutPriority(layoutPriority);
                }
            } else if (mCurrentTemplateMode != TEMPLATE_DEFAULT) {
                keys = null;
            }
            return keys;
        } else {
            return null;
        }
    }

    /**
     * A configured class is built by reflection with (View, DeviceInfo2, int); when that yields
     * nothing the default config is used.
     */
    protected void setupSizeBasedConfig(DeviceInfo2 configInfo, int mTemplateMode, String customizeClazzPath) {
        if (customizeClazzPath != null) {
            Object instance = VReflectionUtils.newInstance(customizeClazzPath,
                    new Class[]{View.class, DeviceInfo2.class, Integer.TYPE},
                    new Object[]{this, configInfo, Integer.valueOf(mTemplateMode)});
            if (instance != null) {
                mMainSideSizeDimensionConfig = (SideSizeDimensionConfig) instance;
            }
        }
        if (mMainSideSizeDimensionConfig == null) {
            mMainSideSizeDimensionConfig = new SideSizeDimensionConfig(this, configInfo, mTemplateMode);
        }
    }

    public void showSupplySide(boolean animate, boolean enableSlide) {
        showSupplySide(animate, enableSlide, false);
    }

    protected void showSupplySide(boolean animate, boolean enableSlide, boolean isSpringAnimate) {
        LogUtils.debug(TAG, "showSupplySide");
        SideMessage message = new SideMessage();
        message.animate = animate;
        message.enableSlide = enableSlide;
        message.springAnimate = isSpringAnimate;
        message.msgCode = 4;
        handleMsg(message);
    }

    /**
     * With a status-bar line, RTL positions the line relative to its current left edge and LTR
     * uses progress directly; the mask follows progress in both cases.
     */
    protected void statusViewMove(float progress) {
        if (statusBarLine) {
            mStatusBarSideView.setLineX(mIsRtl ? mStatusBarSideView.getLineView().getLeft() + progress : (int) progress);
            mStatusBarSideView.setMaskX((int) progress);
        } else {
            mMaskView.setX(progress);
        }
    }

    /**
     * Only one button moves: in a nested container this button while the nested side is hidden;
     * alone this button; otherwise the outer button when this one is gone. Foldables without
     * translation keep it still.
     */
    @Deprecated
    protected void toggleBtnMove(float moveX) {
        if (isFoldTranslationDisabled()) {
            //折叠屏上未开启平移时toggleButton不跟随位移
            return;
        }
        if (mIsContentSideView || mContentSideView != null) {
            if (mIsContentSideView && mContentSideView != null) {
                if (mSideControlButton.getVisibility() == View.VISIBLE
                        && mContentSideView.isSideHide()) {
                    mSideControlButton.setTranslationX(moveX);
                }
            }
        } else {
            if (mSideView == null) {
                mSideControlButton.setTranslationX(moveX);
            } else {
                if (mSideControlButton.getVisibility() == View.GONE && mSideView != null) {
                    mSideView.mSideControlButton.setTranslationX(moveX);
                }
            }
        }
    }

    protected void toggleBtnMoveX(float moveX) {
        toggleBtnMove(moveX);
    }

    /**
     * Same button choice as toggleBtnMove, without the foldable check.
     */
    protected void toggleBtnMoveY(float moveY) {
        if (mIsContentSideView || mContentSideView != null) {
            if (mIsContentSideView && mContentSideView != null) {
                if (mSideControlButton.getVisibility() == View.VISIBLE
                        && mContentSideView.isSideHide()) {
                    mSideControlButton.setTranslationY(moveY);
                }
            }
        } else {
            if (mSideView == null) {
                mSideControlButton.setTranslationY(moveY);
            } else {
                if (mSideControlButton.getVisibility() == View.GONE && mSideView != null) {
                    mSideView.mSideControlButton.setTranslationY(moveY);
                }
            }
        }
    }

    /**
     * Alone: an open supply side hides, a hidden supply side hides the main side, else the main
     * side toggles. In a nested container a hidden nested side opens first, an open main side
     * closes, and otherwise mLastMainShow alternates between opening the main side and closing the
     * nested one.
     */
    public void toggleSide(boolean animate) {
        LogUtils.debug(TAG, "toggleSide mEnableSlide " + mEnableSlide + ",mIsContentSideView=" + mIsContentSideView);
        if (!mEnableSlide) {
            return;
        }
        LogUtils.debug(TAG, "toggleSide animate is " + animate);
        if (!mIsContentSideView) {
            if (isSupplySideShow()) {
                hideSupplySide(animate);
            } else if (isSupplySideHide()) {
                hideSide(animate);
            } else {
                if (isSideShow()) {
                    hideSide(animate);
                } else {
                    showSide(animate);
                }
            }
        } else {
            if (mContentSideView != null && mContentSideView.isSideHide()) {
                mContentSideView.showSide(animate);
            } else if (isSideShow()) {
                hideSide(animate);
            } else {
                if (mContentSideView != null && mContentSideView.isSideShow() && isSideHide() && !mLastMainShow) {
                    showSide(animate);
                    mLastMainShow = true;
                } else if (mContentSideView != null) {
                    mContentSideView.hideSide(animate);
                    mLastMainShow = false;
                }
            }
        }
    }

    /**
     * Returns null unless size-based mode with a priority strategy.
     */
    protected PriorityConfig tryUpdatePriorityWidth(int measureWidth) {
        if (!mIsSizeBaseEnabled) {
            return null;
        }
        if (initSideStrategy != null && initSideStrategy instanceof PriorityStrategy) {
            return ((PriorityStrategy) initSideStrategy).tryUpdatePriorityWidth(currentDeviceInfo, measureWidth);
        }
        return null;
    }

    public void unregisterNavigationView(View navigationView) {
        if (mIsSizeBaseEnabled) {
            getNavigationController().unregisterNavigationView(navigationView);
        }
    }

    /**
     * Null is ignored; a priority config from the previous priority strategy is carried over, and
     * the nested view gets the same strategy.
     */
    public void updateInitSideStrategy(InitSideStrategy initSideStrategy) {
        LogUtils.info(TAG, "updateInitSideStrategy : " + initSideStrategy);
        if (initSideStrategy != null) {
            if (this.initSideStrategy != null
                    && this.initSideStrategy instanceof PriorityStrategy
                    && initSideStrategy instanceof PriorityStrategy) {
                //复用前次更新的布局优先级配置
                DeviceKeys lastDeviceKeys = ((PriorityStrategy) this.initSideStrategy).getPriorityLayoutConfig();
                ((PriorityStrategy) initSideStrategy).setPriorityLayoutConfig(lastDeviceKeys);
            }
            this.initSideStrategy = initSideStrategy;
            if (mContentSideView != null) {
                mContentSideView.updateInitSideStrategy(initSideStrategy);
            }
        }
    }

    /**
     * Nested mode: the side fragment goes to the nested view and the supply fragment into
     * main_side; otherwise the side fragment goes into main_side with a tag. Commits allow state
     * loss, so a call after state saving does not throw.
     */
    private void updateSideFragment(Fragment sideFragment, Fragment supplyFragment, boolean addToWindow) {
        if (mIsContentSideView) {
            addContentSideFragment(sideFragment, addToWindow);
            mSideFragment = supplyFragment;
            if (mFragmentManager == null) {
                LogUtils.warn(TAG, "updateSideFragment mFragmentManager is null!");
                return;
            }
            if (mSideFragment == null) {
                LogUtils.warn(TAG, "updateSideFragment mSideFragment is null!");
                return;
            }
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_side, mSideFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            mSideFragment = sideFragment;
            if (mFragmentManager == null) {
                LogUtils.warn(TAG, "updateSideFragment mFragmentManager is null!");
                return;
            }
            if (mSideFragment == null) {
                LogUtils.warn(TAG, "updateSideFragment mSideFragment is null!");
                return;
            }
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_side, mSideFragment, "SideFragmentTAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
        LogUtils.info(TAG, "updateSideFragment mIsTriad is false , mIsContentSideView : " + mIsContentSideView
                + " , fragment : " + sideFragment + " , supplyFragment : " + supplyFragment);
    }

    /**
     * addToWindow decides between adding and replacing in the nested view.
     */
    protected void addContentSideFragment(Fragment fragment, boolean addToWindow) {
        if (mContentSideView != null) {
            if (addToWindow) {
                mContentSideView.addSideFragment(fragment, null);
            } else {
                mContentSideView.replaceSideFragment(fragment, null);
            }
        }
    }

    public boolean canHideSupplySide(boolean enableSlide) {
        if (!enableSlide) {
            LogUtils.warn(TAG, "canHideSupplySide you need enableSlide!");
            return false;
        }
        LogUtils.warn(TAG, "canHideSupplySide you need add supplyFragment!");
        return false;
    }

    public boolean canShowSupplySide(boolean enableSlide) {
        if (!enableSlide) {
            LogUtils.warn(TAG, "canShowSupplySide you need enableSlide!");
            return false;
        }
        LogUtils.warn(TAG, "canShowSupplySide you need add supplyFragment!");
        return false;
    }

    /**
     * Re-runs the display logic only when the device info changed; the button margin and toolbar
     * are refreshed either way.
     */
    private void configurationChangeInternal() {
        DeviceInfo2 deviceInfo = getDeviceInfo(getContext());
        if (!deviceInfo.equals(currentDeviceInfo)) {
            onDisplayChanged(deviceInfo);
        }
        updateSideBtnImmersiveState();
        if (mIsCoordinateToolbar && mVToolbarDelegate != null) {
            mVToolbarDelegate.onConfigurationChanged();
        }
        mLastShowType = mShowType;
    }

    /**
     * 根据窗口区域与屏幕区域的差值判断当前窗口停靠的方向
     */
    private int getCurrentDockedSide() {
        Rect windowBounds = getWindowBounds(mContext.getResources().getConfiguration());
        int dockSide = DOCKED_INVALID;
        if (windowBounds == null) {
            return dockSide;
        }
        Display defaultDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(metrics);
        Rect displayBounds = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        if (windowBounds.left - displayBounds.left < displayBounds.right - windowBounds.right) {
            dockSide = DOCKED_LEFT;
        } else if (windowBounds.left - displayBounds.left > displayBounds.right - windowBounds.right) {
            dockSide = DOCKED_RIGHT;
        } else {
            if (windowBounds.top - displayBounds.top < displayBounds.bottom - windowBounds.bottom) {
                dockSide = DOCKED_TOP;
            } else if (windowBounds.top - displayBounds.top > displayBounds.bottom - windowBounds.bottom) {
                dockSide = DOCKED_BOTTOM;
            }
        }
        LogUtils.debug(TAG,
                "getCurrentDockedSide displayBounds = " + displayBounds + " ,mAppBounds = " + windowBounds + " ,dockSide = " + dockSide);
        return dockSide;
    }

    private int getLandscapeContentState() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return mUnfoldLandscapeContentState;
        }
        return mLandscapeContentState;
    }

    private int getLandscapeMaskViewType() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return unfoldLandscapeMaskViewType;
        }
        return landscapeMaskViewType;
    }

    /**
     * The strategy's width wins once an init param exists; the attribute is only a fallback.
     */
    private int getLandscapeSideWidth() {
        if (getInitSideParam() != null && initSideStrategy != null && currentDeviceInfo != null) {
            return initSideStrategy.getSideWidthByDefault(this, currentDeviceInfo, getInitSideParam());
        }
        return landscapeSideWidth;
    }

    private int getPortraitContentState() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return mUnfoldPortraitContentState;
        }
        return mPortraitContentState;
    }

    private int getPortraitMaskViewType() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return unfoldPortraitMaskViewType;
        }
        return portraitMaskViewType;
    }

    /**
     * Same rule as the landscape width, without the device info check.
     */
    private int getPortraitSideWidth() {
        if (getInitSideParam() != null && initSideStrategy != null) {
            return initSideStrategy.getSideWidthByDefault(this, currentDeviceInfo, getInitSideParam());
        }
        return portraitSideWidth;
    }

    private int getSlideModel() {
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")) {
            return unfoldSlideModel;
        }
        return slideModel;
    }

    /**
     * 通过反射获取窗口的应用区域
     */
    private static Rect getWindowBounds(Configuration configuration) {
        try {
            Class<?> configurationClass = configuration.getClass();
            if (windowConfigurationField == null) {
                windowConfigurationField = configurationClass.getField("windowConfiguration");
            }
            windowConfigurationField.setAccessible(true);
            Object windowConfiguration = windowConfigurationField.get(configuration);
            if (windowConfiguration != null) {
                Class<?> windowConfigurationClass = windowConfiguration.getClass();
                if (getWindowingModeMethod == null) {
                    getWindowingModeMethod = windowConfigurationClass.getMethod("getAppBounds");
                }
                if (getWindowingModeMethod != null) {
                    return (Rect) getWindowingModeMethod.invoke(windowConfiguration);
                }
            }
        } catch (Exception e) {
            LogUtils.error("TAG", "getWindowBoundsWidth Reflect failed : " + e.getMessage());
        }
        return null;
    }

    /**
     * True on a folded or unfolded foldable unless the unfold_translation attribute enabled
     * translation.
     */
    private boolean isFoldTranslationDisabled() {
        return currentDeviceInfo != null && (TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold")
                || TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable")) && !mFoldableTranslation;
    }

    /**
     * Parses as (unfolded and overseas) ? version at least 7 : version at least 16, so any other
     * device needs version 16.
     */
    private boolean isFoldableUnfold() {
        float mergedRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        return TextUtils.equals(currentDeviceInfo.getDeviceType(), "foldable_unfold") && VReflectionUtils.isOverSeas()
                ? mergedRomVersion >= 7.0 : mergedRomVersion >= 16.0f;
    }

    private boolean isPad6() {
        return DeviceUtils.isPad() && VRomVersionUtils.getMergedRomVersion(mContext) >= 16.0f;
    }

    private void releaseAnimator() {
        if (mAnimateAdapter != null) {
            mAnimateAdapter.release();
        }
    }

    /**
     * Reports the button as a clickable text item whose description follows isSideShow when the
     * node is built.
     */
    private void setNavigationBtnAccessibility() {
        if (mContext != null && mSideControlButton != null) {
            ViewCompat.setAccessibilityDelegate(mSideControlButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setCheckable(false);
                    info.setClassName(TextView.class.getName());
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    if (isSideShow()) {
                        info.setContentDescription(mContext.getString(R.string.side_button_content_description_unfold));
                    } else {
                        info.setContentDescription(mContext.getString(R.string.side_button_content_description_pack));
                    }
                }
            });
        }
    }

    /**
     * Landscape shows the mask for responsive state 32, or 16 with landscape content state 0;
     * portrait when its content state is 0.
     */
    private boolean shouldShowMask() {
        if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            return mResponsiveState == 32 || (mResponsiveState == 16 && getLandscapeContentState() == 0);
        }
        return getPortraitContentState() == 0;
    }

    /**
     * factor scales velocity against the usable range, giving stiffness 200 + 120 * factor and
     * damping 0.9 + 0.05 * factor. Example: maximum 8000 and velocity 3975 give factor 0.5,
     * stiffness 260 and damping 0.925.
     */
    private void springForceByFactor(float upVelocity) {
        mUpVelocity = (int) upVelocity;
        // 根据速度计算弹簧刚度与阻尼系数
        float factor = upVelocity / (mMaximumVelocity - MIN_VELOCITY);
        mStiffness = 200 + 120 * factor;
        mDampingRadio = 0.9f + factor * 0.050000012f;
        LogUtils.info(TAG, "springForceByFactor mStiffness=" + mStiffness + " , mDampingRadio=" + mDampingRadio);
    }

    private void startRefresh() {
        mRefreshHandler.removeMessages(WHAT_UPDATE_WINDOW);
        mRefreshHandler.sendEmptyMessage(WHAT_UPDATE_WINDOW);
    }

    private void stopRefresh() {
        mRefreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 手势操作 参数velocity为Up事件时的输入速度
     */
    private void touchManager(float velocity) {
        LogUtils.info(TAG, "touchManager : velocity=" + velocity);
        mUpVelocity = 0;
        if (velocity < -MIN_VELOCITY) {
            mStiffness = 300f;
            mDampingRadio = 0.95f;
            float up = Math.min(18000f, Math.abs(velocity));
            up = Math.signum(velocity) * up;
            mUpVelocity = (int) up;
        } else if (velocity < MIN_VELOCITY) {
            if (mMainSideContainer.getTranslationX() > (mMainSideContainer.getWidth() / 2F)) {
                mStiffness = 200f;
                mDampingRadio = 0.9f;
            } else {
                mStiffness = 300f;
                mDampingRadio = 0.95f;
            }
        } else {
            springForceByFactor(velocity);
        }
    }

    /**
     * Announces only while accessibility is enabled; the manager is fetched once.
     */
    private void tryAnnounceForAccessibility(boolean open) {
        if (mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()) {
            mSideControlButton.announceForAccessibility(mContext.getString(open ?
                    R.string.side_button_state_unfold : R.string.side_button_state_pack));
        }
    }

    /**
     * Only in size-based nested mode with the nested side shown: when the content width changes,
     * the nested priority layout is recomputed and the nested side is snapped to its new width
     * without animation.
     */
    private void tryPreCalcContentWidth(int recentMargin) {
        if (!mIsContentSideView || mContentSideView == null) {
            return;
        }
        if (!mIsSizeBaseEnabled || !mContentSideView.isSideShow()) {
            return;
        }
        // Skips when the content already has this measured width.
        if (mContentContainer.getMeasuredWidth() == recentMargin) {
            return;
        }
        PriorityConfig pc = mContentSideView.tryUpdatePriorityWidth(recentMargin);
        if (pc == null) {
            return;
        }
        VLogUtils.d("ContentSide", "Calc priority result: side width is " + pc.getSideConfig().getWidth()
                + " content width is " + pc.getContentConfig().getWidth());
        mContentSideView.updateSideWidth(mContentSideView.ORIENTATION, mContentSideView.mShowType);
        mContentSideView.showSide(false, true);
    }

    private void updateSideBtnImmersiveState() {
        if (getCurrentDockedSide() == DOCKED_BOTTOM) {
            setSideBtnImmersive(true);
        } else {
            setSideBtnImmersive(true);
        }
    }

    /**
     * 拖动过程中定时刷新侧边栏位置
     */
    private class RefreshHandler extends Handler {
        RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == WHAT_UPDATE_WINDOW) {
                // The next tick is scheduled before the move is applied, so ticks continue every
                // 16 ms until stopRefresh; the accumulated move is then cleared.
                mRefreshHandler.removeMessages(WHAT_UPDATE_WINDOW);
                mRefreshHandler.sendEmptyMessageDelayed(WHAT_UPDATE_WINDOW, WHAT_UPDATE_TIME);
                onDraggedUpdate(mAccumulationX);
                mUpdateOffset = 0f;
                mAccumulationX = 0f;
            }
        }
    }
}
