package com.vivo.penengine.toolpicker.view;
import com.torviria.core.utils.VReflectionUtils;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import androidx.dynamicanimation.animation.FlingAnimation;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.listener.OnToolPickerMoveListener;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;
import com.evmerel.widget.common.view.ReboundOverScroller;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Window;
import androidx.core.view.ViewCompat;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import androidx.dynamicanimation.animation.DynamicAnimation;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import java.util.HashSet;
import com.vivo.penengine.common.util.DisplayUtil;
import android.annotation.SuppressLint;
import android.os.Build;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import vivo.app.themeicon.SystemFilletListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.core.view.ViewCompat;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;
import java.util.ArrayList;
import android.view.Surface;
import android.content.ComponentName;
import com.vivo.penengine.common.util.SPUtils;
import android.graphics.RectF;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.MathUtil;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.ViewOutlineProvider;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;
import com.evmerel.widget.common.view.ReboundOverScroller.ScrollerListener;
import com.vivo.penengine.toolpicker.util.ToolPickerUtil;
import util.ListUtils;
import android.graphics.Color;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import android.view.Gravity;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import android.view.animation.LinearInterpolator;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import android.content.res.Configuration;
import android.os.Message;
import androidx.core.content.ContextCompat;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.easypicker.listener.StateChangeListener;
import com.vivo.penengine.engine.view.VivoCanvasView;
import android.view.WindowInsets;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;
import android.os.Handler;

/**
 * Root view of the tool picker. As a FrameLayout it also takes clicks, draw-status events, stylus
 * gesture callbacks and pen data changes, so one instance holds the pen, color, lasso and eraser
 * controls, their popups and the drag and fling state.
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * Appending hashCode() gives each picker its own log tag, so log lines from several pickers
     * alive at once can be told apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();
    private final Context mContext;
    //整体控件父容器
    private InterceptFrameLayout mRootLayout;
    private ViewGroup mParentViewGroup;
    private ViewTreeObserver mDecorViewTreeObserver;
    private BaseHoverLayout mTargetImgLayout;
    private FrameLayout mUndoRedoLayout;
    private LinearLayout mContentChildLayout;
    //控件容器
    private ContentLayout mContentLayout;
    //设置菜单视图
    private LinearLayout mSettingLayout;
    private SymbolImageView mSettingView;
    //笔容器
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mMarkPenLayout;

    private FrameLayout mFavoriteLayout;

    //笔滑动View
    private InterceptScrollView mPenScrollView;
    //笔视图
    private ImageView mPencilImageView;
    private ImageView mBallPointPenImageView;
    private ImageView mBallPointPenImageViewColor;
    private ImageView mBallPointPenImageViewShadow;
    private ImageView mFountainPenImageView;
    private ImageView mFountainPenImageViewColor;
    private ImageView mFountainPenImageViewShadow;
    private ImageView mWatercolorPenImageView;
    private ImageView mWatercolorPenImageViewColor;
    private ImageView mWatercolorPenImageViewShadow;
    private ImageView mMarkPenImageView;
    private ImageView mMarkPenImageViewColor;
    private ImageView mMarkPenImageViewShadow;
    private ImageView mPencilImageViewColor;
    private ImageView mPencilImageViewShadow;
    private ImageView mEraseImageViewShadow;

    private ImageView mFavoriteImageView;
    //笔蒙层
    private View mLeftPenMaskView;
    private View mRightPenMaskView;
    //色彩容器
    private RelativeLayout mColorLayout;
    private CircleColorView mRedColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;
    private CircleColorView mBlackColorView;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;
    private List<CircleColorView> mColorViews;
    //图形拾取器按钮
    private FrameLayout mTargetLayout;
    private ImageView mTargetImageView;
    private ImageView mTargetImageViewColor;
    private ImageView mTargetImageViewShadow;
    private View mTipView;
    //套索容器
    private FrameLayout mLassoLayout;
    //套索按钮
    private ImageView mLassoImageView;
    private ImageView mLassoImageViewShadow;
    private boolean mInterceptTouchEvent;//拦截事件，不将其传递给子view
    //套索功能提示
    private TextView mLassoTipView;
    private VTipsPopupWindow mLassoTipPopupWindow;
    private View mLassoTipAnchorView;
    /**
     * This initializer runs after the FrameLayout constructor has returned, so getContext()
     * already holds the context here.
     */
    private final int LASSO_TIP_LEFT_X_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_left_x_offset);
    /**
     * Set by the constructor that does not delegate; the left tip sits at the common y offset.
     */
    private final int LASSO_TIP_LEFT_Y_OFFSET;
    private final int LASSO_TIP_TOP_Y_OFFSET;
    private final int LASSO_TIP_RIGHT_Y_OFFSET;
    private final int LASSO_TIP_RIGHT_X_OFFSET;
    private final int LASSO_TIP_Y_OFFSET;
    private final int LASSO_TIP_X_OFFSET;

    //橡皮容器
    private CustomFrameLayout mEraseLayout;
    //橡皮按钮
    private ImageView mEraseImageView;
    //撤销按钮
    private SymbolImageView mUndoImageView;
    //恢复按钮
    private SymbolImageView mRedoImageView;
    private boolean mIsNeedToHideUndoRedoLayout;

    private FilletManager.FilletStatusListener mFilletStatusListener;
    private boolean mIsUpForPanelStatusVCode;
    private BrushFavoritesSideView.VivoToolPickerStatus mVivoToolPickerStatus;
    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
    private BrushFavoritesSideView mBrushFavoritesSideView;
    private ShadowLayout mShadowLayout;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private PopupWindow mDismissPopupWindow;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private int mDoubleClickCustomTooType;
    private int mDoubleClickStylusBodySwitch;
    private int mLightPinchCustomTooType;
    private int mLightPinchStylusBodySwitch;
    private WindowUtil.ActivityWindowState mLastWindowState;
    private WindowUtil.ActivityWindowState mCurWindowState;
    private boolean mIsPortrait;//界面的方向
    private WindowUtil.ActivityWindowState mCurWindowStateForSideView;
    private WindowUtil.ActivityWindowState mLastWindowStateForSideView;
    private boolean mIsPointErase;// 当前是否是笔尖橡皮类型
    private Pair<Rect, Float> mFreeformTaskInfo;//自由窗口task的尺寸和dpi
    private boolean mCanUndoInTransferMode;//能转移画笔的情况下是否可以撤销
    private boolean mCanRedoInTransferMode;//能转移画笔的情况下是否可以恢复
    private DoodleView mDoodleView;

    private boolean mIsSplitScreenMode;
    private boolean mHasEnteredContentMoveLogic;
    private boolean mIsNightModeForOnConfigurationChanged;

    //界面属性
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private boolean mLastStatusIsNarrowed;
    private String mLastStatusLocation;
    private boolean mIsNightMode;
    private boolean mIsRotationCanceled;
    private PickerStatus mPickerStatus;//整个工具箱显示的状态
    private static final int MIN_VELOCITY = 4161;
    private static final int MAX_VELOCITY = 5300;

    private static final int POP_UP_WINDOW_REPEAT_DURATION = 100;

    private boolean mPenChangeFromInternal;//是否是内部切笔
    private final MainHandler mMainHandler;
    private ShowStatus mShowStatus;
    /**
     * Message codes for mMainHandler. Each value must stay distinct, or one kind of message would
     * be handled as another.
     */
    private static final int MSG_INIT_PICKER_LOCATION = 1;
    private static final int MSG_UPDATE_PICKER_LOCATION_FOR_NARROW = 2;
    private static final int MSG_UPDATE_PICKER_LOCATION_FOR_EXPAND = 3;
    private static final int MSG_UPDATE_PICKER_SIZE = 4;
    private static final int MSG_SHOW_PICKER = 5;
    private static final int MSG_HIDE_PICKER = 6;
    private static final int MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE = 7;
    private static final int MSG_BACKSPACE_ITEM_CLICK = 8;

    private static final float MINI_PICKER_ZOOM_IN_RADIUS = 29f;
    private static final int CLICK_DURATION = 500;
    private int mCachedSystemRaiseAmount;
    private ValueAnimator mRotationAnimator;
    private ValueAnimator mTranslationAnimator;
    private ValueAnimator mZoomInAnimator;
    private ValueAnimator mZoomOutAnimator;
    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;
    private AnimatorSet mPenAnimatorSet;
    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mNarrowAnimator;
    private ValueAnimator mExpandAnimator;

    private OnAnimatorEndCallback mShowEndCallback;
    private OnAnimatorEndCallback mHideEndCallback;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    /**
     * Final, unlike the per-step end callbacks above, so it keeps the same object for the life of
     * the picker.
     */
    private final OnAnimatorEndCallback mAllAnimatorEndCallback;

    // 用于形状拾取器
    private EasyPicker mEasyPicker;
    private OnToolPickerMoveListener mToolPickerMoveListener;
    private boolean mForbidCloseBrushWindow;
    private boolean mIsTransferUndoRedoControl;
    private boolean mMiniPickerIsClicked;
    // 橡皮
    private boolean mCanShowEraseSelectView;

    private UndoRedoClickListener mUndoRedoClickListener;
    private OnClickClearAllListener mClearAllListener;

    private boolean mIsWaitingToInit;
    private boolean mIsContentCanMove;
    private int mOriginMarginStart;
    private int mOriginMarginEnd;
    private boolean mIsPickerWaitingToShow;

    private boolean mNeedDismissPopupWindow;
    private long mPopupWindowDismissTime;
    private long mPopupWindowDownTime;
    private boolean mIsViewVisible;

    private Pen mPointErase;
    private Pen mWatercolorPen;
    private Pen mFountainPen;
    private Pen mPencil;
    private Pen mBallPointPen;
    private Pen mMarkPen;
    private Pen mLasso;
    private Pen mCurrentPen;
    private Pen mStrokeErase;
    private ViewGroup mCurrentPenView;
    /**
     * Final, so the set object is fixed; only its contents can change.
     */
    private final Set<Integer> mEnablePenTypes;

    //是否开启自动拨爪
    private boolean mIsAutoMiniSwitchOn;
    private static final float CUBIC_FRICTION = 20.0f;
    private static final float CUBIC_TENSION = 152.0f;

    // x、y轴 fling运动的动画控制器
    private FlingAnimation mXFlingAnimation;
    private FlingAnimation mYFlingAnimation;

    // x、y轴 随动运动的动画控制器
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;
    private static final float PICKER_DRAG_FACTOR1 = 0.6f;
    private static final float PICKER_DRAG_FACTOR2 = 0.5f;

    private static final int MINI_PICKER_RADIUS = 34;// 拨爪半径
    private static final float MINI_PICKER_STOP_EDGE_MARGIN = 37f;
    private static final int MINI_PICKER_CLICK_OFFSET = 8;

    private static final float TARGET_VIEW_SCALE_MARGIN = 15.0f;
    private static final int POP_UP_WINDOW_OFFSET = 6;

    // 自动拨爪
    private static final int AUTO_MINI_VELOCITY_TOP_OR_LEFT = -1;
    private static final int AUTO_MINI_VELOCITY_BOTTOM_OR_RIGHT = 1;
    private static final int AUTO_MINI_VELOCITY_NO_MOVE = 0;
    private static final int ADSORB_SIDE_STOP_OFFSET = 8;

    private float mReboundLastX;
    private float mReboundLastY;
    //全局常量
    private static final float FLING_FRICTION = 0.12f;
    private static final int ADSORB_VELOCITY = 2100;
    private static final int ESCAPE_VELOCITY = 3800;
    public static final float HORIZONTAL_SIDE_EDGE_RATIO = 0.264f;
    public static final float VERTICAL_SIDE_EDGE_RATIO = 0.218f;
    private static final float SCROLLER_FRICTION = 1f;
    private static final float REBOUND_VELOCITY_MIN_FACTOR = 0.25f;
    private static final float REBOUND_VELOCITY_MAX_FACTOR = 0.3f;

    private boolean mHasInited;

    // 记录当前所要处理的中心视图
    private View mCenterView;
    private View mTargetCenterView;

    private boolean mIsNarrowCanceled;
    private boolean mIsExpandCanceled;

    private boolean mIsHideByExternal;

    private long mContentDownTime;
    private float mContentDownX;
    private float mContentDownY;

    private float mLastDx;
    private float mLastDy;

    private boolean mIsContentClick;

    /**
     * Pointer tracking for drags: last position, accumulated offset and current velocity on each
     * axis.
     */
    private float mLastX, mLastY, mMovedDx, mMovedDy, mCurVelocityX, mCurVelocityY;
    private float mCurrentX;
    private float mCurrentY;
    private float mDistanceX;
    private float mDistanceY;
    private float mMiniPickerDownX, mMiniPickerDownY; // 拨爪按下的位置
    private boolean mIsCanUpdateDistanceInNarrow;
    private int mCenterViewToTargetCenterViewVerticalDistance;
    private int mCenterViewToTargetCenterViewHorizontalDistance;

    private boolean mIsFirstInUseForSizeChange;

    private MotionEvent mLastMoveEvent;
    private VelocityTracker mVelocityTracker;
    private int mDownPointId;
    private float xVelocity;
    private float yVelocity;

    private boolean mIsUserMovePickerWithAutoMiniSwitchOn;
    private boolean mIsBluetoothPenConnected;
    private final Runnable mDoMiniRunnable;

    private boolean mIsEnteredPickerDownLogic;
    /**
     * Two separate flags, one for the pen animator set and one for the picker animator set.
     */
    private boolean mIsNeedAutoMiniButPenAniSetRunning, mIsNeedAutoMiniButPickerAniSetRunning;
    private int mCurrentBlurMode;
    private static final int CLICK_OFFSET = 20;

    private boolean isAddToWindow;
    private boolean isAddToViewGroup;

    private boolean mLastDraggable;

    private boolean mSpecialSceneRaiseEnabled;

    private boolean mIsLassoColorSetEmpty;

    private OnPickerShowStatusListener mPickerShowStatusListener;

    private boolean mIsNeedDampingEffect;

    private boolean mNeedUpdateRebound;
    private OnReboundCallback mReboundCallback;

    private boolean mIsTranslationCanceled;

    private float mRotationEndDegree;

    private HashMap<String, String> mVCodeParamsMap;

    /**
     * Created once per instance and never reassigned, so any removal can be given the same
     * reference that was registered.
     */
    private final VivoStylusGestureManager.PenConnectionCallback mPenConnectionCallback;
    private final ContentObserver mContentObserver;
    private final VivoStylusGestureManager.ServiceConnectionCallback mServiceConnectionCallback;
    private final ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener;
    private final BroadcastReceiver mFreeFormStatusReceiver;

    /**
     * Passes null attributes to the two-argument constructor, which passes default style 0 on to
     * the three-argument one.
     */
    public VivoToolPicker(Context context) {
        this(context, null);
    }

    private void setColorFilter(ImageView view, Pen pen) {
        // A null view is ignored, but pen is used without a check, so it must not be null.
        if (view == null) {
            return;
        }
        // Tints the image with the pen color. The opacity is applied separately below through view
        // alpha.
        view.setColorFilter(pen.getPenColor());
        // Maps the pen alpha onto the view's 0 to 1 range. For example, alpha 128 with a max of
        // 255 gives about 0.502. The division is done in float, so a max alpha of 0 gives Infinity
        // or NaN rather than throwing.
        view.setAlpha(pen.getPenAlpha() * 1.0f / pen.getMaxAlpha());
    }

    /**
     * Picks the split-screen or normal dimension set. Both branches pass width, height and top
     * margin in pixels, in that order.
     */
    private void setPenLayoutSize(FrameLayout layout, boolean isSplitScreen) {
        if (isSplitScreen) {
            // Each dimension is read from resources on every call, so the values follow the
            // current configuration.
            setPenLayoutSize(layout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen), mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_height_split_screen), mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_margin_top_split_screen));
        } else {
            setPenLayoutSize(layout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width), mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_height), mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_margin_top));
        }
    }

    public VivoToolPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tracks whether the picker was last shown or hidden. NONE means neither has been recorded
     * yet.
     */
    private enum ShowStatus {
        NONE, SHOWED, HIDDEN
    }

    /**
     * 窗口的位置属性
     */
    public enum PickerLocation {
        /**
         * 无位置
         */
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER;
    }

    /**
     * 拨爪方位信息
     */
    public enum MiniPickerLocation {
        /**
         * 无位置
         */
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM;
    }

    /**
     * vg状态信息
     */
    public enum PickerStatus {
        /**
         * 收缩过程中状态
         */
        NARROWING,
        /**
         * 收缩完成状态
         */
        NARROWED,
        /**
         * 展开过程中状态
         */
        EXPANDING,
        /**
         * 展开完成状态
         */
        EXPANDED;
    }

    /**
     * 窗口拖动时的位置信息
     */
    public enum PickerMoveLocation {
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,
        LEFT_TOP,
        CENTER_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM;
    }

    /**
     * Has a single method, so a lambda can be used for it.
     */
    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    /**
     * Has four methods, so it cannot be written as a lambda. X and Y updates come in separately,
     * each with that axis's velocity.
     */
    private interface OnReboundCallback {
        void onReboundXUpdate(float vX);

        void onReboundYUpdate(float vY);

        void onReboundEnd();

        void onFlingEnd();
    }


    public VivoToolPicker(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LASSO_TIP_X_OFFSET = (int) getResources().getDimension(R.dimen.lasso_tip_x_offset);
        LASSO_TIP_Y_OFFSET = (int) getResources().getDimension(R.dimen.lasso_tip_y_offset);
        LASSO_TIP_LEFT_Y_OFFSET = LASSO_TIP_Y_OFFSET;
        LASSO_TIP_TOP_Y_OFFSET = (int) getResources().getDimension(R.dimen.lasso_tip_top_y_offset);
        LASSO_TIP_RIGHT_X_OFFSET = (int) getResources().getDimension(R.dimen.lasso_tip_right_x_offset);
        LASSO_TIP_RIGHT_Y_OFFSET = (int) getResources().getDimension(R.dimen.lasso_tip_right_y_offset);
        mMainHandler = new MainHandler(Looper.getMainLooper());
        mEnablePenTypes = new HashSet<>();
        mAllAnimatorEndCallback = this::onPickerAnimationsFinished;
        mDoMiniRunnable = this::doMini;
        mOnWindowFocusChangeListener = this::handleWindowFocusChanged;
        mPenConnectionCallback = new VivoStylusGestureManager.PenConnectionCallback() {
            @Override
            public void onConnected() {
                setIsBluetoothPenConnected(true);
            }

            @Override
            public void onDisconnected() {
                setIsBluetoothPenConnected(false);
            }
        };
        // Once the stylus service is (re)connected, the pen's state is read from it again.
        mServiceConnectionCallback = () -> {
            VivoStylusGestureManager.PenConnectionStatus status =
                    VivoStylusGestureManager.getInstance(getContext()).getPenConnectionStatus();
            if (status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED
                    || status == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) {
                setIsBluetoothPenConnected(status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
            }
        };
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onSettingChanged(uri);
            }
        };
        // Entering or leaving a free-form window changes the picker's room.
        mFreeFormStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                mMainHandler.removeMessages(MSG_UPDATE_PICKER_SIZE);
                mMainHandler.sendEmptyMessage(MSG_UPDATE_PICKER_SIZE);
            }
        };
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        LayoutInflater.from(context).inflate(R.layout.vivo_tool_picker_layout, this, true);
        mContext = context;

        // The picker attaches itself to a window only when created with an Activity context. Other
        // contexts skip that step.
        if (mContext instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            addToWindow(window);
        }
        bindView();
        bindEvent();
        initOrUpdatePen();
    }

    /**
     * A null view is ignored. Alpha is the ratio of current to max transparency; for example, 128
     * / 255 gives about 0.5. A max of 0 makes the division yield Infinity, or NaN when both are 0.
     */
    private void setColorFilter(ImageView view, int color, float currentTransparency, float maxTransparency) {
        if (view == null) {
            return;
        }
        view.setColorFilter(color);
        float alpha = currentTransparency / maxTransparency;
        view.setAlpha(alpha);
    }

    private void setPenLayoutSize(final FrameLayout layout, final int width, final int height, final int topMargin) {
        final ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            // Returning when nothing changed avoids a setLayoutParams call, which requests a new
            // layout.
            if (layoutParams.height == height && layoutParams.width == width && layoutParams.topMargin == topMargin) {
                return;
            }
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.topMargin = topMargin;
            layout.setLayoutParams(layoutParams);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            if (layoutParams.height == height && layoutParams.width == width && layoutParams.topMargin == topMargin) {
                return;
            }
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.topMargin = topMargin;
            layout.setLayoutParams(layoutParams);
        } else {
            LogUtil.w(TAG, "setPenLayoutSize: unsupported LayoutParams type: " + params.getClass().getSimpleName());
            // The replacement is a fresh FrameLayout.LayoutParams with only width, height and top
            // margin set. Any other field of the old params is dropped.
            try {
                final FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(width, height);
                newParams.topMargin = topMargin;
                layout.setLayoutParams(newParams);
            } catch (Exception e) {
                LogUtil.e(TAG, "setPenLayoutSize: failed to create new LayoutParams", e);
            }
        }
    }

    /**
     * The static methods from here on give other classes in this package access to private fields
     * and methods of a given picker. Each one only reads a field or forwards a call.
     */
    static OnAnimatorEndCallback getNarrowEndCallback(VivoToolPicker picker) {
        return picker.mNarrowEndCallback;
    }

    static void callRealUpdatePickerLocationForExpand(VivoToolPicker picker) {
        picker.realUpdatePickerLocationForExpand();
    }

    static boolean isNeedUpdateRebound(VivoToolPicker picker) {
        return picker.mNeedUpdateRebound;
    }

    static void callRealUpdatePickerLocationForNarrow(VivoToolPicker picker) {
        picker.realUpdatePickerLocationForNarrow();
    }

    static InterceptScrollView getPenScrollView(VivoToolPicker picker) {
        return picker.mPenScrollView;
    }

    static void callReleaseValueAnimator(VivoToolPicker picker, ValueAnimator animator) {
        picker.releaseValueAnimator(animator);
    }

    static Pen getPointErase(VivoToolPicker picker) {
        return picker.mPointErase;
    }

    static void callResetColorSelect(VivoToolPicker picker) {
        picker.resetColorSelect();
    }

    static OnReboundCallback getReboundCallback(VivoToolPicker picker) {
        return picker.mReboundCallback;
    }

    static void callSaveLocationAndStatus(VivoToolPicker picker) {
        picker.saveLocationAndStatus();
    }

    static float getReboundLastX(VivoToolPicker picker) {
        return picker.mReboundLastX;
    }

    static void callSetCircleColor(VivoToolPicker picker, int color, boolean checked) {
        picker.setCircleColor(color, checked);
    }

    static float getReboundLastY(VivoToolPicker picker) {
        return picker.mReboundLastY;
    }

    static void callSetColorFilter(VivoToolPicker picker, ImageView view, int color, float currentTransparency,
            float maxTransparency) {
        picker.setColorFilter(view, color, currentTransparency, maxTransparency);
    }

    /**
     * This forwarder is public, unlike the others, so it can be reached from outside the package.
     */
    public static void invokeStartTranslationWithRebound(VivoToolPicker target,
                                                         PickerMoveLocation targetLocation,
                                                         PickerMoveLocation sourceLocation,
                                                         float velocityX, float velocityY,
                                                         float startX, float startY,
                                                         float endX, float endY,
                                                         DynamicAnimation animation,
                                                         float value, float velocity) {
        target.onTranslationXFlingUpdate(targetLocation, sourceLocation, velocityX, velocityY, startX, startY,
                endX, endY, animation, value, velocity);
    }

    static InterceptFrameLayout getRootLayout(VivoToolPicker picker) {
        return picker.mRootLayout;
    }

    static void callSetPenColorFilter(VivoToolPicker picker, ImageView view, Pen pen) {
        picker.setColorFilter(view, pen);
    }

    static ValueAnimator getRotationAnimator(VivoToolPicker picker) {
        return picker.mRotationAnimator;
    }

    static void callSetCurrentNoShadow(VivoToolPicker picker, ViewGroup group) {
        picker.setCurrentNoShadow(group);
    }

    static OnAnimatorEndCallback getRotationEndCallback(VivoToolPicker picker) {
        return picker.mRotationEndCallback;
    }

    static void callSetHandWritingEnable(VivoToolPicker picker, boolean enable) {
        picker.setHandWritingEnable(enable);
    }

    static ReboundOverScroller getScrollerX(VivoToolPicker picker) {
        return picker.mScrollerX;
    }

    static void callSetIsBluetoothPenConnected(VivoToolPicker picker, boolean connected) {
        picker.setIsBluetoothPenConnected(connected);
    }

    static ReboundOverScroller getScrollerY(VivoToolPicker picker) {
        return picker.mScrollerY;
    }

    static void callSetPenAlpha(VivoToolPicker picker, int alpha) {
        picker.setPenAlpha(alpha);
    }

    static SettingSelectPopupWindow getSettingSelectPopupWindow(VivoToolPicker picker) {
        return picker.mSettingSelectPopupWindow;
    }

    static void callSetPenColor(VivoToolPicker picker, int color, String colorName, String colorDescription) {
        picker.setPenColor(color, colorName, colorDescription);
    }

    static ShadowLayout getShadowLayout(VivoToolPicker picker) {
        return picker.mShadowLayout;
    }

    static void callSetPenInternal(VivoToolPicker picker, Pen pen) {
        picker.setPenInternal(pen);
    }

    static OnAnimatorEndCallback getShowEndCallback(VivoToolPicker picker) {
        return picker.mShowEndCallback;
    }

    static void callSetPenSizeLevel(VivoToolPicker picker, Pen.SizeLevel level) {
        picker.setPenSizeLevel(level);
    }

    static SizeSelectPopupWindow getSizeSelectPopupWindow(VivoToolPicker picker) {
        return picker.mSizeSelectPopupWindow;
    }

    static void callSetTargetImageShadow(VivoToolPicker picker) {
        picker.setTargetImageShadow();
    }

    static Pen getStrokeErase(VivoToolPicker picker) {
        return picker.mStrokeErase;
    }

    static void callSetTargetViewClipBounds(VivoToolPicker picker) {
        picker.setTargetViewClipBounds();
    }

    static ImageView getTargetImageViewColor(VivoToolPicker picker) {
        return picker.mTargetImageViewColor;
    }

    static void callShowByEasyPicker(VivoToolPicker picker) {
        picker.showByEasyPicker();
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
                startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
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
                mNarrowEndCallback = () -> expandToCenterBottomAfterRotation(isAnimation,
                        narrowHasRotation);
                // Cleared before the narrow or expand animator starts, so it is already false for
                // the whole run.
                mIsCanUpdateDistanceInNarrow = false;
                if (mPickerStatus == PickerStatus.NARROWED) {
                    startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
                } else {
                    startNarrowAnimator();
                }
            }
        } else if (mRootLayout.getRotation() == 90.0f || mRootLayout.getRotation() == -90.0f) {
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
            boolean rotationHasRotation = hasRotation;
            mRotationEndCallback = () -> resetAndExpandToCenterBottom(isAnimation,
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
                        if (!isNeedUpdateRebound(VivoToolPicker.this)) {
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
                        if (!isNeedUpdateRebound(VivoToolPicker.this)) {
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
                        if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimatorOf(
                                VivoToolPicker.this)) && !callIsAnimatorRunning(
                                VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                            setNeedUpdateRebound(VivoToolPicker.this, false);
                            getRootLayout(VivoToolPicker.this).setRotation(0);
                            getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                            callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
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
                        callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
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
                startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            } else {
                if (mPickerStatus == PickerStatus.NARROWED && hasRotation) {
                    releaseValueAnimator(mRotationAnimator);
                    mRootLayout.setRotation(0);
                    mTargetImgLayout.setRotation(0);
                    hasRotation = false;
                }
                boolean narrowHasRotation = hasRotation;
                mNarrowEndCallback = () -> expandToCenterTopAfterRotation(isAnimation,
                        narrowHasRotation);
                mIsCanUpdateDistanceInNarrow = false;
                if (mPickerStatus == PickerStatus.NARROWED) {
                    startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
                } else {
                    startNarrowAnimator();
                }
            }
        } else if (mRootLayout.getRotation() == 90.0f || mRootLayout.getRotation() == -90.0f) {
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
            boolean rotationHasRotation = hasRotation;
            mRotationEndCallback = () -> resetAndExpandToCenterTop(isAnimation,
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
                        if (!isNeedUpdateRebound(VivoToolPicker.this)) {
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
                        if (!isNeedUpdateRebound(VivoToolPicker.this)) {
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
                        if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimatorOf(
                                VivoToolPicker.this)) && !callIsAnimatorRunning(
                                VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                            setNeedUpdateRebound(VivoToolPicker.this, false);
                            getRootLayout(VivoToolPicker.this).setRotation(0);
                            getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                            callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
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
                        callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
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
     * 布局模式枚举
     */
    private enum LayoutMode {
        FULL_WITH_COLOR,      // 全屏模式（带颜色盘）
        SPLIT_WITH_COLOR,     // 分列模式（带颜色盘）
        SPLIT_WITHOUT_COLOR,  // 分列模式（不带颜色盘）
        SCROLLABLE            // 可滚动模式
    }

    /**
     * 吸附到左中位置
     */
    private void adsorbLeftCenter() {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        // Destination state is written before any animation starts. preLocation is captured first
        // so the translation call receives both the old and the new location.
        mCurPickerLocation = PickerLocation.LEFT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        if (mPickerStatus == PickerStatus.NARROWING
                || mPickerStatus == PickerStatus.NARROWED) {
            // 收缩态移动到左中

            float centerX = -mShadowLayout.getPaddingBottom() + getRealHeight() / 2f;
            float centerY;
            // When a task or navigation bar exists, its height is added so the center is taken
            // over the full height. Example: height 2000 and bar 100 give centerY 1050.
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                centerY = DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext());
            } else {
                centerY = DisplayUtil.getContextHeight(getContext());
            }
            centerY /= 2;

            int[] targetViewLocationInWindow = new int[2];
            mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
            // The offset is measured from the target center view's current window position.
            // Translating by it places that view's center on (centerX, centerY).
            float targetX = centerX - targetViewLocationInWindow[0];
            float targetY = centerY - targetViewLocationInWindow[1];

            mNeedUpdateRebound = true;
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    // When rebound updates are not allowed, both scrollers are stopped, even for
                    // an X update, so neither axis keeps moving. The translation is left
                    // unchanged.
                    if (!VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    // Deltas are increments added to the current translation, not absolute
                    // positions. A missed or repeated update shifts the final position.
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    if (!VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {
                    VivoToolPicker picker = VivoToolPicker.this;
                    // 无动画进行时，直接定位到左中
                    if (!VivoToolPicker.callIsAnimatorRunning(picker, VivoToolPicker.getNarrowAnimatorOf(picker))
                            && !VivoToolPicker.callIsAnimatorRunning(picker, VivoToolPicker.getRotationAnimator(picker))
                            && !VivoToolPicker.callIsAnimatorRunning(picker, VivoToolPicker.getRotationAnimator(picker))) {
                        // Clearing the flag here means the later rebound state no longer needs
                        // updating once the picker is placed. It pairs with the set to true before
                        // the rebound starts.
                        mNeedUpdateRebound = false;
                        mTargetImgLayout.setRotation(0);
                        // This is the same orientation the expanded branch applies: image at 0 and
                        // root at 90.
                        mRootLayout.setRotation(90);
                        VivoToolPicker.callStartExpandAnimator(picker, false, true, 0, EXPAND_ANIM_DURATION, 0);
                        VivoToolPicker.callTranslationAfterRebound(picker, PickerLocation.LEFT_CENTER);
                    }
                }
            };

            // 移动到左中点的动画
            startTranslationWithRebound(targetX, targetY,
                    centerX,
                    centerY,
                    preLocation, mPickerMoveLocation, true);
            // Once fully narrowed, the quarter turn moves from the root onto the target image. The
            // root then starts from 0 and the rotation animator below sees rotation 0.
            if (mPickerStatus == PickerStatus.NARROWED) {
                mRootLayout.setRotation(0);
                mTargetImgLayout.setRotation(mTargetImgLayout.getRotation() + 90);
            }

            // 执行收缩动画
            mRotationEndCallback = this::expandAtLeftCenter;
            // Rotation mapping: minus 90 animates to 180, 0 animates to 90, and any other value
            // animates to 0. After a NARROWED reset, the root is always 0 here.
            if (mRootLayout.getRotation() == -90) {
                startRotationAnimator(180f, false);
            } else  {
                startRotationAnimator(mRootLayout.getRotation() == 0 ? 90 : 0, false);
            }
            // The narrow-end callback is cleared and distance updates are disabled before the
            // narrow animation starts. This keeps a callback from an earlier move from firing.
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
        } else {
            // 展开态移动到左中

            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(90);

            // Rotating 90 degrees clockwise turns the shadow's bottom padding toward the left
            // edge. Starting at minus that padding pushes the shadow off-screen so the picker body
            // meets the edge.
            float targetX = -mShadowLayout.getPaddingBottom();
            float targetY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                targetY = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext()))
                        - getRealWidth();
            } else {
                targetY = DisplayUtil.getContextHeight(getContext()) - getRealWidth();
            }
            // Example: height 2000, bar 100 and real width 600 give (2100 - 600) / 2 = 750 as the
            // top of the centered picker.
            targetY /= 2;

            int[] pickerLocationInWindow = new int[2];
            mRootLayout.getLocationInWindow(pickerLocationInWindow);
            // The window location is read after the rotation above is applied. Adding
            // getRealHeight moves from that reported corner to the left edge the target is
            // measured against.
            targetX = targetX - pickerLocationInWindow[0] + getRealHeight();
            targetY = targetY - pickerLocationInWindow[1];

            // 移动到左中点的动画
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 350, 0);
        }
    }

    /**
     * 吸附到右中位置
     */
    private void adsorbRightCenter() {
        // The previous move location must be read before it is overwritten on the next line.
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        if (mPickerStatus == PickerStatus.NARROWING
                || mPickerStatus == PickerStatus.NARROWED) {
            // 收缩态移动到右中

            float centerX = DisplayUtil.getContextWidth(getContext())
                    - getRealHeight() / 2f
                    + mShadowLayout.getPaddingBottom();
            float centerY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                centerY = DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext());
            } else {
                centerY = DisplayUtil.getContextHeight(getContext());
            }
            centerY /= 2;

            int[] targetViewLocationInWindow = new int[2];
            mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
            float targetX = centerX - targetViewLocationInWindow[0];
            float targetY = centerY - targetViewLocationInWindow[1];

            mNeedUpdateRebound = true;
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    if (!VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    if (!VivoToolPicker.isNeedUpdateRebound(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {
                    VivoToolPicker picker = VivoToolPicker.this;
                    // 无动画进行时，直接定位到右中
                    if (!VivoToolPicker.callIsAnimatorRunning(picker, VivoToolPicker.getNarrowAnimatorOf(picker))) {
                        VivoToolPicker picker1 = VivoToolPicker.this;
                        if (!VivoToolPicker.callIsAnimatorRunning(picker1, VivoToolPicker.getRotationAnimator(picker1))) {
                            VivoToolPicker picker2 = VivoToolPicker.this;
                            if (!VivoToolPicker.callIsAnimatorRunning(picker2, VivoToolPicker.getRotationAnimator(picker2))) {
                                mNeedUpdateRebound = false;
                                mTargetImgLayout.setRotation(0);
                                mRootLayout.setRotation(-90);
                                VivoToolPicker.callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
                                VivoToolPicker.callTranslationAfterRebound(VivoToolPicker.this, PickerLocation.RIGHT_CENTER);
                            }
                        }
                    }
                }
            };

            // 移动到右中点的动画
            startTranslationWithRebound(targetX, targetY,
                    centerX,
                    centerY,
                    preLocation, mPickerMoveLocation, true);
            if (mPickerStatus == PickerStatus.NARROWED) {
                mRootLayout.setRotation(0);
                mTargetImgLayout.setRotation(mTargetImgLayout.getRotation() + -90);
            }

            // 执行收缩动画
            mRotationEndCallback = this::expandAtRightCenter;
            // Mirror of the left-center mapping: 90 animates to minus 180, 0 animates to minus 90,
            // and any other value animates to 0.
            if (mRootLayout.getRotation() == 90) {
                startRotationAnimator(-180f, false);
            } else  {
                startRotationAnimator(mRootLayout.getRotation() == 0 ? -90 : 0, false);
            }
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
        } else {
            // 展开态移动到右中

            mTargetImgLayout.setRotation(0);
            // Rotating minus 90 degrees turns the shadow's bottom padding toward the right edge,
            // which is why the padding is added to the x target below.
            mRootLayout.setRotation(-90);

            // Example: width 1080, real height 200 and padding 10 give 1080 - 200 + 10 = 890.
            float targetX = DisplayUtil.getContextWidth(getContext())
                    - getRealHeight();
            targetX = targetX + mShadowLayout.getPaddingBottom();
            float targetY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                targetY = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext()))
                        - getRealWidth();
            } else {
                targetY = DisplayUtil.getContextHeight(getContext()) - getRealWidth();
            }
            targetY /= 2;

            int[] pickerLocationInWindow = new int[2];
            mRootLayout.getLocationInWindow(pickerLocationInWindow);
            targetX = targetX - pickerLocationInWindow[0];
            // The window location is read after the minus 90 rotation, so getRealWidth is taken
            // off the reported y before the offset is formed.
            targetY = targetY - (pickerLocationInWindow[1] - getRealWidth());

            // 移动到右中点的动画
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 350, 0);
        }
    }

    /**
     * 吸附到右下位置
     */
    private void adsorbRightBottom(boolean withAnim) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;

        // The corner inset is 29dp + 37dp = 66dp, the same as the left-top inset. At density 3
        // with width 1080: 1080 - 87 - 111 = 882.
        float endX = DisplayUtil.getContextWidth(getContext())
                - DisplayUtil.dp2px(getContext(), 29f)
                - DisplayUtil.dp2px(getContext(), 37f);
        // The system raise compensation is added only for the bottom corner. The top corners use
        // the status bar height instead.
        float endY = DisplayUtil.getContextHeight(getContext())
                - DisplayUtil.dp2px(getContext(), 29f) - DisplayUtil.dp2px(getContext(), 37f)
                + getMiniPickerSystemRaiseCompensation();

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        // With animation, a rebound translation is used whose callbacks never check whether
        // rebound updates are enabled. Without it, a plain 300 translation is used and the
        // translation end callback is cleared.
        if (withAnim) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到右下角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 吸附到左上位置
     */
    private void adsorbLeftTop(boolean isLeftBottomAction) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.LEFT_TOP;
        mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;

        // 66dp from the left, and 66dp below the status bar for y, matching the 29dp + 37dp inset
        // used for the right and bottom corners.
        float endX = DisplayUtil.dp2px(getContext(), 66f);
        float endY = DisplayUtil.dp2px(getContext(), 66f)
                + DisplayUtil.getStatusBarHeight(getContext());

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        // This flag selects the rebound path in the same way withAnim does in the other corner
        // methods.
        if (isLeftBottomAction) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到左上角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 吸附到右上位置
     */
    private void adsorbRightTop(boolean withAnim) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.RIGHT_TOP;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;

        float endX = DisplayUtil.getContextWidth(getContext())
                - DisplayUtil.dp2px(getContext(), 29f) - DisplayUtil.dp2px(getContext(), 37f);
        float endY = DisplayUtil.dp2px(getContext(), 66f)
                + DisplayUtil.getStatusBarHeight(getContext());

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        if (withAnim) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到右上角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 按布局模式设置笔列表的布局参数
     */
    private void applyLayoutMode(Context context, LayoutMode mode, float pickerWidth, float pickerHeight,
                                 float penItemSize, float colorModeSize, float noColorModeSize, float extraMargin) {
        // The cast requires the scroll view's parent to be a FrameLayout. Any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPenScrollView.getLayoutParams();
        float penLayoutMargin = getResources().getDimension(R.dimen.vivo_tool_picker_pen_layout_margin);
        switch (mode) {
            case FULL_WITH_COLOR:
                setupFullMode(context, layoutParams, penLayoutMargin);
                break;
            case SPLIT_WITH_COLOR:
                setupSplitMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, colorModeSize,
                        penLayoutMargin, extraMargin, false);
                break;
            case SPLIT_WITHOUT_COLOR:
                // The split layout without the color panel uses noColorModeSize and passes true as
                // the last argument. The scrollable layout also uses noColorModeSize.
                setupSplitMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, noColorModeSize,
                        penLayoutMargin, extraMargin, true);
                break;
            case SCROLLABLE:
                setupScrollMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, noColorModeSize,
                        penLayoutMargin, extraMargin);
                break;
            // An unmatched mode leaves the layout params as they are.
            default:
                break;
        }
    }

    /**
     * A static accessor lets package code read the private listener. It returns null if no
     * listener was set.
     */
    static OnClickClearAllListener getClearAllListener(VivoToolPicker picker) {
        return picker.mClearAllListener;
    }

    static void setExpandCanceled(VivoToolPicker picker, boolean isExpandCanceled) {
        picker.mIsExpandCanceled = isExpandCanceled;
    }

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
        this.mBallPointPenLayout.setOnTouchListener((view, event) -> recordPopupDownTime10(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mBallPointPenLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mBallPointPenLayout, false, 1);
        this.mFountainLayout.setOnClickListener(this);
        this.mFountainLayout.setOnTouchListener((view, event) -> recordPopupDownTime11(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mFountainLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mFountainLayout, false, 2);
        this.mPencilLayout.setOnClickListener(this);
        this.mPencilLayout.setOnTouchListener((view, event) -> recordPopupDownTime12(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mPencilLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mPencilLayout, false, 4);
        this.mWaterLayout.setOnClickListener(this);
        this.mWaterLayout.setOnTouchListener((view, event) -> recordPopupDownTime13(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mWaterLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mWaterLayout, false, 5);
        this.mMarkPenLayout.setOnClickListener(this);
        this.mMarkPenLayout.setOnTouchListener((view, event) -> recordPopupDownTime14(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMarkPenLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mMarkPenLayout, false, 3);
        this.mLassoLayout.setOnClickListener(this);
        this.mLassoLayout.setOnTouchListener((view, event) -> recordPopupDownTime15(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mLassoLayout);
        AccessibilityUtil.setPenDescription(this.mContext, this.mLassoLayout, false, 8);
        this.mEraseLayout.setOnClickListener(this);
        this.mEraseLayout.setOnTouchListener((view, event) -> recordPopupDownTime16(view, event));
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
        this.mMoreColorView.setOnTouchListener((view, event) -> recordPopupDownTime17(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMoreColorView);
        this.mMoreExtColorView.setOnClickListener(this);
        this.mMoreExtColorView.setOnTouchListener((view, event) -> recordPopupDownTime18(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mMoreExtColorView);
        this.mSettingView.setOnClickListener(this);
        this.mSettingView.setOnTouchListener((view, event) -> recordPopupDownTime19(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mSettingView);
        this.mFavoriteImageView.setOnClickListener(this);
        this.mFavoriteImageView.setOnTouchListener((view, event) -> recordPopupDownTime20(view, event));
        AccessibilityUtil.accessibilityDelegate(this.mFavoriteImageView);
        this.mContentLayout.setOnTouchListener((view, event) -> handlePickerTouch(view, event));
        this.mContentLayout.setOnClickListener(view -> onContentClick(view));
        this.mTargetLayout.setOnTouchListener((view, event) -> handleMiniPickerTouch(view, event));
        this.mTargetLayout.setOnClickListener(view -> onTargetClick(view));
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
        this.mFilletStatusListener = () -> updateFilletView();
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
        this.mMainHandler.removeMessages(MSG_INIT_PICKER_LOCATION);
        this.mMainHandler.sendEmptyMessage(MSG_INIT_PICKER_LOCATION);
        // INVISIBLE rather than GONE keeps the picker measured and laid out while hidden, so its
        // sizes are available before it is shown.
        setVisibility(View.INVISIBLE);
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
            this.mSettingLayout.setVisibility(View.GONE);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

    /**
     * Marks the pen's saved colour in the popup according to its colour mode. A null location, an
     * unparsable location or an unknown mode selects nothing. updateTextColor still runs at the
     * end in every case.
     */
    private void chooseColorByPopupWindow() {
        String mode = mCurrentPen.getColorMode();
        String location = mCurrentPen.getColorLocation();

        if ("common".equals(mode)) {
            // 普通模式，选中指定颜色的圆点
            int colorId = mCurrentPen.getPenColor();
            mColorSelectPopupWindow.chooseCommonColor(colorId);
        } else if ("grid".equals(mode)) {
            // 网格色模式
            if (location != null) {
                // A parse failure is logged and swallowed, leaving the popup's current selection
                // as it is.
                try {
                    int index = Integer.parseInt(location);
                    mColorSelectPopupWindow.chooseGridColor(index); // 选中指定颜色
                } catch (Exception e) {
                    LogUtil.e(TAG, "convert string to int error", e);
                }
            }
        } else if ("spectra".equals(mode)) {
            // 色谱模式
            if (location != null) {
                try {
                    // The location must be "pos-alpha" with exactly two parts. For example,
                    // "0.5-1.0" gives pos 0.5 and alpha 1.0. Because the split is on "-", a
                    // negative number yields more than two parts and is ignored.
                    String[] items = location.split("-"); // 取出参数分量
                    if (items.length == 2) {
                        float pos = Float.parseFloat(items[0]);
                        float alpha = Float.parseFloat(items[1]);
                        mColorSelectPopupWindow.chooseSpectraColor(pos, alpha);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "convert string to int error", e);
                }
            }
        } else if ("recent".equals(mode)) {
            // 最近颜色模式
            List<Integer> colorList = PenDataManager.getRecentColor(mContext).getColorList();
            // Only the first matching recent colour is chosen. If the pen colour is not in the
            // list, nothing is selected.
            for (int i = 0; i < colorList.size(); i++) {
                int color = colorList.get(i);
                if (mCurrentPen.getPenColor() == colorList.get(i)) {
                    mColorSelectPopupWindow.chooseRecentColor(color);
                    break;
                }
            }
        }
        mColorSelectPopupWindow.updateTextColor();
    }

    /**
     * mCurrentPenView must already point at the new pen's view. It is raised only after all icons
     * are lowered, because it is itself one of the lowered views. Reversing the order would leave
     * it down.
     */
    private void choosePen(int type) {
        float downY = getResources().getDimension(R.dimen.vivo_tool_picker_translation_down_y);
        float upY = getResources().getDimension(R.dimen.vivo_tool_picker_translation_up_y);
        // 切换画笔时，先将所有画笔图标下移，再将选中的图标上移
        mBallPointPenLayout.setTranslationY(downY);
        mFountainLayout.setTranslationY(downY);
        mPencilLayout.setTranslationY(downY);
        mWaterLayout.setTranslationY(downY);
        mMarkPenLayout.setTranslationY(downY);
        mLassoLayout.setTranslationY(downY);
        mEraseLayout.setTranslationY(downY);
        mCurrentPenView.setTranslationY(upY);
        realChoosePen(type);
    }

    static Context getPickerContext(VivoToolPicker picker) {
        return picker.mContext;
    }

    /**
     * Lets other classes in the package set or clear the deferred-mini flag that doMini sets while
     * the pen animation runs.
     */
    static void setNeedAutoMiniPenAnimatorRunning(VivoToolPicker picker, boolean running) {
        picker.mIsNeedAutoMiniButPenAniSetRunning = running;
    }

    /**
     * The checks run from the widest layout to the narrowest, and the first that fits wins. A
     * width equal to the default counts as fitting. For example, default 800, with-color 900 and
     * split-with-color 700 gives SPLIT_WITH_COLOR. If nothing fits, the result is SCROLLABLE.
     */
    private LayoutMode determineLayoutMode(float defaultWidth, float layoutWithColorWidth, float layoutSplitWithColorWidth, float layoutSplitWithoutColorWidth) {
        if (layoutWithColorWidth <= defaultWidth) {
            return LayoutMode.FULL_WITH_COLOR;
        } else if (layoutSplitWithColorWidth <= defaultWidth) {
            return LayoutMode.SPLIT_WITH_COLOR;
        } else if (layoutSplitWithoutColorWidth <= defaultWidth) {
            return LayoutMode.SPLIT_WITHOUT_COLOR;
        } else {
            return LayoutMode.SCROLLABLE;
        }
    }


    /**
     * Each popup is null-checked, so this is valid before any popup has been created.
     */
    private void dismissPopupWindow() {
        if (mSizeSelectPopupWindow != null && mSizeSelectPopupWindow.isShowing()) {
            mSizeSelectPopupWindow.dismiss();
        }
        if (mColorSelectPopupWindow!= null && mColorSelectPopupWindow.isShowing()) {
            mColorSelectPopupWindow.dismiss();
        }
        if (mEraseSelectPopupWindow!= null && mEraseSelectPopupWindow.isShowing()) {
            mEraseSelectPopupWindow.dismiss();
        }
        if (mLassoSelectPopupWindow!= null && mLassoSelectPopupWindow.isShowing()) {
            mLassoSelectPopupWindow.dismiss();
        }
        if (mLassoTipPopupWindow != null && mLassoTipPopupWindow.isShowing()) {
            mLassoTipPopupWindow.n();
        }
        if (mSettingSelectPopupWindow != null && mSettingSelectPopupWindow.isShowing()) {
            mSettingSelectPopupWindow.dismiss();
        }
        if (mBrushFavoritesPopupWindow != null && mBrushFavoritesPopupWindow.isShowing()) {
            // The skip flag is consumed only while the favourites window is showing. If the window
            // is closed, the flag stays set for a later call.
            if (mForbidCloseBrushWindow) {
                mForbidCloseBrushWindow = false;
            } else {
                mBrushFavoritesPopupWindow.dismiss();
            }
        }
    }

    // 分发点击事件，有一个消费了就可以退出了
    private void dispatchClickEvent(MotionEvent e) {
        List<View> clickableList = new ArrayList<>();
        clickableList.add(mUndoImageView);
        clickableList.add(mRedoImageView);
        clickableList.add(mBallPointPenLayout);
        clickableList.add(mFountainLayout);
        clickableList.add(mPencilLayout);
        clickableList.add(mWaterLayout);
        clickableList.add(mMarkPenLayout);
        clickableList.add(mLassoLayout);
        clickableList.add(mEraseLayout);
        clickableList.add(mBlackColorView);
        clickableList.add(mRedColorView);
        clickableList.add(mOrangeColorView);
        clickableList.add(mGreenColorView);
        clickableList.add(mBlueColorView);
        clickableList.add(mMoreColorView);
        clickableList.add(mSettingView);
        clickableList.add(mFavoriteImageView);

        for (int i = 0; i < clickableList.size(); i++) {
            boolean isConsumed = onClickConsume(clickableList.get(i), e);
            if (isConsumed) {
                break;
            }
        }
        clickableList.clear();
    }

    // 处理边界为中心的展开
    private void doExpandToCenterBottom(boolean pendingShow, boolean needRelease) {
        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
        // With a pending show, nothing happens while a translation animation runs or when
        // needRelease is false. Without one, the picker expands in place without a rebound
        // translation.
        if (pendingShow) {
            if (!isTranslationAnimationRunning()) {
                if (needRelease) {
                    translationAfterRebound(PickerLocation.BOTTOM_CENTER);
                    startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
                }
            }
        } else {
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        }
    }

    // 处理边界为中心的展开
    private void doExpandToCenterTop(boolean pendingShow, boolean needRelease) {
        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
        if (pendingShow) {
            if (!isTranslationAnimationRunning()) {
                if (needRelease) {
                    translationAfterRebound(PickerLocation.TOP_CENTER);
                    startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
                }
            }
        } else {
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        }
    }

    @SuppressLint("SecDev_Quality_03_1")
    private void doMini() {

        // A mini request that arrives during the pen animation or a picker animation is not
        // dropped. It sets the matching flag and returns. Reaching a later check clears that flag,
        // so at most one of the two flags stays set per deferral.
        if ((mPenAnimatorSet != null) && mPenAnimatorSet.isRunning()) {
            mIsNeedAutoMiniButPenAniSetRunning = true;
            return;
        } else {
            mIsNeedAutoMiniButPenAniSetRunning = false;
        }

        if (isPickerAnimatorRunning()) {
            mIsNeedAutoMiniButPickerAniSetRunning = true;
            return;
        } else {
            mIsNeedAutoMiniButPickerAniSetRunning = false;
        }

        // An already narrowed picker returns here after both deferral flags have been cleared.
        if (mPickerStatus == PickerStatus.NARROWED) {
            return;
        }
        mIsUpForPanelStatusVCode = true;

        boolean isSamePos = ConvertUtil.isPickerAtSameSide(mCurPickerLocation, mCurMiniPickerLocation);
        LogUtil.i(TAG, "do mini at location:" + mCurPickerLocation + ",curMiniPickerLocation:" + mCurMiniPickerLocation +
                ",isUserMovePickerForNarrow:" + mIsUserMovePickerWithAutoMiniSwitchOn);
        // The velocities are unit direction hints for onFling, not real speeds. For example, x 0
        // and y -1 slides up along the current edge into a top corner. If neither branch matches a
        // location (for example NONE), no fling happens, but mIsUpForPanelStatusVCode has already
        // been set.
        if (mIsUserMovePickerWithAutoMiniSwitchOn && isSamePos) {
            // 缩小的位置和展开的位置在同一边时，沿该边上下缩小
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
                xVelocity = 0;
                yVelocity = -1;
                onFling(false, PickerMoveLocation.LEFT_TOP);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.LEFT_BOTTOM);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                xVelocity = 0;
                yVelocity = -1;
                onFling(false, PickerMoveLocation.RIGHT_TOP);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_BOTTOM) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            }
        } else {
            // 否则按展开的位置缩小到对应的角落
            if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                xVelocity = 1;
                yVelocity = 0;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                xVelocity = 1;
                yVelocity = 0;
                onFling(false, PickerMoveLocation.RIGHT_TOP);
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.LEFT_BOTTOM);
            }
        }
    }

    static Pen getPickerCurrentPen(VivoToolPicker picker) {
        return picker.mCurrentPen;
    }

    static void setRotationCanceled(VivoToolPicker picker, boolean rotationCanceled) {
        picker.mIsRotationCanceled = rotationCanceled;
    }

    /**
     * Disabled colour views become unclickable, drop to half alpha, and are excluded from
     * accessibility. Enabling reverses all three.
     */
    private void enableColorSelect(boolean enable) {

        mBlackColorView.setClickable(enable);
        mRedColorView.setClickable(enable);
        mOrangeColorView.setClickable(enable);
        mGreenColorView.setClickable(enable);
        mBlueColorView.setClickable(enable);
        mMoreColorView.setClickable(enable);
        mMoreExtColorView.setClickable(enable);
        if (enable) {
            mBlackColorView.setAlpha(1.0f);
            mRedColorView.setAlpha(1.0f);
            mOrangeColorView.setAlpha(1.0f);
            mGreenColorView.setAlpha(1.0f);
            mBlueColorView.setAlpha(1.0f);
            mMoreColorView.setAlpha(1.0f);
            mMoreExtColorView.setAlpha(1.0f);
        } else {
            mBlackColorView.setAlpha(0.5f);
            mRedColorView.setAlpha(0.5f);
            mOrangeColorView.setAlpha(0.5f);
            mGreenColorView.setAlpha(0.5f);
            mBlueColorView.setAlpha(0.5f);
            mMoreColorView.setAlpha(0.5f);
            mMoreExtColorView.setAlpha(0.5f);
        }
        // 禁用时颜色视图不参与无障碍
        int importantForAccessibility;
        if (enable) {
            importantForAccessibility = ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES;
        } else {
            importantForAccessibility = ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
        }
        ViewCompat.setImportantForAccessibility(mBlackColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mRedColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mOrangeColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mGreenColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mBlueColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mMoreColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mMoreExtColorView, importantForAccessibility);
    }

    /**
     * Hides the picker by sliding it one full height off its edge while fading it out. A call made
     * while a hide is already running returns without touching the callback. A call made when
     * already HIDDEN skips the animation and runs mHideEndCallback at once, so callers get their
     * callback either way.
     */
    private void executeHideAnimator() {
        if ((mHideAnimatorSet != null) && mHideAnimatorSet.isRunning()) {
            return;
        }
        if (mShowStatus == ShowStatus.HIDDEN) {
            if (mHideEndCallback != null) {
                mHideEndCallback.onAnimatorEnd();
            }
            return;
        }
        // The status is set before the animation starts, so a repeated call during the slide is
        // caught by the running check above, and a call after it ends is caught by the HIDDEN
        // check.
        mShowStatus = ShowStatus.HIDDEN;

        if (mPickerShowStatusListener != null) {
            mPickerShowStatusListener.onPickerHide();
        }

        // These are captured before any movement. The update lambda offsets from them, and the end
        // listener puts the root layout back here, so the next show starts from the pre-hide
        // position and not the off-screen one.
        float originTranslationX = mRootLayout.getTranslationX();
        float originTranslationY = mRootLayout.getTranslationY();

        mHideAnimatorSet = new AnimatorSet();

        ValueAnimator translationAnimator;
        // Only EXPANDED uses the centre-location branch. NARROWING, NARROWED and EXPANDING all
        // take the mini-corner branch below.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                // 顶部展开时，隐藏时上移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                // 底部展开时，隐藏时下移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                // 左侧展开时，隐藏时上移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            }  else {
                // 右侧展开时，隐藏时下移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            }
        } else {
            // LEFT_TOP and RIGHT_TOP move up. The bottom corners and NONE move down.
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP || mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                // 顶部缩小，隐藏时上移
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            } else {
                // 底部缩小，隐藏时下移
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            }
        }
        translationAnimator.addUpdateListener(animator -> applyHideTranslation(originTranslationY, originTranslationX, animator));
        translationAnimator.setDuration(350);
        CubicInterpolator translationInterpolator = new CubicInterpolator(0.26f, 0.21f,
                0.1f, 1f);
        translationAnimator.setInterpolator(translationInterpolator);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.addUpdateListener(animator -> applyHideAlpha(animator));
        // The fade lasts 183 ms against 350 ms for the slide. Both start together, so the picker
        // is fully transparent well before it stops moving.
        alphaAnimator.setDuration(183);
        CubicInterpolator alphaInterpolator = new CubicInterpolator(0.33f, 0f,
                0.67f, 1f);
        alphaAnimator.setInterpolator(alphaInterpolator);

        mHideAnimatorSet.playTogether(translationAnimator,alphaAnimator);
        mHideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callReleaseValueAnimator(VivoToolPicker.this, translationAnimator);
                callReleaseValueAnimator(VivoToolPicker.this, alphaAnimator);

                // The picker itself goes INVISIBLE while the root layout is made visible again
                // with its old translation. Only the outer view's visibility carries the hidden
                // state.
                setVisibility(INVISIBLE);
                getRootLayout(VivoToolPicker.this).setVisibility(View.VISIBLE);
                getRootLayout(VivoToolPicker.this).setTranslationX(originTranslationX);
                getRootLayout(VivoToolPicker.this).setTranslationY(originTranslationY);
                finishRebound(VivoToolPicker.this);

                if (getHideEndCallback(VivoToolPicker.this) != null) {
                    getHideEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
                // The shared end callback fires only when no other picker animator is still
                // running.
                if (!VivoToolPicker.isPickerAnimatorRunningOf(VivoToolPicker.this)) {
                    getAnimatorEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
                getRootLayout(VivoToolPicker.this).setVisibility(View.VISIBLE);
            }
        });
        mHideAnimatorSet.start();

        // These records are taken when the hide starts, not when the animation ends.
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }

    /**
     * Shadow radius and navigation bar fit are applied on every call, even when a show is already
     * running or the picker is already shown.
     */
    private void executeShowAnimator() {
        updateShadowRadiusMode();
        fitNavigationBar();
        // The offsets animate from a signed distance to 0 and are applied to these starting
        // translations, so the picker slides in and ends where it already sits.
        float startY = mRootLayout.getTranslationY();
        float startX = mRootLayout.getTranslationX();

        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            return;
        }

        if (mShowStatus == ShowStatus.SHOWED) {
            //已显示时直接回调结束
            if (mShowEndCallback != null) {
                mShowEndCallback.onAnimatorEnd();
            }
            return;
        }

        initOrUpdatePen();
        // Status is set before the animation starts, so a repeated call during the slide returns
        // at the running check or the SHOWED check.
        mShowStatus = ShowStatus.SHOWED;
        if (mPickerShowStatusListener != null) {
            mPickerShowStatusListener.onPickerShow();
        }

        mShowAnimatorSet = new AnimatorSet();
        ValueAnimator translationAnimator;
        // When expanded, the slide distance is the real height: TOP and LEFT come from the
        // negative side, BOTTOM and every other location (RIGHT, NONE) from the positive side.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            //根据展开位置选择滑入方向
            if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(-getRealHeight(), 0);
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(getRealHeight(), 0);
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(-getRealHeight(), 0);
            } else {
                translationAnimator = ValueAnimator.ofFloat(getRealHeight(), 0);
            }
        } else {
            // A mini picker slides 66dp: from above for the two top corners, from below for any
            // other corner, including NONE.
            float miniY = DisplayUtil.dp2px(getContext(), 66);
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP || mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                translationAnimator = ValueAnimator.ofFloat(-miniY, 0);
            } else {
                translationAnimator = ValueAnimator.ofFloat(miniY, 0);
            }
        }
        translationAnimator.addUpdateListener((valueAnimator) -> applyShowTranslation(startY, startX, valueAnimator));
        // The translation runs 350ms and the alpha 183ms, so the picker is fully opaque about
        // halfway through the slide; the set ends with the translation.
        translationAnimator.setDuration(350L);
        translationAnimator.setInterpolator(new CubicInterpolator(0.18f, 0.09f, 0.21f, 1f));

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.addUpdateListener((valueAnimator) -> applyShowAlpha(valueAnimator));
        alphaAnimator.setDuration(183L);
        alphaAnimator.setInterpolator(new CubicInterpolator(0.33f, 0f, 0.67f, 1f));

        mShowAnimatorSet.playTogether(translationAnimator, alphaAnimator);
        mShowAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.setVisibility(VISIBLE);
                VivoToolPicker.getRootLayout(VivoToolPicker.this).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                VivoToolPicker.callReleaseValueAnimator(VivoToolPicker.this, translationAnimator);
                VivoToolPicker.callReleaseValueAnimator(VivoToolPicker.this, alphaAnimator);
                VivoToolPicker.endReboundState(VivoToolPicker.this);
                if (VivoToolPicker.getShowEndCallback(VivoToolPicker.this) != null) {
                    VivoToolPicker.getShowEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
                // The shared end callback fires only when no other picker animator is still
                // running, so it runs once after the last of the overlapping animations.
                if (!VivoToolPicker.isPickerAnimatorRunningOf(VivoToolPicker.this)) {
                    VivoToolPicker.getAnimatorEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
            }
        });
        mShowAnimatorSet.start();
        // The event and the pen start time are recorded only when a show animation really starts,
        // not on the early returns.
        VCodeUtils.simpleUploadVCodeEvent("type_content", getEnableTool().toString(),
            "S664|10006", System.currentTimeMillis(), getContext());
        StylusUseTimeConfig.setPenDurStartTime(System.currentTimeMillis());
    }

    private void expandMiniPicker() {
        // While any picker animator runs, the call is dropped without logging or changing
        // location.
        if (isPickerAnimatorRunning()) {
            return;
        }
        LogUtil.d(TAG, "expandMiniPicker: mCurPickerLocation=" + mCurPickerLocation
                + ", mCurMiniPickerLocation=" + mCurMiniPickerLocation
                + ", canDrag=" + canDragPicker());
        // When dragging is not allowed, this pair always routes to expandToBottomCenter below.
        if (!canDragPicker()) {
            //假状态，将选择器状态置为一个可扩展的状态，然后扩展为底部
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
            mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
        }
        mIsUpForPanelStatusVCode = true;
        // The corner and the previous location pick the target together: a previous top/bottom
        // location keeps the corner's vertical side, a previous left/right location keeps its
        // horizontal side. For example, LEFT_TOP with RIGHT_CENTER gives the left center. With
        // NONE in either field nothing expands, though the flag above is already set.
        if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToTopCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToTopCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToTopCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToTopCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_BOTTOM) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToBottomCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToBottomCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToBottomCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToBottomCenter();
            }
        }
    }

    private void expandToBottomCenter() {
        // Not draggable: expand instantly, scroll the pen list by the computed offset, place the
        // target image, then narrow again instantly, so the animated expand starts from an updated
        // narrowed state.
        if (!canDragPicker()) {
            expandWithoutAnimator();
            int scrollDx = calculateScrollDxIfNeed(mCurrentPenView);
            LogUtil.d(TAG, "expandToBottomCenter: scroll x=" + scrollDx);
            mPenScrollView.scrollBy(scrollDx, 0);
            updateTargetImageViewLocation();
            narrowWithoutAnimator();
            realUpdatePickerLocationForNarrow();
        }
        mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
        mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
        mRootLayout.setRotation(0f);
        mTargetImgLayout.setRotation(0f);
        // The root's current scale is handed to the shadow layout and the root is reset to 1;
        // skipped when the shadow already carries a scale other than 1.
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // Centred horizontally, e.g. width 1080 and real width 800 give x = 140; vertically the
        // bottom edge is pushed down by the shadow's top padding plus the raise compensation.
        float expectedTranslationX = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
        float expectedTranslationY = DisplayUtil.getContextHeight(getContext()) - getRealHeight()
                + mShadowLayout.getPaddingTop() + getMiniPickerSystemRaiseCompensation();
        // getLocationInWindow applies the view's transform, so the distance is from where the root
        // is drawn now to the target.
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;

        startExpandAnimator(true, false, 100, EXPAND_ANIM_DURATION, 0);

        // Cleared before starting, so a callback left from an earlier move does not fire at the
        // end of this one.
        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);

        //开始收缩缩放动画
        startZoomOutAnimator(250);
    }

    private void expandToLeftCenter() {
        mCurPickerLocation = PickerLocation.LEFT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        // The image gets the angle opposite to the root.
        mRootLayout.setRotation(90f);
        mTargetImgLayout.setRotation(-90f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // After a 90 degree rotation the root's top-left corner is drawn at its top-right, so x is
        // the rotated width (real height) less the shadow's bottom padding. Vertically the real
        // width is centred; with a task or navigation bar its height is added, e.g. (2400 + 100 -
        // 800) / 2 = 850.
        float expectedTranslationX = getRealHeight() - mShadowLayout.getPaddingBottom();
        float expectedTranslationY = DisplayUtil.hasTaskOrNavigationBar(getContext())
                ? ((DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())
                - getRealWidth()) / 2f) : ((DisplayUtil.getContextHeight(getContext()) - getRealWidth()) / 2f);
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        // Cleared before starting, so an earlier rotation callback cannot run at this rotation's
        // end.
        mRotationEndCallback = null;
        startRotationAnimator(0f, true);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);

        startExpandAnimator(true, false, 100, 317, 200);
        startZoomOutAnimator(250);
    }

    private void expandToRightCenter() {
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        mRootLayout.setRotation(-90f);
        mTargetImgLayout.setRotation(90f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // After a -90 degree rotation the top-left corner is drawn at the bottom-left, so y is the
        // centred top plus the real width, and x starts the rotated width in from the right edge.
        float expectedTranslationX = DisplayUtil.getContextWidth(getContext()) - getRealHeight()
                + mShadowLayout.getPaddingBottom();
        float expectedTranslationY = DisplayUtil.hasTaskOrNavigationBar(getContext())
                ? ((DisplayUtil.getContextHeight(getContext())
                + DisplayUtil.getTaskOrNavigationBarHeight(getContext()) - getRealWidth()) / 2f + getRealWidth())
                : ((DisplayUtil.getContextHeight(getContext()) - getRealWidth()) / 2f + getRealWidth());
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        mRotationEndCallback = null;
        startRotationAnimator(0f, true);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);
        startExpandAnimator(true, false, 100, 317, 200);
        startZoomOutAnimator(250);
    }

    private void expandToTopCenter() {
        mCurPickerLocation = PickerLocation.TOP_CENTER;
        mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
        mRootLayout.setRotation(0f);
        mTargetImgLayout.setRotation(0f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        float expectedTranslationX = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
        // The top edge sits just below the status bar, moved up by the shadow's top padding.
        float expectedTranslationY = -mShadowLayout.getPaddingTop() + DisplayUtil.getStatusBarHeight(getContext());
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        startExpandAnimator(true, false, 100, EXPAND_ANIM_DURATION, 0);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);
        startZoomOutAnimator(250);
    }

    /**
     * Puts the picker straight into the expanded state: scales back to 1, margins and heights
     * restored, pending end callbacks cleared so none fire later, touch interception off, moved
     * offsets reset to 0.
     */
    private void expandWithoutAnimator() {
        mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        mRootLayout.setScaleX(1f);
        mRootLayout.setScaleY(1f);
        mShadowLayout.setScaleX(1f);
        mShadowLayout.setScaleY(1f);
        float wrapRadius = getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        int realHeight = getRealHeight();

        //还原ImageView的正常位置
        LayoutParams targetLayoutParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        targetLayoutParams.setMarginStart(mOriginMarginStart);
        targetLayoutParams.setMarginEnd(mOriginMarginEnd);
        mTargetImgLayout.setLayoutParams(targetLayoutParams);

        LayoutParams shadowLayoutParams = (LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutParams.height = realHeight;
        shadowLayoutParams.setMarginStart(0);
        shadowLayoutParams.setMarginEnd(0);
        mShadowLayout.setLayoutParams(shadowLayoutParams);
        FilletManager.getInstance().updateFilletView(mShadowLayout, wrapRadius);
        mContentLayout.setClipToOutline(false);
        LogUtil.d(TAG, "expandWithoutAnimator: content width=" + mContentLayout.getWidth());
        mTargetLayout.setClipToOutline(false);

        mRotationEndCallback = null;
        mNarrowEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mInterceptTouchEvent = false;
        mIsEnteredPickerDownLogic = false;
        mContentLayout.setVisibility(View.VISIBLE);
        mContentLayout.setAlpha(1f);
        // INVISIBLE rather than GONE keeps the target layout's space in the layout.
        mTargetLayout.setVisibility(View.INVISIBLE);
        mRootLayout.setIntercept(false);
        mRootLayout.setRotation(0f);
        mRootLayout.setAlpha(1f);
        mTargetImgLayout.setRotation(0f);
        mCurrentPenView.setVisibility(View.VISIBLE);
        mCurrentPenView.setAlpha(1f);
        mPickerStatus = PickerStatus.EXPANDED;
        mMovedDx = mMovedDy = 0;
    }

    /**
     * Static accessor used from anonymous listeners and other classes in this package.
     */
    static ViewGroup getCurrentPenView(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mCurrentPenView;
    }

    static void setTranslationCanceled(VivoToolPicker vivoToolPicker, boolean isTranslationCanceled) {
        vivoToolPicker.mIsTranslationCanceled = isTranslationCanceled;
    }

    /**
     * A show() requested before init is deferred to here; the flag is cleared first so it runs
     * only once.
     */
    private void finishInit() {
        LogUtil.d(TAG, "finishInit");
        mHasInited = true;
        if (!mIsPickerWaitingToShow) {
            return;
        }
        mIsPickerWaitingToShow = false;
        show();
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
                if (VivoToolPicker.callIsAnimatorRunning(VivoToolPicker.this, VivoToolPicker.getNarrowAnimatorOf(VivoToolPicker.this))
                        || VivoToolPicker.callIsAnimatorRunning(VivoToolPicker.this, VivoToolPicker.getRotationAnimator(VivoToolPicker.this))) {
                    return;
                }
                // The flag is cleared first, so late rebound updates stop the scrollers rather
                // than shifting the layout that is about to be fixed.
                VivoToolPicker.setNeedUpdateRebound(VivoToolPicker.this, false);
                VivoToolPicker.getRootLayout(VivoToolPicker.this).setRotation(90);
                VivoToolPicker.getTargetImgLayout(VivoToolPicker.this).setRotation(0);
                VivoToolPicker.callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
                VivoToolPicker.callTranslationAfterRebound(VivoToolPicker.this, PickerLocation.LEFT_CENTER);
            }
        };
        startTranslationWithRebound(offsetX, offsetY, targetX, targetY, from, to, false);

        // The starting rotation is captured in locals because the rotation animator changes
        // getRotation. The finish callback needs the value from before the animation.
        boolean isAtZero = mRootLayout.getRotation() == 0;
        boolean isAtMinusNinety = mRootLayout.getRotation() == -90;
        // The rotation animator starts only from 0 or -90. Any other rotation leaves it unchanged.
        if (isAtZero) {
            mRotationEndCallback = () -> VivoToolPicker.this.expandAfterFlingToLeftCenter1();
            startRotationAnimator(90, false);
        } else if (isAtMinusNinety) {
            releaseValueAnimator(mRotationAnimator);
            mRotationEndDegree = Float.MAX_VALUE;
            mRotationEndCallback = () -> VivoToolPicker.this.expandAfterFlingToLeftCenter2();
            startRotationAnimator(180, false);
        }
        finish = () -> VivoToolPicker.this.rotateAndExpandToLeftCenter(isAtZero, isAtMinusNinety);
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
        mRotationEndCallback = () -> VivoToolPicker.this.resetRotationForFlingToLeftTop();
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
        mRotationEndCallback = () -> VivoToolPicker.this.clearPickerRotation();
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
        mRotationEndCallback = () -> VivoToolPicker.this.resetRotationForFlingToRightBottom();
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

    /**
     * Flings the picker to the center of the right edge, rotating it and narrowing it on the way.
     */
    private void flingToRightCenter() {
        PickerMoveLocation lastMoveLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        // The picker ends rotated by -90 degrees, so half its height, not its width, sets how far
        // its center sits from the right edge. The shadow's bottom padding pushes it outward by
        // that much.
        float endX = DisplayUtil.getContextWidth(getContext()) - getRealHeight() / 2.0F + mShadowLayout.getPaddingBottom();
        // When a task or navigation bar is present its height is added before halving. With a
        // height of 2000 and a bar of 100, endY is 1050.
        float endY = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (
                DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())
        ) : DisplayUtil.getContextHeight(getContext());
        endY = endY / 2.0F;
        int[] location = new int[2];
        mTargetCenterView.getLocationInWindow(location);
        // The start values are the distance from the target view's current window position to the
        // end point, so the translation covers that offset.
        float startX = endX - (float)location[0];
        float startY = endY - (float)location[1];
        // Rebound updates move the root layout only while this flag is set. Once it is cleared,
        // any running scroller is aborted instead.
        mNeedUpdateRebound = true;

        mReboundCallback = new OnReboundCallback() {
            @Override
            public void onFlingEnd() {
                // This finalizes only when neither the narrow nor the rotation animator is still
                // running. It then pins the rotations to -90 and 0 directly, so the end state does
                // not depend on which animator finished last.
                if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimatorOf(VivoToolPicker.this)) && !callIsAnimatorRunning(VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                    setNeedUpdateRebound(VivoToolPicker.this, false);
                    getRootLayout(VivoToolPicker.this).setRotation(-90.0F);
                    getTargetImgLayout(VivoToolPicker.this).setRotation(0.0F);
                    callStartExpandAnimator(VivoToolPicker.this, false, true, 0, EXPAND_ANIM_DURATION, 0);
                    callTranslationAfterRebound(VivoToolPicker.this, PickerLocation.RIGHT_CENTER);
                }
            }

            @Override
            public void onReboundEnd() {
            }

            @Override
            public void onReboundXUpdate(float x) {
                if (!isNeedUpdateRebound(VivoToolPicker.this)) {
                    if (getScrollerX(VivoToolPicker.this) != null && !getScrollerX(VivoToolPicker.this).isFinished()) {
                        getScrollerX(VivoToolPicker.this).abortAnimation();
                    }

                    if (getScrollerY(VivoToolPicker.this) != null && !getScrollerY(VivoToolPicker.this).isFinished()) {
                        getScrollerY(VivoToolPicker.this).abortAnimation();
                    }

                } else {
                    getRootLayout(VivoToolPicker.this).setTranslationX(getRootLayout(VivoToolPicker.this).getTranslationX() + x);
                }
            }

            @Override
            public void onReboundYUpdate(float y) {
                if (!isNeedUpdateRebound(VivoToolPicker.this)) {
                    if (getScrollerX(VivoToolPicker.this) != null && !getScrollerX(VivoToolPicker.this).isFinished()) {
                        getScrollerX(VivoToolPicker.this).abortAnimation();
                    }

                    if (getScrollerY(VivoToolPicker.this) != null && !getScrollerY(VivoToolPicker.this).isFinished()) {
                        getScrollerY(VivoToolPicker.this).abortAnimation();
                    }

                } else {
                    getRootLayout(VivoToolPicker.this).setTranslationY(getRootLayout(VivoToolPicker.this).getTranslationY() + y);
                }
            }
        };

        startTranslationWithRebound(startX, startY, endX, endY, lastMoveLocation, mPickerMoveLocation, false);
        
        // These are exact float comparisons, so only a rotation of exactly 0 or 90 starts a
        // rotation here. They are captured before any animator runs, so the narrow-end callback
        // sees the starting rotation.
        boolean isRotationZero = mRootLayout.getRotation() == 0.0F;
        boolean isRotationNinety = mRootLayout.getRotation() == 90.0F;

        if (isRotationZero) {
            mRotationEndCallback = () -> {
                VivoToolPicker.this.flingToRightCenterIfIdle();
            };
            startRotationAnimator(-90.0F, false);
        } else if (isRotationNinety) {
            // The running rotation is released before a new one starts. mRotationEndDegree is set
            // to Float.MAX_VALUE before the new animator starts.
            releaseValueAnimator(mRotationAnimator);
            mRotationEndDegree = Float.MAX_VALUE;
            mRotationEndCallback = () -> {
                VivoToolPicker.this.flingToRightCenterIfNotNarrowing();
            };
            startRotationAnimator(-180.0F, false);
        }

        mNarrowEndCallback = () -> {
            VivoToolPicker.this.rotateAndExpandToRightCenter(isRotationZero, isRotationNinety);
        };

        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
    }

    /**
     * Narrows the picker, resets a crossed rotation of {@link #mRootLayout} and its target image,
     * rotates back to 0 degrees and adsorbs to the right top.
     */
    private void flingToRightTop() {
        // This is cleared so that a narrow-end callback left from an earlier fling does not run
        // when this narrow ends.
        mNarrowEndCallback = null;

        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
        startZoomInAnimator();
        mRotationEndCallback = () -> {
            VivoToolPicker.this.resetRotationForFlingToRightTop();
        };

        // A crossed rotation, with root and target image turned in opposite directions, is reset
        // to 0 at once instead of being animated back.
        boolean rootRightTargetLeft = mRootLayout.getRotation() == 90.0F && mTargetImgLayout.getRotation() == -90.0F;
        boolean rootLeftTargetRight = mRootLayout.getRotation() == -90.0F && mTargetImgLayout.getRotation() == 90.0F;
        if (rootRightTargetLeft || rootLeftTargetRight) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0.0F);
            mTargetImgLayout.setRotation(0.0F);
            mRotationEndDegree = Float.MAX_VALUE;
        }

        // This negates the current rotation, truncated to an int. After a crossed reset it is 0.
        startRotationAnimator(-((int)mRootLayout.getRotation()), false);
        adsorbRightTop(true);
    }

    private void flingToTopCenter() {
        // The crossed rotation is reset only while narrowing or narrowed. An expanded picker keeps
        // its rotation.
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.NARROWED) {
            boolean rootRightTargetLeft = mRootLayout.getRotation() == 90.0F && mTargetImgLayout.getRotation() == -90.0F;
            boolean rootLeftTargetRight = mRootLayout.getRotation() == -90.0F && mTargetImgLayout.getRotation() == 90.0F;
            if (rootRightTargetLeft || rootLeftTargetRight) {
                releaseValueAnimator(mRotationAnimator);
                mRootLayout.setRotation(0.0F);
                mTargetImgLayout.setRotation(0.0F);
                mRotationEndDegree = Float.MAX_VALUE;
            }
        }

        adsorbCenterTop(true);
    }

    static DoodleView getDoodleView(VivoToolPicker picker) {
        return picker.mDoodleView;
    }

    static void setIsWaitingToInit(VivoToolPicker picker, boolean isWaitingToInit) {
        picker.mIsWaitingToInit = isWaitingToInit;
    }

    /***
     * getColorLayoutWidth
     * @return mColorLayout.getWidth() + mColorLayout MarginStart + mColorLayout marginEnd
     **/
    private float getColorLayoutWidth() {
        // The cast requires mColorLayout to sit in a LinearLayout. Any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mColorLayout.getLayoutParams();
        // Example: margins of 8 and 8 around a width of 100 give 116.
        return (float) ((layoutParams.getMarginStart() + this.mColorLayout.getWidth()) + layoutParams.getMarginEnd());
    }

    private List<String> getEnableTool() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (this.mEnablePenTypes.contains(1)) {
            arrayList.add("13");
        }
        if (this.mEnablePenTypes.contains(4)) {
            arrayList.add("3");
        }
        if (this.mEnablePenTypes.contains(2)) {
            arrayList.add("4");
        }
        if (this.mEnablePenTypes.contains(3)) {
            arrayList.add("6");
        }
        if (this.mEnablePenTypes.contains(5)) {
            arrayList.add("7");
        }
        // Eraser types 6 and 7 share one entry, so the list never holds "8" twice.
        if (this.mEnablePenTypes.contains(6) || this.mEnablePenTypes.contains(7)) {
            arrayList.add("8");
        }
        if (this.mEnablePenTypes.contains(8)) {
            arrayList.add("9");
        }
        return arrayList;
    }

    /**
     * Get the maxWidth of mini picker when the mini picker expand.
     * @return the full picker width minus the width of each pen that is not enabled
     */
    private float getMaxPickerWidth() {
        float fullPickerWidth = mIsNeedToHideUndoRedoLayout ?
                getResources().getDimension(R.dimen.vivo_tool_picker_width_without_undo_redo) :
                getResources().getDimension(R.dimen.vivo_tool_picker_width);
        float defaultPenWidth = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width);
        float outSplitModePenWidth = mIsSplitScreenMode ? getResources().getDimension(R.dimen.vivo_tool_picker_pen_width_split_screen) : defaultPenWidth;
        if (!mEnablePenTypes.contains(Integer.valueOf(1))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(2))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(4))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(5))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(3))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(8))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        // Types 6 and 7 share one eraser slot, so that slot is subtracted only when both are
        // disabled. With all eight types disabled, seven pen widths are removed.
        if (!mEnablePenTypes.contains(Integer.valueOf(7)) && !mEnablePenTypes.contains(Integer.valueOf(6))) {
            return fullPickerWidth -= outSplitModePenWidth;
        }
        return fullPickerWidth;
    }

    private int getMiniPickerSystemRaiseCompensation() {
        if (!SystemPropertiesUtils.isRomVersionOver16()) {
            return 0;
        }
        if (!DeviceUtil.isFoldDevice) {
            return 0;
        }
        // This is nonzero only on a fold device on the inner display, with a task or navigation
        // bar, and when isRomVersionOver16 is true.
        if (ReflectUtil.sIsInnerDisplayForFold && DisplayUtil.hasTaskOrNavigationBar(getContext())) {
            return mCachedSystemRaiseAmount;
        }
        return 0;
    }

    private float getPenLayoutWidth() {
        // When both 6 and 7 are enabled they count as one pen. With types {1, 2, 6, 7} this is 3
        // pen widths.
        float width = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width) * ((!mEnablePenTypes.contains(Integer.valueOf(7)) || !mEnablePenTypes.contains(Integer.valueOf(6))) ? mEnablePenTypes.size() : mEnablePenTypes.size() - 1);
        return width;
    }

    private int getRealHeight() {
        int contentHeight = (int) getResources().getDimension(R.dimen.vivo_tool_picker_height);
        // In split screen mode the split-screen height is used. contentHeight applies only
        // otherwise.
        return mIsSplitScreenMode ? ((int)getResources().getDimension(R.dimen.vivo_tool_picker_height_split_screen)) : contentHeight;
    }

    /**
     * Width used when the picker is shown. When the picker content is at least as wide as the
     * context, the picker is limited to the context width plus the shadow paddings, minus the
     * raise margins on both sides when a raise is needed.
     *
     * @return the limited width, or the max picker width when it fits
     */
    private int getRealWidth() {
        // Shadow paddings are excluded only for the fit test. The width returned when the picker
        // fits still includes them.
        float maxPickerWidth = getMaxPickerWidth() -
                mShadowLayout.getPaddingStart() - mShadowLayout.getPaddingEnd();
        int contextWidth = DisplayUtil.getContextWidth(getContext());
        int systemSupportWidth = (int) getMaxPickerWidth();
        boolean onExtremelyNarrowStatus = maxPickerWidth >= ((float) contextWidth);

        if (onExtremelyNarrowStatus) {
            // Example: a context width of 1000, paddings of 20 each and a raise margin of 30 give
            // 1000 + 40 - 60 = 980.
            if (DisplayUtil.isNeedRaise(this.mContext)) {
                return ((contextWidth + mShadowLayout.getPaddingStart()) + mShadowLayout.getPaddingEnd()) - ((int) this.mContext.getResources().getDimension(R.dimen.vivo_tool_picker_margin_for_raise)) * 2;
            }
            return (contextWidth + mShadowLayout.getPaddingStart()) + mShadowLayout.getPaddingEnd();
        }
        return systemSupportWidth;
    }

    private float getSplitPenLayoutWidth() {
        float width = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width_split_screen) * ((!mEnablePenTypes.contains(Integer.valueOf(7)) || !mEnablePenTypes.contains(Integer.valueOf(6))) ? mEnablePenTypes.size() : mEnablePenTypes.size() - 1);
        return width;
    }

    private int getTargetPenType(View view) {
        if (view == mBallPointPenLayout) {
            return 1;
        }
        if (view == mFountainLayout) {
            return 2;
        }
        if (view == mPencilLayout) {
            return 4;
        }
        if (view == mWaterLayout) {
            return 5;
        }
        if (view == mMarkPenLayout) {
            return 3;
        }
        if (view == mLassoLayout) {
            return 8;
        }
        if (view == mEraseLayout) {
            // The eraser maps to 6 when point erase is on, otherwise to 7. A view that is not a
            // pen layout gives -1.
            return this.mIsPointErase ? 6 : 7;
        }
        return -1;
    }

    private ViewGroup getTargetPenView(int penType) {
        // This is the inverse of getTargetPenType. Both 6 and 7 map to the eraser layout, and any
        // other type gives null.
        return penType == 1 ? this.mBallPointPenLayout : penType == 2 ? this.mFountainLayout : penType == 4 ? this.mPencilLayout : penType == 5 ? this.mWaterLayout : penType == 3 ? this.mMarkPenLayout : penType == 8 ? this.mLassoLayout : (penType != 6 && penType != 7) ? null : this.mEraseLayout;
    }

    private BrushFavoritesSideView.VivoToolPickerStatus getVivoToolPickerStatus() {
        if (this.mVivoToolPickerStatus == null) {
            // Created once. The lambda reads the move location each time it is called, so it
            // always reports the current value.
            this.mVivoToolPickerStatus = () -> {
                return currentPickerMoveLocation();
            };
        }
        return this.mVivoToolPickerStatus;
    }

    static int getDoubleClickCustomTooType(VivoToolPicker picker) {
        return picker.mDoubleClickCustomTooType;
    }

    static void setLightPinchCustomTooType(VivoToolPicker picker, int customToolType) {
        picker.mLightPinchCustomTooType = customToolType;
    }

    private void hideByEasyPicker() {
        LogUtil.d(TAG,"hideByEasyPicker");
        this.mIsHideByExternal = false;
        this.mIsPickerWaitingToShow = false;
        DoodleView myDoodleView = this.mDoodleView;
        if (myDoodleView != null) {
            myDoodleView.dismissLassoPopupWindow();
        }
        setMiniPickLocationDefault();
        // Removing first leaves at most one pending message 6, even when this is called
        // repeatedly.
        this.mMainHandler.removeMessages(MSG_HIDE_PICKER);
        this.mMainHandler.sendEmptyMessage(MSG_HIDE_PICKER);
    }

    private void hideColorLayout(boolean hide) {
        if (hide) {
            this.mColorLayout.setVisibility(View.GONE);
            // mCurrentPen must be non-null here. The circle color is synced only for doodle pens,
            // so other pens keep the previous color.
            if (this.mCurrentPen.isDoodlePen()) {
                setCircleColor(this.mCurrentPen.getPenColor(), false);
            }
            this.mMoreExtColorView.setVisibility(View.VISIBLE);
            return;
        }
        this.mColorLayout.setVisibility(View.VISIBLE);
        this.mMoreExtColorView.setVisibility(View.GONE);
    }

    private void hideSideView() {
        // This returns early when the favorites side view is not to be shown for the current list
        // size. It animates out only a visible side view.
        if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(this.mContext)) {
            return;
        }
        BrushFavoritesSideView mySideView = this.mBrushFavoritesSideView;
        if (mySideView != null && mySideView.getVisibility() == View.VISIBLE) {
            this.mBrushFavoritesSideView.appearAnimator(false);
        }
    }

    static int getDoubleClickStylusBodySwitch(VivoToolPicker picker) {
        return picker.mDoubleClickStylusBodySwitch;
    }

    static void setLightPinchStylusBodySwitch(VivoToolPicker picker, int stylusBodySwitch) {
        picker.mLightPinchStylusBodySwitch = stylusBodySwitch;
    }

    private void initBrushFavoritesSideViewIfNeed() {
        // The side view is built only once. Later calls keep the existing instance and its
        // callbacks.
        if (this.mBrushFavoritesSideView != null) {
            return;
        }
        this.mBrushFavoritesSideView = new BrushFavoritesSideView(this.mContext);
        this.mBrushFavoritesSideView.setVivoToolPickerStatus(getVivoToolPickerStatus());
        this.mBrushFavoritesSideView.setOperateCallback((pen) -> {
            this.onBrushFavoriteClicked(pen);
        });
    }

    // Pen types: 1 ball point, 2 fountain, 3 mark, 4 pencil, 5 watercolor, 6 point eraser, 7 stroke eraser, 8 lasso
    private void initOrUpdatePen() {
        if (mBallPointPen == null) {
            // Pen objects are created only once and then refreshed in place through setData.
            // Fields such as mCurrentPen keep pointing at live objects across calls.
            mBallPointPen = new Pen();
            mBallPointPen.setPenType(1);
        }
        // A null from storage leaves the pen's previous or default data unchanged.
        Pen tempBallPointPen = PenDataManager.getPen(mContext, 1);
        if (tempBallPointPen != null) {
            mBallPointPen.setData(tempBallPointPen);
        }
        setColorFilter(mBallPointPenImageViewColor, mBallPointPen);

        if (mFountainPen == null) {
            mFountainPen = new Pen();
            mFountainPen.setPenType(2);
        }
        Pen tempFountainPen = PenDataManager.getPen(mContext, 2);
        if (tempFountainPen != null) {
            mFountainPen.setData(tempFountainPen);
        }
        setColorFilter(mFountainPenImageViewColor, mFountainPen);

        if (mPencil == null) {
            mPencil = new Pen();
            mPencil.setPenType(4);
        }
        Pen tempPencil = PenDataManager.getPen(mContext, 4);
        if (tempPencil != null) {
            mPencil.setData(tempPencil);
        }
        setColorFilter(mPencilImageViewColor, mPencil);

        if (mWatercolorPen == null) {
            mWatercolorPen = new Pen();
            mWatercolorPen.setPenType(5);
        }
        Pen tempPencileft = PenDataManager.getPen(mContext, 5);
        if (tempPencileft != null) {
            mWatercolorPen.setData(tempPencileft);
        }
        setColorFilter(mWatercolorPenImageViewColor, mWatercolorPen);

        if (mMarkPen == null) {
            mMarkPen = new Pen();
            mMarkPen.setPenType(3);
        }
        Pen tempMarkpen = PenDataManager.getPen(mContext, 3);
        if (tempMarkpen != null) {
            mMarkPen.setData(tempMarkpen);
        }
        setColorFilter(mMarkPenImageViewColor, mMarkPen);

        // The lasso is never loaded from stored data and gets no color filter, just like the two
        // erasers.
        if (mLasso == null) {
            mLasso = new Pen();
            mLasso.setPenType(8);
        }

        if (mPointErase == null) {
            mPointErase = new Pen();
            mPointErase.setPenType(6);
        }
        Pen tempPointErase = PenDataManager.getPen(mContext, 6);
        if (tempPointErase != null) {
            mPointErase.setData(tempPointErase);
        }

        if (mStrokeErase == null) {
            mStrokeErase = new Pen();
            mStrokeErase.setPenType(7);
        }
        Pen tempStrokeErase = PenDataManager.getPen(mContext, 7);
        if (tempStrokeErase != null) {
            mStrokeErase.setData(tempStrokeErase);
        }

        final int curPenType = PenDataManager.getCurrentPenType(mContext);
        final boolean curPointErase = PenDataManager.isPointEraser(mContext);
        mIsPointErase = curPointErase;
        // Any stored type not matched below, including 7 and unknown values, falls to the stroke
        // eraser.
        if (curPenType == 1) {
            mCurrentPen = mBallPointPen;
            mCurrentPenView = mBallPointPenLayout;
        } else if (curPenType == 4) {
            mCurrentPen = mPencil;
            mCurrentPenView = mPencilLayout;
        } else if (curPenType == 2) {
            mCurrentPen = mFountainPen;
            mCurrentPenView = mFountainLayout;
        } else if (curPenType == 3) {
            mCurrentPen = mMarkPen;
            mCurrentPenView = mMarkPenLayout;
        } else if (curPenType == 5) {
            mCurrentPen = mWatercolorPen;
            mCurrentPenView = mWaterLayout;
        } else if (curPenType == 8) {
            mCurrentPen = mLasso;
            mCurrentPenView = mLassoLayout;
        } else if (curPenType == 6) {
            mCurrentPen = mPointErase;
            mCurrentPenView = mEraseLayout;
            // Keeps the stored point-eraser flag consistent with the chosen eraser type.
            if (!curPointErase) {
                PenDataManager.setIsPointEraser(mContext, true, false);
            }
        } else {
            mCurrentPen = mStrokeErase;
            mCurrentPenView = mEraseLayout;
            if (curPointErase) {
                PenDataManager.setIsPointEraser(mContext, false, false);
            }
        }
        AccessibilityUtil.setPenDescription(mContext, getTargetPenView(curPenType), true, curPenType);
        updateImageResource();
        // mCurrentPen must already be assigned here, because choosePen reads its type.
        choosePen(mCurrentPen.getPenType());
        setTargetImageShadow();

        // Mark-pen line drawing is applied only on ROM versions over 16, and it is skipped while
        // no DoodleView is attached.
        if (SystemPropertiesUtils.isRomVersionOver16()) {
            boolean isMarkPenDrawLineEnable = PenDataManager.isMarkPenDrawLineEnable(mContext, false);
            if (mDoodleView != null) {
                mDoodleView.enableMarkPenDrawLine(isMarkPenDrawLineEnable);
            }
        }
    }

    private void initPickerLocationAndStatus() {
        // Each key falls back to a default when it was never stored.
        if (SPUtils.contains(getContext(), "picker_location")) {
            mCurPickerLocation = ConvertUtil.convertToPickerLocation(SPUtils.getInt(getContext(), "picker_location", PickerLocation.BOTTOM_CENTER.ordinal()));
        } else {
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mCurPickerLocation=" + mCurPickerLocation);

        if (SPUtils.contains(getContext(), "mini_picker_Location")) {
            mCurMiniPickerLocation = ConvertUtil.convertToMiniPickerLocation(SPUtils.getInt(getContext(), "mini_picker_Location", MiniPickerLocation.LEFT_BOTTOM.ordinal()));
        } else {
            mCurMiniPickerLocation = MiniPickerLocation.LEFT_BOTTOM;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mCurMiniPickerLocation=" + mCurMiniPickerLocation);

        if (SPUtils.contains(mContext, "tool_picker_draggable")) {
            mLastDraggable = SPUtils.getBoolean(mContext, "tool_picker_draggable", true);
        } else {
            // With no stored value, the draggable default comes from canDragPicker instead of a
            // constant.
            mLastDraggable = canDragPicker();
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mLastDraggable=" + mLastDraggable);

        if (SPUtils.contains(getContext(), "picker_status")) {
            mPickerStatus = ConvertUtil.convertToPickerStatus(SPUtils.getInt(getContext(), "picker_status", PickerStatus.EXPANDED.ordinal()));
        } else {
            mPickerStatus = PickerStatus.EXPANDED;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mPickerStatus=" + mPickerStatus);

        // Only NARROWED counts as narrowed here, but both NARROWED and NARROWING pick a mini
        // corner below.
        mLastStatusIsNarrowed = (mPickerStatus == PickerStatus.NARROWED);
        // The remembered location is the mini corner's name when narrowed, otherwise the full
        // picker location's name.
        mLastStatusLocation = mLastStatusIsNarrowed ? mCurMiniPickerLocation.toString() : mCurPickerLocation.toString();

        if (mPickerStatus == PickerStatus.NARROWED || mPickerStatus == PickerStatus.NARROWING) {
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;
            } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_BOTTOM;
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;
            } else {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
            }
        } else {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
            } else {
                mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
            }
        }
        // Runs only after every location, status and draggable field has been resolved.
        saveLocationAndStatus();
    }

    private boolean isAnimatorRunning(ValueAnimator animator) {
        // isStarted also covers an animator still in its start delay, when isRunning is false.
        return animator != null && (animator.isRunning() || animator.isStarted());
    }

    private boolean isCanHandWriting() {
        if (mDoodleView == null) {
            return false;
        } else {
            return mDoodleView.isCanHandWriting();
        }
    }

    private boolean isClickView(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE || !view.isClickable()) {
            return false;
        }

        View parent = (View) view.getParent();
        if (parent != null && parent.getVisibility() != View.VISIBLE) {
            return false;
        }

        final float touchX = event.getRawX();
        final float touchY = event.getRawY();

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        // The on-screen bounds depend on how the root layout is rotated
        int startX;
        int startY;
        int endX;
        int endY;
        // Bounds come from raw screen coordinates so they match getLocationOnScreen. Rotation is
        // compared exactly, so any angle other than 0 or 90, including ones in the middle of a
        // rotation, takes the last branch.
        if (mRootLayout.getRotation() == 0) {
            startX = loc[0];
            endX = startX + view.getWidth();
            startY = loc[1];
            endY = startY + view.getHeight();
        } else if (mRootLayout.getRotation() == 90) {
            startX = loc[0] - view.getHeight();
            endX = loc[0];
            startY = loc[1];
            endY = startY + view.getWidth();
            // A view with its own non-zero rotation keeps its unrotated horizontal extent from
            // loc[0].
            if (view.getRotation() != 0) {
                startX = loc[0];
                endX = startX + view.getWidth();
            }
        } else {
            startX = loc[0];
            endX = startX + view.getHeight();
            startY = loc[1] - view.getWidth();
            endY = loc[1];
            if (view.getRotation() != 0) {
                startY = loc[1];
                endY = startY + view.getHeight();
            }
        }

        // The inequalities are strict, so a touch exactly on an edge counts as a miss.
        return touchX > startX && touchX < endX && touchY > startY && touchY < endY;
    }

    private boolean isEnableHandWriting() {
        if (mDoodleView == null) {
            return false;
        } else {
            return mDoodleView.isEnableHandWriting();
        }
    }

    /**
     * Any running animator, fling, or unfinished scroller blocks the caller. Null ones are
     * ignored.
     */
    private boolean isPickerAnimatorRunning() {
        if (isAnimatorRunning(mRotationAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mTranslationAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mExpandAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mNarrowAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mAlphaAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mZoomInAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mZoomOutAnimator)) {
            return true;
        }

        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            return true;
        }

        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            return true;
        }

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            return true;
        }

        if (mYFlingAnimation != null && mYFlingAnimation.isRunning()) {
            return true;
        }

        if (mScrollerX != null && !mScrollerX.isFinished()) {
            return true;
        }

        return mScrollerY != null && !mScrollerY.isFinished();
    }

    /**
     * Narrower than isPickerAnimatorRunning: only the translation animator and the two flings
     * count, not the scrollers.
     */
    private boolean isTranslationAnimationRunning() {
        if (isAnimatorRunning(mTranslationAnimator)) {
            return true;
        }

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            return true;
        }

        return mYFlingAnimation != null && mYFlingAnimation.isRunning();
    }

    /**
     * These static accessors let same-package code read and write private state without widening
     * field visibility.
     */
    static EraseSelectPopupWindow getEraseSelectPopupWindow(VivoToolPicker pickView) {
        return pickView.mEraseSelectPopupWindow;
    }

    static void setNeedDismissPopupWindow(VivoToolPicker pickView, boolean val) {
        pickView.mNeedDismissPopupWindow = val;
    }

    /**
     * Returns false when start and end are on the same side (both left or both right). Otherwise
     * returns true once the target center view's window x has reached offsetX from the end side.
     * An end of TOP_CENTER, BOTTOM_CENTER or CENTER_CENTER always gives false.
     */
    private boolean judeStopByXFlingAnimation(PickerMoveLocation start, PickerMoveLocation end, float offsetX) {
        if (start == PickerMoveLocation.LEFT_TOP || start == PickerMoveLocation.LEFT_CENTER || start == PickerMoveLocation.LEFT_BOTTOM) {
            if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.LEFT_CENTER || end == PickerMoveLocation.LEFT_BOTTOM) {
                return false;
            }
        } else if (start == PickerMoveLocation.RIGHT_TOP || start == PickerMoveLocation.RIGHT_CENTER || start == PickerMoveLocation.RIGHT_BOTTOM) {
            if (end == PickerMoveLocation.RIGHT_TOP || end == PickerMoveLocation.RIGHT_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
                return false;
            }
        }

        if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.LEFT_CENTER || end == PickerMoveLocation.LEFT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[0] <= offsetX) {
                return true;
            }
        } else if (end == PickerMoveLocation.RIGHT_TOP || end == PickerMoveLocation.RIGHT_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[0] >= offsetX) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as the x check, on the vertical axis: both ends on the top row or both on the
     * bottom row give false. An end of LEFT_CENTER, RIGHT_CENTER or CENTER_CENTER always gives
     * false.
     */
    private boolean judeStopByYFlingAnimation(PickerMoveLocation start, PickerMoveLocation end, float offsetY) {
        if (start == PickerMoveLocation.LEFT_TOP || start == PickerMoveLocation.TOP_CENTER || start == PickerMoveLocation.RIGHT_TOP) {
            if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.TOP_CENTER || end == PickerMoveLocation.RIGHT_TOP) {
                return false;
            }
        } else if (start == PickerMoveLocation.LEFT_BOTTOM || start == PickerMoveLocation.BOTTOM_CENTER || start == PickerMoveLocation.RIGHT_BOTTOM) {
            if (end == PickerMoveLocation.LEFT_BOTTOM || end == PickerMoveLocation.BOTTOM_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
                return false;
            }
        }

        if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.TOP_CENTER || end == PickerMoveLocation.RIGHT_TOP) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[1] <= offsetY) {
                return true;
            }
        } else if (end == PickerMoveLocation.LEFT_BOTTOM || end == PickerMoveLocation.BOTTOM_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[1] >= offsetY) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("SecDev_Intent_05")
    private void jumpToSetting() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.penwrite", "com.vivo.penwrite.ui.PenSettingActivity"));
            // NEW_TASK allows starting the activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "jumpToSetting: start activity error", e);
        }
    }

    static ValueAnimator getExpandAnimator(VivoToolPicker pickView) {
        return pickView.mExpandAnimator;
    }

    static void setNeedUpdateRebound(VivoToolPicker picker, boolean val) {
        picker.mNeedUpdateRebound = val;
    }

    static OnAnimatorEndCallback getHideEndCallback(VivoToolPicker pickView) {
        return pickView.mHideEndCallback;
    }

    static void setPickerStatus(VivoToolPicker pickView, PickerStatus status) {
        pickView.mPickerStatus = status;
    }

    private void onRotationEndExpandToCenterBottom(boolean isWithAnimator, boolean isFromHandClick) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterBottom(isWithAnimator, isFromHandClick);
    }

    // Lets a running rotation finish back to 0 degrees before expanding to the bottom center
    private void expandToCenterBottomAfterRotation(final boolean isWithAnimator, final boolean isFromHandClick) {
        if (isAnimatorRunning(mRotationAnimator)) {
            // The callback repeats the same reset and expand once the reverse rotation ends.
            // Passing the negated current angle returns it to 0; for example, 90 is rotated by
            // -90.
            mRotationEndCallback = () -> onRotationEndExpandToCenterBottom(isWithAnimator, isFromHandClick);
            startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        } else {
            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(0);
            doExpandToCenterBottom(isWithAnimator, isFromHandClick);
        }
    }

    private void resetAndExpandToCenterBottom(boolean isWithAnimator, boolean isFromHandClick) {
        // Both rotations are cleared before expanding, so the layout and later hit tests use the
        // 0-degree case.
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterBottom(isWithAnimator, isFromHandClick);
    }

    private void resetAndExpandToCenterTop(boolean isWithAnimator, boolean isFromHandClick) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterTop(isWithAnimator, isFromHandClick);
    }

    private static final int ANIM_DURATION = 283;
    private static final int EXPAND_ANIM_DURATION = 417;
    private static final int MSG_HIDE = 8;

    private void updateFilletView() {
        FilletManager.getInstance().updateFilletView(mShadowLayout);
    }

    // target layout
    private void onTargetClick(View v) {
        LogUtil.d(TAG, "click target layout");
        // Clicks are ignored while expanded or mid-animation. Only a fully narrowed picker
        // expands.
        if (mPickerStatus == PickerStatus.NARROWED) {
            expandMiniPicker();
        }
    }

    private void onContentClick(View v) {
        LogUtil.d(TAG, "click content layout");
    }

    private boolean handlePickerTouch(final View v, MotionEvent inEvent) {
        // This flag is checked before the DOWN branch, so while it is set every event is rejected
        // here, a new DOWN included.
        if (mInterceptTouchEvent) {
            return false;
        }
        MotionEvent event;
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPickerAnimatorRunning()) {
                mInterceptTouchEvent = true;
                mIsEnteredPickerDownLogic = false;
                return false;
            } else {
                mInterceptTouchEvent = false;
            }
        } else if (!mIsEnteredPickerDownLogic) {
            return false;
        }

        if (!canDragPicker()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); // 初始化速度追踪器
        }

        // Obtain FreeForm Mode Task Info
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContext instanceof Activity) {
                mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
            } else {
                mFreeformTaskInfo = null;
            }
        }

        // Freeform task bounds and scale are read only on ACTION_DOWN and reused for the rest of
        // the gesture. Raw screen coordinates map into the task's unscaled space: with rawX 600,
        // left 200 and scale 0.5, x becomes (600 - 200) / 0.5 = 800.
        if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
            // Convert Motion Event to FreeForm Mode
            float x = (inEvent.getRawX() - (mFreeformTaskInfo.first.left)) / (mFreeformTaskInfo.second);
            float y = (inEvent.getRawY() - (mFreeformTaskInfo.first.top)) / (mFreeformTaskInfo.second);

            // The obtained copy holds only the converted point. mCurrentX/Y are read back from
            // this copy, so they share the freeform space when that mode is active.
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    x,
                    y,
                    inEvent.getMetaState()
            );
        } else {
            // Obtain Raw Motion Event
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    inEvent.getRawX(),
                    inEvent.getRawY(),
                    inEvent.getMetaState()
            );
        }

        // Velocity is sampled only for single-pointer input.
        if (inEvent.getPointerCount() <= 1) {
            mVelocityTracker.addMovement(event);
        }

        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();

        int pointerId = inEvent.getPointerId(inEvent.getActionIndex());

        switch (inEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on a new gesture so a cancel never picks up a move event from an earlier
                // gesture.
                mLastMoveEvent = null;
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
                // A down restarts click detection and makes this pointer the tracked one.
                mDownPointId = pointerId;
                mPopupWindowDownTime = System.currentTimeMillis();
                mIsEnteredPickerDownLogic = true;
                mContentDownX = mCurrentX;
                mContentDownY = mCurrentY;
                mContentDownTime = System.currentTimeMillis();
                mIsContentClick = true;
                mHasEnteredContentMoveLogic = false;
                mIsContentCanMove = true;

                onDown(mCurrentX, mCurrentY, true);
                updatePressState(event);

                break;

            case MotionEvent.ACTION_MOVE:
                if (mDownPointId != pointerId) {
                    break;
                }
                float dx = Math.abs(mCurrentX - mContentDownX);
                float dy = Math.abs(mCurrentY - mContentDownY);
                long elapseTime = System.currentTimeMillis() - mContentDownTime;
                // Counts as a click while the tracked pointer stays under 20 px on both axes and
                // under 500 ms since down. For example, a 15 px drift after 300 ms is still a
                // click, but a 25 px drift or a hold past 500 ms is not.
                if (dx < 20 && dy < 20 && elapseTime < 500L) {
                    // Any move of the tracked pointer removes a pending hide message, so the
                    // picker is not hidden while it is being handled.
                    mMainHandler.removeMessages(MSG_HIDE);
                    mIsContentClick = true;
                } else {
                    mMainHandler.removeMessages(MSG_HIDE);
                    mIsContentClick = false;
                    // The first move past the click threshold calls onDown at the current point
                    // instead of onMove. If the pen animation is running at that moment, dragging
                    // stays disabled for the rest of this gesture.
                    if (!mHasEnteredContentMoveLogic) {
                        mHasEnteredContentMoveLogic = true;
                        if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                            mIsContentCanMove = false;
                        } else {
                            mIsContentCanMove = true;

                            onDown(mCurrentX, mCurrentY, true);
                        }
                    } else {
                        if (mIsContentCanMove) {
                            onMove(mCurrentX, mCurrentY);
                        }
                    }
                }

                // A copy of each move is kept so a later CANCEL can be handled at the last move
                // position.
                mLastMoveEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up from any pointer other than the tracked one is ignored. CANCEL is always
                // handled.
                if (event.getAction() != MotionEvent.ACTION_CANCEL && mDownPointId != pointerId) {
                    break;
                }
                // A CANCEL reuses the last move event with its action set to CANCEL. If no move
                // happened since the down, the cancel event itself is used.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && mLastMoveEvent != null) {
                    mLastMoveEvent.setAction(MotionEvent.ACTION_CANCEL);
                    event = mLastMoveEvent;
                }
                mMainHandler.removeMessages(MSG_HIDE);
                updateRedoAndUndo();

                // 计算初速度
                mVelocityTracker.computeCurrentVelocity(1000);
                xVelocity = mVelocityTracker.getXVelocity();
                yVelocity = mVelocityTracker.getYVelocity();
                LogUtil.d(TAG, "xVelocity=" + xVelocity + ", yVelocity=" + yVelocity);

                if (mIsContentClick) {
                    dispatchClickEvent(event);
                } else {
                    if (mIsContentCanMove) {
                        onMove(event.getRawX(), event.getRawY());

                        onUp(event);
                        toolPickChangeLocNotify();
                    }
                }

                // 回收速度追踪器
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker.clear();
                    // Nulling the tracker makes the next accepted DOWN obtain a new one.
                    mVelocityTracker = null;
                }
                break;

            default:
                break;
        }

        mLastX = mCurrentX;
        mLastY = mCurrentY;
        return true;
    }

    private boolean handleMiniPickerTouch(final View v, MotionEvent inEvent) {
        // Unlike the full picker, the mini picker rejects every event while the pen animation
        // runs, not just the drag.
        if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
            return false;
        }

        if (mInterceptTouchEvent) {
            return false;
        }

        MotionEvent event;
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPickerAnimatorRunning()) {
                mInterceptTouchEvent = true;
                mIsEnteredPickerDownLogic = false;
                return false;
            } else {
                mInterceptTouchEvent = false;
            }
        } else if (!mIsEnteredPickerDownLogic) {
            return false;
        }

        if (!canDragPicker()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); // 初始化速度追踪器
        }

        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContext instanceof Activity) {
                mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
            } else {
                mFreeformTaskInfo = null;
            }
        }

        if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
            float x = (inEvent.getRawX() - (mFreeformTaskInfo.first.left)) / (mFreeformTaskInfo.second);
            float y = (inEvent.getRawY() - (mFreeformTaskInfo.first.top)) / (mFreeformTaskInfo.second);
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    x,
                    y,
                    inEvent.getMetaState()
            );
        } else {
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    inEvent.getRawX(),
                    inEvent.getRawY(),
                    inEvent.getMetaState()
            );
        }

        if (inEvent.getPointerCount() <= 1) {
            mVelocityTracker.addMovement(event); // 追踪拖动手势
        }

        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();
        switch (inEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMiniPickerIsClicked = true;

                mMiniPickerDownX = mCurrentX;
                mMiniPickerDownY = mCurrentY;
                mIsEnteredPickerDownLogic = true;
                onDown(mMiniPickerDownX, mMiniPickerDownY, false);
                break;

            case MotionEvent.ACTION_MOVE:
                // The press stays a click while movement is at most 8 dp on each axis. This is
                // recomputed on every move, so drifting back inside 8 dp turns the press into a
                // click again.
                mMiniPickerIsClicked = !(Math.abs(mCurrentX - mMiniPickerDownX) > DisplayUtil.dp2px(getContext(), 8f))
                        && !(Math.abs(mCurrentY - mMiniPickerDownY) > DisplayUtil.dp2px(getContext(), 8f));

                onMove(mCurrentX, mCurrentY);

                if (!mMiniPickerIsClicked) {
                    // The root's current scale moves onto the shadow layout only while the shadow
                    // is still at 1.0, so the visible size stays the same when the root is reset.
                    // For example, a root scale of 0.8 becomes a shadow scale of 0.8 with the root
                    // back at 1.0.
                    if (mShadowLayout.getScaleX() == 1.0f) {
                        float currentScale = mRootLayout.getScaleX();
                        mShadowLayout.setScaleX(currentScale);
                        mShadowLayout.setScaleY(currentScale);

                        mRootLayout.setScaleX(1.0f);
                        mRootLayout.setScaleY(1.0f);
                    }
                    startZoomOutAnimator(ANIM_DURATION);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 计算速度
                mVelocityTracker.computeCurrentVelocity(1000); // 1000 表示一秒
                xVelocity = mVelocityTracker.getXVelocity();
                yVelocity = mVelocityTracker.getYVelocity();

                LogUtil.d(TAG, "xVelocity=" + xVelocity + ", yVelocity=" + yVelocity);

                // A click expands the mini picker. A drag applies the final position and then
                // onUp. Both paths notify the location change.
                if (mMiniPickerIsClicked) {
                    expandMiniPicker();

                    toolPickChangeLocNotify();
                } else {
                    onMove(mCurrentX, mCurrentY);
                    onUp(event);

                    toolPickChangeLocNotify();
                }

                // 回收速度追踪器
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                }

                break;

            default:
                break;
        }

        mLastX = mCurrentX;
        mLastY = mCurrentY;

        return true;
    }

    private void applyHideTranslation(float startTranslationY, float startTranslationX, ValueAnimator animation) {
        float translation = (float) animation.getAnimatedValue();
        // When expanded at top or bottom center, the animated offset goes on Y. At any other
        // location it goes on X. When not expanded, it always goes on Y.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER || mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mRootLayout.setTranslationY(startTranslationY + translation);
            } else {
                mRootLayout.setTranslationX(startTranslationX + translation);
            }
        } else {
            mRootLayout.setTranslationY(startTranslationY + translation);
        }
    }

    private void applyHideAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mRootLayout.setAlpha(alpha);
    }

    private void applyShowTranslation(float startTranslationY, float startTranslationX, ValueAnimator animation) {
        float translation = (float) animation.getAnimatedValue();
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER || mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mRootLayout.setTranslationY(startTranslationY + translation);
            } else {
                mRootLayout.setTranslationX(startTranslationX + translation);
            }
        } else {
            mRootLayout.setTranslationY(startTranslationY + translation);
        }
    }

    private void applyShowAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mRootLayout.setAlpha(alpha);
    }

    /**
     * Only stamps the down time and returns false, so the event still reaches the view's other
     * handlers.
     */
    private boolean recordPopupDownTime10(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime11(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime12(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime13(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime14(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime15(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime16(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime17(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }


    private boolean recordPopupDownTime18(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime19(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime20(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    // 旋转动画运行时, 等动画结束后再展开到上方中间
    private void expandToCenterTopAfterRotation(boolean bottomBtnOn, boolean hasPkg) {
        // While a rotation is running, it is reversed by the current rotation (truncated to int,
        // e.g. 90 gives -90), and the expand is deferred to the rotation-end callback.
        if (isAnimatorRunning(mRotationAnimator)) {
            mRotationEndCallback = () -> resetCenterTopRotation(bottomBtnOn, hasPkg);
            startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        } else {
            // With no rotation running, both layouts are straightened right away and the expand
            // runs at once.
            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(0);
            doExpandToCenterTop(bottomBtnOn, hasPkg);
        }
    }

    private void resetCenterTopRotation(boolean bottomBtnOn, boolean hasPkg) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);

        doExpandToCenterTop(bottomBtnOn, hasPkg);
    }

    private void expandAtLeftCenter() {
        // The rotation is applied even when a translation animation is running and the expand is
        // skipped. Left center uses 90 degrees, right center -90, and the target image always
        // stays at 0.
        mRootLayout.setRotation(90);
        mTargetImgLayout.setRotation(0);
        if (isTranslationAnimationRunning()) {
            return;
        }
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.LEFT_CENTER);
    }

    private void expandAtRightCenter() {
        mRootLayout.setRotation(-90);
        mTargetImgLayout.setRotation(0);
        if (isTranslationAnimationRunning()) {
            return;
        }
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void saveRecentColor(int color) {
        PenDataManager.addRecentColor(mContext, color);
    }

    /**
     * 画布触摸回调: 笔类工具时通知侧边栏, 笔迹靠近工具栏时降低其透明度
     */
    private void handleCanvasTouch(Rect doodleRect, MotionEvent event, float penSize) {
        // 判断是否显示
        if (!mIsViewVisible || getVisibility() != VISIBLE) {
            LogUtil.d(TAG, "touch callback: view is not visible");
            return;
        }
        final int action = event.getAction();
        final int toolType = event.getToolType(event.getActionIndex());

        // Auto-mini is posted 50 ms after a down from a non-finger tool, or from a finger when
        // handwriting is allowed. Only CANCEL removes it here.
        if (action == MotionEvent.ACTION_DOWN && mIsAutoMiniSwitchOn && (toolType != MotionEvent.TOOL_TYPE_FINGER || isCanHandWriting())) {
            mMainHandler.postDelayed(mDoMiniRunnable, 50L);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mMainHandler.removeCallbacks(mDoMiniRunnable);
        }

        // Pen types 1 to 5 count as drawing pens. The side view is notified before the animator
        // check, so it also receives strokes during picker animations.
        boolean isPenType = mCurrentPen.getPenType() == 1 || mCurrentPen.getPenType() == 2
                || mCurrentPen.getPenType() == 4 || mCurrentPen.getPenType() == 5
                || mCurrentPen.getPenType() == 3;
        if (isPenType) {
            notifySideViewOnDraw(doodleRect, event);
        }
        if (isPickerAnimatorRunning()) {
            return;
        }

        if (!isPenType) {
            return;
        }

        if (toolType == MotionEvent.TOOL_TYPE_FINGER && !isCanHandWriting()) {
            return;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mRootLayout.setAlpha(1f);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int[] location = new int[2];
            mTargetLayout.getLocationInWindow(location);
            RectF targetRect = new RectF();
            // Under a 90 or -90 degree rotation, width and height swap around the reported window
            // location. For example, a 300x60 target at 90 degrees spans 60 px to the left of
            // location[0] and 300 px down from location[1]. Any other rotation leaves the rect at
            // all zeros.
            if (mRootLayout.getRotation() == 0) {
                targetRect.left = location[0];
                targetRect.top = location[1];
                targetRect.right = location[0] + mTargetLayout.getWidth();
                targetRect.bottom = location[1] + mTargetLayout.getHeight();
            } else if (mRootLayout.getRotation() == 90) {
                targetRect.left = location[0] - mTargetLayout.getHeight();
                targetRect.top = location[1];
                targetRect.right = location[0];
                targetRect.bottom = location[1] + mTargetLayout.getWidth();
            } else if (mRootLayout.getRotation() == -90) {
                targetRect.left = location[0];
                targetRect.top = location[1] - mTargetLayout.getWidth();
                targetRect.right = location[0] + mTargetLayout.getHeight();
                targetRect.bottom = location[1];
            }
            // Event coordinates are offset by doodleRect's left/top so they can be compared with
            // targetRect.
            int eventX = (int) event.getX() + doodleRect.left;
            int eventY = (int) event.getY() + doodleRect.top;
            float dis = MathUtil.getDistanceBetweenPointAndRect(new Point(eventX,eventY) , targetRect);
            // Fades to half alpha when the stroke comes within half the pen size of the target,
            // e.g. within 20 px for penSize 40. Full alpha returns only on down, up or cancel, not
            // when the stroke moves away.
            if (doodleRect.contains(eventX, eventY) && dis < penSize / 2f) {
                mRootLayout.setAlpha(0.5f);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mRootLayout.setAlpha(1f);
        }
    }

    private void clearPickerRotation() {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void expandAfterFlingToLeftCenter1() {
        // This expand runs only when neither the narrow nor the translation animation is active.
        // Otherwise the call does nothing, including leaving mNeedUpdateRebound unchanged.
        if (!isAnimatorRunning(mNarrowAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            mRootLayout.setRotation(90);
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private void expandAfterFlingToLeftCenter2() {
        if (!isAnimatorRunning(mNarrowAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            mRootLayout.setRotation(90);
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private enum PopupViewType {
        SIZE_SELECT,
        ERASE_SELECT,
        SETTING_SELECT,
        COLOR_SELECT,
        BRUSH_FAVORITES,
        LASSO_TIP,
        LASSO_SELECT
    }

    private PickerMoveLocation currentPickerMoveLocation() {
        return mPickerMoveLocation;
    }

    /**
     * Resets both the back layer and the content to 0 degrees so that nothing stays tilted from an
     * earlier side position.
     */
    private void resetRotationForFlingToLeftTop() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void resetRotationForFlingToRightBottom() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    /**
     * This does nothing while the narrow animator or a translation is still running. A second
     * expand started in the middle of one of those would fight over the same translation and
     * margins.
     */
    private void flingToRightCenterIfIdle() {
        if (isAnimatorRunning(mNarrowAnimator) || isTranslationAnimationRunning()) {
            return;
        }
        // The flag is cleared before the expand and rebound start, so this move is not handled as
        // a pending rebound again.
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void flingToRightCenterIfNotNarrowing() {
        if (isAnimatorRunning(mNarrowAnimator) || isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void expandToLeftCenterAfterRotation() {
        if (isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象90度显示
        mRootLayout.setRotation(90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.LEFT_CENTER);
    }

    /**
     * The boolean arguments are the running state seen by the caller. The else branch checks the
     * live state again and expands straight away, with no rotation, only if both animations have
     * stopped by now.
     */
    private void rotateAndExpandToLeftCenter(boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning) {
        if (!isRotationAnimatorRunning && !isTranslationAnimationRunning) {
            // 先设置起始角度，再旋转到0度
            if (mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 0) {
                mTargetImgLayout.setRotation(-180);
            } else {
                mTargetImgLayout.setRotation(-90);
            }
            mRootLayout.setRotation(90);
            // The expand to the left centre is chained to the end of the rotation, so it starts
            // only after the turn has finished.
            mRotationEndCallback = () -> expandToLeftCenterAfterRotation();
            startRotationAnimator(0, false);
        } else if (!isAnimatorRunning(mRotationAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            // 使调色盘背面显示对象90度显示
            mRootLayout.setRotation(90);
            // 使调色盘内容显示对象0度显示
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private void expandToRightCenterAfterRotation() {
        if (isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void rotateAndExpandToRightCenter(boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning) {
        if (!isRotationAnimatorRunning && !isTranslationAnimationRunning) {
            // 先设置起始角度，再旋转到0度
            if (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == 0) {
                mTargetImgLayout.setRotation(180);
            } else {
                mTargetImgLayout.setRotation(90);
            }
            mRootLayout.setRotation(-90);
            mRotationEndCallback = () -> expandToRightCenterAfterRotation();
            startRotationAnimator(0, false);
        } else if (!isAnimatorRunning(mRotationAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            // 使调色盘背面显示对象-90度显示
            mRootLayout.setRotation(-90);
            // 使调色盘内容显示对象0度显示
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.RIGHT_CENTER);
        }
    }

    private void resetRotationForFlingToRightTop() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void onBrushFavoriteClicked(Pen pen) {
        setPenWithAnimator(pen.getPenType(), pen.getPenAlpha(), pen.getPenColor(),
                pen.getSizeLevel(), pen.getColorMode(), pen.getColorLocation());
        VCodeUtils.brushFavoritesOperationVCodeEvent("1",
                "4",
                VCodeConfig.getPenTypeForVCode(pen.getPenType()),
                mContext);
    }

    /**
     * This runs once every picker animation has ended. It releases touch interception, runs a mini
     * switch that was put off while animations were busy, and reports the panel state.
     */
    private void onPickerAnimationsFinished() {
        mInterceptTouchEvent = false;
        mRootLayout.setIntercept(false);
        if (mIsAutoMiniSwitchOn && mIsNeedAutoMiniButPickerAniSetRunning) {
            mIsNeedAutoMiniButPickerAniSetRunning = false;
            LogUtil.i(TAG, "all animator end callback domini");
            doMini();
        }
        if (mIsUpForPanelStatusVCode) {
            boolean isNarrowed = mPickerStatus == PickerStatus.NARROWED;
            // A narrowed picker reports its mini location. Otherwise the full picker location is
            // reported.
            String location = isNarrowed ? mCurMiniPickerLocation.toString() : mCurPickerLocation.toString();
            // The state is uploaded only when the narrowed flag or the location string differs
            // from the last upload. XOR on two booleans is true exactly when they differ. If
            // nothing changed, mIsUpForPanelStatusVCode stays set.
            if (mLastStatusIsNarrowed ^ isNarrowed || !TextUtils.equals(location, mLastStatusLocation)) {
                if (mVCodeParamsMap == null) {
                    mVCodeParamsMap = new HashMap<>();
                } else {
                    mVCodeParamsMap.clear();
                }
                mLastStatusIsNarrowed = isNarrowed;
                mLastStatusLocation = location;
                mVCodeParamsMap.put("status", isNarrowed ? "2" : "1");
                mVCodeParamsMap.put("pos", VCodeConfig.getPanelPositionForVCode(location));
                VCodeUtils.uploadVCodeEvent(mVCodeParamsMap, "S664|10019",
                        System.currentTimeMillis(), getContext());
                // The map is reused between uploads and is emptied both before it is filled and
                // after it is sent.
                mVCodeParamsMap.clear();
                mIsUpForPanelStatusVCode = false;
            }
        }
    }

    private void handleWindowFocusChanged(boolean hasWindowFocus) {
        LogUtil.d(TAG, "onWindowFocusChanged: " + hasWindowFocus);
        // Losing window focus closes the color picker. Regaining focus opens nothing.
        if (!hasWindowFocus) {
            closeColorPicker();
        }
    }

    private void resetRotationOnMoveStart() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void expandAfterRotationOnMoveLeft() {
        startExpandAnimator(false, false, 0, EXPAND_ANIM_DURATION, 0);
    }

    /**
     * The start angles are set only if the root is not already at 90. If it is, the content keeps
     * its current angle and the rotation animator carries on from there. Root 90 + content -90
     * sums to 0, so nothing jumps.
     */
    private void rotateBeforeExpandOnMoveLeft() {
        // 使调色盘背面显示对象90度显示
        if (mRootLayout.getRotation() != 90) {
            mRootLayout.setRotation(90);
            // 使调色盘内容显示对象-90度显示
            mTargetImgLayout.setRotation(-90);
        }
        mRotationEndCallback = () -> expandAfterRotationOnMoveLeft();
        startRotationAnimator(0, false);
    }

    private void resetRotationOnMoveA() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void resetRotationAndExpandOnMoveA() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, false, 0, EXPAND_ANIM_DURATION, 0);
    }

    private void resetRotationOnMoveB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationAndExpandOnMoveB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, false, 0, EXPAND_ANIM_DURATION, 0);
    }

    private void resetRotationOnMoveC() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void expandAfterRotationOnMoveRight() {
        startExpandAnimator(false, false, 0, EXPAND_ANIM_DURATION, 0);
    }

    /**
     * This mirrors the left move. Root -90 + content 90 sums to 0, and the start angles are set
     * only if the root is not already at -90.
     */
    private void rotateBeforeExpandOnMoveRight() {
        // 使调色盘背面显示对象-90度显示
        if (mRootLayout.getRotation() != -90) {
            mRootLayout.setRotation(-90);
            // 使调色盘内容显示对象90度显示
            mTargetImgLayout.setRotation(90);
        }
        mRotationEndCallback = () -> expandAfterRotationOnMoveRight();
        startRotationAnimator(0, false);
    }

    private void resetRotationOnMoveD() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void resetRotationOnUpA() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpC() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpD() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    /**
     * The stored callback is cleared before the animator runs, so it is consumed by this single
     * call.
     */
    private void runHideAnimatorAfterCallback() {
        mHideEndCallback = null;
        executeHideAnimator();
    }

    private void runShowAnimatorAfterCallback() {
        mShowEndCallback = null;
        executeShowAnimator();
    }

    private void showSizeSelectView() {
        showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
    }

    private void showEraseSelectView() {
        showSelectPopupView(mEraseLayout, PopupViewType.ERASE_SELECT);
    }

    private void showLassoSelectView() {
        showSelectPopupView(mLassoLayout, PopupViewType.LASSO_SELECT);
    }

    /**
     * The popup anchors to the extra color view while it is visible, and to the regular one
     * otherwise.
     */
    private void showColorSelectView() {
        CircleColorView circleColorView = mMoreExtColorView.getVisibility() == VISIBLE
                ? mMoreExtColorView : mMoreColorView;
        showSelectPopupView(circleColorView, PopupViewType.COLOR_SELECT);
    }

    private void showSettingSelectView() {
        showSelectPopupView(mSettingView, PopupViewType.SETTING_SELECT);
    }

    private void showBrushFavoritesView() {
        showSelectPopupView(mFavoriteImageView, PopupViewType.BRUSH_FAVORITES);
    }

    /**
     * These dismiss handlers do not close any window. They only record when a popup went away and
     * which one it was.
     */
    private void dismissSizeSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mSizeSelectPopupWindow;
    }

    private void dismissEraseSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mEraseSelectPopupWindow;
    }

    private void dismissLassoSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mLassoSelectPopupWindow;
    }

    private void dismissLassoTipPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mLassoTipPopupWindow;
    }

    private void dismissColorSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mColorSelectPopupWindow;
    }

    private void dismissSettingSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mSettingSelectPopupWindow;
    }

    private void dismissBrushFavoritesPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mBrushFavoritesPopupWindow;
    }

    private void onAlphaAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        mContentLayout.setAlpha(value);
    }

    private void onExpandAnimationUpdate(int oriMarginStart, int tarMarginStart,
                                         int oriMarginEnd, int tarMarginEnd,
                                         float oriShadowHeight, float tarShadowHeight,
                                         float oriRadius, float tarRadius,
                                         boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning,
                                         ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // Margins go linearly from the origin to the target. With start 0, target 40 and value
        // 0.25, the margin is 10.
        int currentStart = (int) (oriMarginStart + (tarMarginStart - oriMarginStart) * value);
        // The remaining distance to the target shrinks to 0 at value 1. The shadow margins use it
        // so the shadow follows the visible area.
        int distanceStart = tarMarginStart - currentStart;
        int currentEnd = (int) (oriMarginEnd + (tarMarginEnd - oriMarginEnd) * value);
        int distanceEnd = tarMarginEnd - currentEnd;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTargetImgLayout.getLayoutParams();
        params.setMarginStart(currentStart);
        params.setMarginEnd(currentEnd);
        mTargetImgLayout.setLayoutParams(params);

        int currentShadowHeight = (int) (oriShadowHeight - (oriShadowHeight - tarShadowHeight) * value);
        FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowParams.height = currentShadowHeight;
        shadowParams.setMarginStart(distanceStart);
        shadowParams.setMarginEnd(distanceEnd);
        mShadowLayout.setLayoutParams(shadowParams);
        // The radius is truncated to whole pixels before it is used as a float. From 12 to 4 at
        // value 0.5 it is 8. At value 0.3 it is 9.6, which becomes 9.
        float currentRadius = (int) (oriRadius - (oriRadius - tarRadius) * value);
        mShadowLayout.setShadowRadius(currentRadius);
        // A new provider is built on each frame, because each one captures that frame's distances,
        // height and radius.
        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(distanceStart, 0,
                        mContentLayout.getWidth() - distanceEnd,
                        currentShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(),
                        currentRadius);
            }
        });
        mContentLayout.setClipToOutline(true);

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(),
                        mTargetLayout.getHeight(), currentRadius);
            }
        });

        mTargetLayout.setClipToOutline(true);

        // The root is moved only when neither rotation nor translation is running. Otherwise two
        // animations would move the same translation.
        if (!isRotationAnimatorRunning &&!isTranslationAnimationRunning) {
            float dx = -mDistanceX * value;
            float dy = -mDistanceY * value;
            // 2147483647 marks "no previous frame". On the first frame the offset is only recorded
            // and the root does not move. Later frames add just the change. With mDistanceX 100
            // and values 0.3 then 0.5, the first frame records -30 and the next one moves by -20.
            if (mLastDx != 2147483647) {
                dx = dx - mLastDx;
                dy = dy - mLastDy;
                mRootLayout.setTranslationX(mRootLayout.getTranslationX() + dx);
                mRootLayout.setTranslationY(mRootLayout.getTranslationY() + dy);
            }
            // Expanding moves against mDistanceX and mDistanceY, the opposite direction to
            // narrowing.
            mLastDx = -mDistanceX * value;
            mLastDy = -mDistanceY * value;
        }
    }

    private void onNarrowAnimationUpdate(int oriMarginStart, int tarMarginStart,
                                         int oriMarginEnd, int tarMarginEnd,
                                         float oriShadowHeight, float tarShadowHeight,
                                         float oriRadius, float tarRadius,
                                         ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        int currentStart = (int) (oriMarginStart - (oriMarginStart - tarMarginStart) * value);
        // Unlike expand, the distance here is measured from the stored original margins, so the
        // shadow inset grows as the picker narrows.
        int distanceStart = mOriginMarginStart - currentStart;
        int currentEnd = (int) (oriMarginEnd - (oriMarginEnd - tarMarginEnd) * value);
        int distanceEnd = mOriginMarginEnd - currentEnd;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTargetImgLayout.getLayoutParams();
        params.setMarginStart(currentStart);
        params.setMarginEnd(currentEnd);
        mTargetImgLayout.setLayoutParams(params);

        int currentShadowHeight = (int) (oriShadowHeight - (oriShadowHeight - tarShadowHeight) * value);
        FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowParams.height = currentShadowHeight;
        shadowParams.setMarginStart(distanceStart);
        shadowParams.setMarginEnd(distanceEnd);
        mShadowLayout.setLayoutParams(shadowParams);
        float currentRadius = (int) (oriRadius - (oriRadius - tarRadius) * value);
        mShadowLayout.setShadowRadius(currentRadius);
        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(distanceStart, 0,
                        mContentLayout.getWidth() - distanceEnd,
                        currentShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(),
                        currentRadius);
            }
        });
        mContentLayout.setClipToOutline(true);

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(),
                        mTargetLayout.getHeight(), currentRadius);
            }
        });

        mTargetLayout.setClipToOutline(true);

        // The position is updated during narrowing only when mIsCanUpdateDistanceInNarrow is set
        // and no translation is running.
        if (!isTranslationAnimationRunning() && mIsCanUpdateDistanceInNarrow) {
            float dx = mDistanceX * value;
            float dy = mDistanceY * value;
            // Both deltas must differ from the marker before any move is made. The expand update
            // checks only mLastDx.
            if (mLastDx != 2147483647 && mLastDy != 2147483647) {
                mRootLayout.setTranslationX(mRootLayout.getTranslationX() + (dx - mLastDx));
                mRootLayout.setTranslationY(mRootLayout.getTranslationY() + (dy - mLastDy));
            }
            mLastDx = mDistanceX * value;
            mLastDy = mDistanceY * value;
        }
    }

    /**
     * The animated value is used directly as the Y translation of the pen group, in pixels.
     */
    private static void onPenSwitchAnimationUpdateA(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        viewGroup.setTranslationY(value);
    }

    private static void onPenSwitchAnimationUpdateB(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        viewGroup.setTranslationY(value);
    }

    private static void onPenSwitchTranslationUpdate(ViewGroup penContainer, ValueAnimator animator) {
        float translationY = (float) animator.getAnimatedValue();
        penContainer.setTranslationY(translationY);
    }

    private static void onPenSwitchTranslationUpdateSecond(ViewGroup penContainer, ValueAnimator animator) {
        float translationY = (float) animator.getAnimatedValue();
        penContainer.setTranslationY(translationY);
    }

    private static void onPenSwitchAlphaUpdate(ImageView curPenView, ImageView normalPenView, ValueAnimator animator) {
        float alphaCur = (float) animator.getAnimatedValue();
        curPenView.setAlpha(alphaCur);
        // The two alphas always add up to 1, so the pens cross-fade. A value of 0.3 gives the
        // current pen 0.3 and the other pen 0.7.
        normalPenView.setAlpha(1 - alphaCur);
    }

    private void onRotationAnimatorUpdate(ValueAnimator anim) {
        float animValue = (float) anim.getAnimatedValue();
        mTargetImgLayout.setRotation(animValue);
    }

    private void onTranslationAnimatorUpdate(float startX, float distanceX,
                                             float startY, float distanceY, ValueAnimator anim) {
        float animValue = (float) anim.getAnimatedValue();
        // The translation is interpolated from the start position. With startX 100, distanceX 50
        // and a value of 0.4, translationX is 120.
        mRootLayout.setTranslationX(startX + distanceX * animValue);
        mRootLayout.setTranslationY(startY + distanceY * animValue);
    }

    private void onTranslationXFlingUpdate(PickerMoveLocation startLocation,
                                           PickerMoveLocation endLocation,
                                           float flingThreshold,
                                           float borderX, float borderDx,
                                           float velocityFactor,
                                           float borderY, float borderDy,
                                           DynamicAnimation animation, float value, float velocity) {
        mCurVelocityX = velocity;
        // Both flings end once this axis's check says stop or the translation has covered the full
        // border distance, and a spring rebound then takes over on both axes.
        if (judeStopByXFlingAnimation(startLocation, endLocation, flingThreshold)
                || Math.abs(mRootLayout.getTranslationX() - borderX) >= Math.abs(borderDx)) {
            LogUtil.d(TAG, "startTranslationWithRebound: stop by x");
            // The corner mode only changes while the picker is expanded or expanding. Heading to
            // TOP_CENTER uses TOP, and every other end location uses BOTTOM.
            if (mPickerStatus == PickerStatus.EXPANDED || mPickerStatus == PickerStatus.EXPANDING) {
                if (endLocation == PickerMoveLocation.TOP_CENTER) {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.TOP);
                } else {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
                }
            }
            // fling to rebound
            mXFlingAnimation.cancel();
            mYFlingAnimation.cancel();
            if (mReboundCallback != null) {
                mReboundCallback.onFlingEnd();
            }

            // This is reset to 0 before start because the scroller begins at 0. A stale value
            // would make the first step reported to the callback wrong.
            mReboundLastX = 0;
            mScrollerX.setFriction(1f);
            mScrollerX.initCubicConfig(152.0, 20.0);
            // The scroller starts at 0, so the target is the distance still left to the border.
            // With borderX 40, borderDx 200 and a translation of 180, the spring runs from 0 to
            // 60.
            mScrollerX.springBackToEndX(0, (int) (borderX + borderDx - mRootLayout.getTranslationX()),
                    (int) (mCurVelocityX * velocityFactor));
            mScrollerX.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerX.abortAnimation();
                    if (mScrollerY != null && mScrollerY.isFinished()) {
                        mScrollerY.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        // The shared end callback fires only when no other picker animator is
                        // still running, so a rebound does not report the end while another
                        // animation is still going.
                        if (!isPickerAnimatorRunning()) {
                            mAllAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    // The callback gets the step since the last frame, not the absolute position.
                    // The spring goes 0, 12, 30, so it receives 12 and then 18.
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundXUpdate(mScrollerX.getCurrX() - mReboundLastX);
                    }
                    mReboundLastX = mScrollerX.getCurrX();
                }
            });

            mScrollerY.setFriction(1f);
            mScrollerY.initCubicConfig(152.0, 20.0);
            mReboundLastY = 0;
            mScrollerY.springBackToEndY(0, (int) (borderY + borderDy - mRootLayout.getTranslationY()),
                    (int) (mCurVelocityY * velocityFactor));
            mScrollerY.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerY.abortAnimation();
                    if (mScrollerX != null && mScrollerX.isFinished()) {
                        mScrollerX.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!isPickerAnimatorRunning()) {
                            mAllAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundYUpdate(mScrollerY.getCurrY() - mReboundLastY);
                    }
                    mReboundLastY = mScrollerY.getCurrY();
                }
            });
        }
    }

    private void onTranslationYFlingUpdate(PickerMoveLocation startLocation,
                                           PickerMoveLocation endLocation,
                                           float flingThreshold,
                                           float borderY, float borderDy,
                                           float borderX, float borderDx,
                                           float velocityFactor,
                                           DynamicAnimation animation, float value, float velocity) {
        mCurVelocityY = velocity;
        // This mirrors the X handler, with the Y check deciding when the flings hand over to the
        // rebound. Keep both handlers in step when changing either.
        if (judeStopByYFlingAnimation(startLocation, endLocation, flingThreshold)
                || Math.abs(mRootLayout.getTranslationY() - borderY) >= Math.abs(borderDy)) {
            LogUtil.d(TAG, "startTranslationWithRebound: stop by y");
            if (mPickerStatus == PickerStatus.EXPANDED || mPickerStatus == PickerStatus.EXPANDING) {
                if (endLocation == PickerMoveLocation.TOP_CENTER) {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.TOP);
                } else {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
                }
            }
            mXFlingAnimation.cancel();
            mYFlingAnimation.cancel();
            // fling to rebound
            if (mReboundCallback != null) {
                mReboundCallback.onFlingEnd();
            }
            mScrollerX.setFriction(1f);
            mScrollerX.initCubicConfig(152.0, 20.0);
            mReboundLastX = 0;
            mScrollerX.springBackToEndX(0, (int) (borderX + borderDx - mRootLayout.getTranslationX()),
                    (int) (mCurVelocityX * velocityFactor));
            mScrollerX.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerX.abortAnimation();
                    if (mScrollerY != null && mScrollerY.isFinished()) {
                        mScrollerY.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!isPickerAnimatorRunning()) {
                            mAllAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundXUpdate(mScrollerX.getCurrX() - mReboundLastX);
                    }
                    mReboundLastX = mScrollerX.getCurrX();
                }
            });
            mScrollerY.setFriction(1f);
            mScrollerY.initCubicConfig(152.0, 20.0);
            mReboundLastY = 0;
            mScrollerY.springBackToEndY(0, (int) (borderY + borderDy - mRootLayout.getTranslationY()),
                    (int) (mCurVelocityY * velocityFactor));
            mScrollerY.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerY.abortAnimation();
                    if (mScrollerX != null && mScrollerX.isFinished()) {
                        mScrollerX.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();
                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!isPickerAnimatorRunning()) {
                            mAllAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundYUpdate(mScrollerY.getCurrY() - mReboundLastY);
                    }
                    mReboundLastY = mScrollerY.getCurrY();
                }
            });
        }
    }

    private void onZoomInAnimatorUpdate(ValueAnimator anim) {
        float scale = (float) anim.getAnimatedValue();
        mRootLayout.setScaleX(scale);
        mRootLayout.setScaleY(scale);
    }

    private void onZoomOutAnimatorUpdate(ValueAnimator anim) {
        float scale = (float) anim.getAnimatedValue();
        mShadowLayout.setScaleX(scale);
        mShadowLayout.setScaleY(scale);
    }

    private void refreshImageResources() {
        updateRedoAndUndo();

        mTipView.setBackgroundResource(mIsNightMode ? R.drawable.handle_shape_night : R.drawable.handle_shape);
        mShadowLayout.setIsNightMode(mIsNightMode);
        mBallPointPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_ball_point_pen_night : R.drawable.ic_ball_point_pen);
        // Every pen's shadow image is hidden on each refresh, whatever the mode.
        mBallPointPenImageViewShadow.setVisibility(INVISIBLE);

        mFountainPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_fountain_pen_night : R.drawable.ic_fountain_pen);
        mFountainPenImageViewShadow.setVisibility(INVISIBLE);

        mPencilImageView.setImageResource(mIsNightMode ? R.drawable.ic_pencil_night : R.drawable.ic_pencil);
        mPencilImageViewShadow.setVisibility(INVISIBLE);

        mWatercolorPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_watercolor_pen_night : R.drawable.ic_watercolor_pen);
        mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);

        mMarkPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_mark_pen_night : R.drawable.ic_mark_pen);
        mMarkPenImageViewShadow.setVisibility(INVISIBLE);

        mLassoImageView.setImageResource(mIsNightMode ? R.drawable.ic_lasso_night : R.drawable.ic_lasso);
        mLassoImageViewShadow.setVisibility(INVISIBLE);

        mEraseImageView.setImageResource(mIsNightMode ? R.drawable.ic_erase_night : R.drawable.ic_erase);
        mEraseImageViewShadow.setVisibility(INVISIBLE);

        // Only the first child is read, and it must be an ImageView. In night mode it is hidden,
        // and an empty container is skipped.
        if (mCurrentPenView.getChildCount() > 0) {
            ImageView curPenView = (ImageView) mCurrentPenView.getChildAt(0);
            curPenView.setVisibility(mIsNightMode ? INVISIBLE : VISIBLE);
        }
        setTargetImageViewResource();
        recreatePopupWindowIfNeed();
    }

    private void resetPickerSizeAndScroll(boolean isResetLocation) {
        // When the flag is false, the locations go back to bottom center and right bottom and are
        // saved before the layout is updated.
        if (!isResetLocation) {
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
            mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
            mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            saveLocationAndStatus();
        }

        int scrollDx = calculateScrollDxIfNeed(mCurrentPenView);
        // Scrolling happens before the layout update, so the location is worked out with the pen
        // list already at its new offset.
        mPenScrollView.scrollTo(scrollDx, 0);

        LogUtil.d(TAG, "updatePickerSize: scrollDx=" + scrollDx);

        updateTargetImageViewLocation();
        updatePickerLocation(false, false);
    }

    private void refreshPickerLayout() {
        updateTargetImageViewLocation();

        updatePickerLocation(false, false);
    }

    /**
     * These static accessors let code outside the instance read and set its rebound and expand
     * state.
     */
    static boolean isAutoMiniSwitchOn(VivoToolPicker curVivoToolPicker) {
        return curVivoToolPicker.mIsAutoMiniSwitchOn;
    }

    static void setReboundLastX(VivoToolPicker curVivoToolPicker, float reboundLastX) {
        curVivoToolPicker.mReboundLastX = reboundLastX;
    }

    static boolean isExpandCanceled(VivoToolPicker curVivoToolPicker) {
        return curVivoToolPicker.mIsExpandCanceled;
    }

    static void setReboundLastY(VivoToolPicker curVivoToolPicker, float reboundLastY) {
        curVivoToolPicker.mReboundLastY = reboundLastY;
    }

    private void narrowWithoutAnimator() {
        // 取消模糊和缩放效果
        mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        // Any scale left from a zoom animator is cleared on both the root and the shadow, because
        // each zoom direction scales a different view.
        mRootLayout.setScaleX(1f);
        mRootLayout.setScaleY(1f);
        mShadowLayout.setScaleX(1f);
        mShadowLayout.setScaleY(1f);

        // target layout 设置 margin
        FrameLayout.LayoutParams targetImgLayoutParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        float radius = DisplayUtil.dp2px(getContext(), 34f);

        int penWidth = mIsSplitScreenMode ?
                mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen) :
                mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width);
        // The pen is centred inside a circle of the given radius. With radius 102 px and penWidth
        // 150, the margin is (204 - 150) / 2 = 27. A pen wider than the circle gives 0, not a
        // negative margin.
        int penMargin = Math.max(0, (int) ((radius * 2 - penWidth) / 2));
        // The shadow is one circle tall plus its top and bottom padding, so the padding stays free
        // for the shadow to draw in.
        int mShadowHeight = (int) (radius * 2 + mShadowLayout.getPaddingTop() + mShadowLayout.getPaddingBottom());

        targetImgLayoutParams.setMarginStart(penMargin);
        targetImgLayoutParams.setMarginEnd(penMargin);
        mTargetImgLayout.setLayoutParams(targetImgLayoutParams);

        // These offsets move the clip inward by the amount the margins shrank. With
        // mOriginMarginStart 40 and penMargin 27, the content outline starts 13 px in.
        int targetImgXOffset = mOriginMarginStart - penMargin;
        int targetImgYOffset = mOriginMarginEnd - penMargin;

        LayoutParams shadowLayoutParams = (LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutParams.height = mShadowHeight;
        shadowLayoutParams.setMarginStart(targetImgXOffset);
        shadowLayoutParams.setMarginEnd(targetImgYOffset);
        mShadowLayout.setLayoutParams(shadowLayoutParams);
        mShadowLayout.setShadowRadius(radius);

        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline height is the shadow height minus both paddings, which is the circle
                // diameter. The corner radius is the same, so the narrowed content clips to a pill
                // shape.
                outline.setRoundRect(targetImgXOffset, 0,
                        mContentLayout.getWidth() - targetImgYOffset,
                        mShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(), radius);
            }
        });
        mContentLayout.setClipToOutline(true);

        LogUtil.d(TAG, "narrowWithoutAnimator: content width=" + mContentLayout.getWidth());

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(), mTargetLayout.getHeight(), radius);
            }
        });
        mTargetLayout.setClipToOutline(true);

        // The pending callbacks are dropped so that no animator still ending afterwards runs its
        // follow-up on a picker that is already narrowed.
        mRotationEndCallback = null;
        mNarrowEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mInterceptTouchEvent = false;
        mIsEnteredPickerDownLogic = false;

        // The content is hidden and set to alpha 0, so a later expand fades it in from fully
        // transparent.
        mContentLayout.setVisibility(INVISIBLE);
        mContentLayout.setAlpha(0f);
        mTargetLayout.setVisibility(VISIBLE);

        mRootLayout.setIntercept(false);
        mRootLayout.setRotation(0f);
        mRootLayout.setAlpha(1f);
        mTargetImgLayout.setRotation(0f);

        // The status is set last, after every view is back in its narrowed state. Moved deltas
        // reset so the next drag starts from zero.
        mPickerStatus = VivoToolPicker.PickerStatus.NARROWED;
        mMovedDx = 0;
        mMovedDy = 0;
    }

  /**
   * Skipped when the favorites side view should not show for the current list size.
   */
  private void notifySideViewOnDraw(Rect rect, MotionEvent event) {
    if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext)) {
      return;
    }
    if (mBrushFavoritesSideView != null) {
      mBrushFavoritesSideView.notifySideViewOnDraw(rect, event);
    }
  }

  /**
   * Static accessors give package-level code access to these private fields.
   */
  static boolean isFirstInUseForSizeChange(VivoToolPicker picker) {
    return picker.mIsFirstInUseForSizeChange;
  }

  static void setRotationEndDegree(VivoToolPicker picker, float rotationEndDegree) {
    picker.mRotationEndDegree = rotationEndDegree;
  }

  private boolean onClickConsume(View view, MotionEvent event) {
    if (isClickView(view, event)) {
      // A press that lands less than 100 ms after a popup was dismissed, on the same control that
      // owns that popup, is consumed without performClick. The tap that closed the popup therefore
      // does not reopen it at once.
      if (mPopupWindowDownTime - mPopupWindowDismissTime < 100) {
        if (mDismissPopupWindow != null) {
          // For pen containers this only applies to the currently selected pen, since they share
          // the size popup. Another pen still gets its click.
          if (view == mBallPointPenLayout || view == mFountainLayout
              || view == mPencilLayout || view == mWaterLayout || view == mMarkPenLayout) {
            if (mDismissPopupWindow == mSizeSelectPopupWindow) {
              if (view == mCurrentPenView) {
                return true;
              }
            }
          } else if (view == mEraseLayout) {
            if (mDismissPopupWindow == mEraseSelectPopupWindow) {
              return true;
            }
          } else if (view == mLassoLayout) {
            if (mDismissPopupWindow == mLassoSelectPopupWindow) {
              return true;
            }
            if (mDismissPopupWindow == mLassoTipPopupWindow) {
              return true;
            }
          } else if (view == mSettingView) {
            if (mDismissPopupWindow == mSettingSelectPopupWindow) {
              return true;
            }
          } else if (view == mMoreColorView) {
            if (mDismissPopupWindow == mColorSelectPopupWindow) {
              return true;
            }
          } else if (view == mFavoriteImageView) {
            if (mDismissPopupWindow == mBrushFavoritesPopupWindow) {
              return true;
            }
          }
        }
      }
      // Any other hit inside the view is turned into a click, and the event counts as consumed.
      view.performClick();
      return true;
    }
    return false;
  }

  /**
   * Resets per-gesture drag state. The pointer-to-pivot distance is only computed for touch-screen
   * input.
   */
  private void onDown(float x, float y, boolean isTouchScreen) {
    mIsNeedDampingEffect = true;
    this.mIsUpForPanelStatusVCode = false;
    mMovedDx = 0;
    mMovedDy = 0;

    if (!isTouchScreen) {
      return;
    }

    int[] location = new int[2];
    mRootLayout.getLocationOnScreen(location);
    float pivotX = mRootLayout.getPivotX();
    float pivotY = mRootLayout.getPivotY();

    // Rotation swaps the pivot axes. Angles other than exactly 0, 90 or -90 leave the previous
    // distance in place.
    if (mRootLayout.getRotation() == 0.0F) {
      mDistanceX = x - location[0] - pivotX;
      mDistanceY = y - location[1] - pivotY;
    } else if (mRootLayout.getRotation() == 90.0F) {
      mDistanceX = x - location[0] + pivotY;
      mDistanceY = y - location[1] - pivotX;
    } else if (mRootLayout.getRotation() == -90.0F) {
      mDistanceX = x - location[0] - pivotY;
      mDistanceY = y - location[1] + pivotX;
    }
  }

  /**
   * Corners mark the picker as user-moved and edge centers clear it, and only for touch-screen
   * input. CENTER_CENTER and null do nothing.
   */
  private void onFling(boolean isTouchScreen, PickerMoveLocation location) {
    if (location == PickerMoveLocation.LEFT_TOP) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToLeftTop();
    } else if (location == PickerMoveLocation.LEFT_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToLeftCenter();
    } else if (location == PickerMoveLocation.LEFT_BOTTOM) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToLeftBottom();
    } else if (location == PickerMoveLocation.TOP_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToTopCenter();
    } else if (location == PickerMoveLocation.BOTTOM_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToBottomCenter();
    } else if (location == PickerMoveLocation.RIGHT_TOP) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToRightTop();
    } else if (location == PickerMoveLocation.RIGHT_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToRightCenter();
    } else if (location == PickerMoveLocation.RIGHT_BOTTOM) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToRightBottom();
    }
  }

  private void onFlingCheckUserMovePickerForNarrow(boolean isTouchScreen, boolean fling) {
    if (isTouchScreen) {
      setUserMovePicker(fling);
    }
  }

  /**
   * Any drag first dismisses the open popup.
   */
  private void onMove(float x, float y) {
    dismissPopupWindow();
    this.mIsUpForPanelStatusVCode = false;

    float dx = x - mLastX;
    float dy = y - mLastY;

    // Damping applies only while fully expanded and until the picker first changes region. Every
    // region switch below sets mIsNeedDampingEffect to false.
    if (mPickerStatus == PickerStatus.EXPANDED && mIsNeedDampingEffect) {
      // resistor是当前旋转方向上的阻尼系数
      float resistor = 0.5f;
      // Rotation is compared exactly with 0, 90 and -90. Any other angle skips damping.
      if (mRootLayout.getRotation() == 0.0F) {
        if (mIsPortrait) {
          resistor = 0.6f;
        }

        // At rotation 0, only mostly-vertical drags are damped. The picker moves by resistor times
        // the delta and the rest builds up in mMovedDx/mMovedDy. Example: portrait, dy = 10 gives
        // a move of 6 and adds 4 to mMovedDy.
        if (Math.abs(dy) > Math.abs(dx)) {
          mMovedDx = mMovedDx + dx * (1 - resistor);
          mMovedDy = mMovedDy + dy * (1 - resistor);

          mDistanceX = mDistanceX + dx * (1 - resistor);
          mDistanceY = mDistanceY + dy * (1 - resistor);

          dx = dx * resistor;
          dy = dy * resistor;
        }
      } else if (mRootLayout.getRotation() == 90.0F
          || mRootLayout.getRotation() == -90.0F) {
        // When rotated, the damped axis is horizontal, and 0.6 applies in landscape instead of
        // portrait.
        if (!mIsPortrait) {
          resistor = 0.6f;
        }

        if (Math.abs(dx) > Math.abs(dy)) {
          mMovedDx = mMovedDx + dx * (1 - resistor);
          mMovedDy = mMovedDy + dy * (1 - resistor);

          mDistanceX = mDistanceX + dx * (1 - resistor);
          mDistanceY = mDistanceY + dy * (1 - resistor);

          dx = dx * resistor;
          dy = dy * resistor;
        }
      }
    }

    // While docked at an edge in the upright rotation for that edge, a step that would push the
    // center view past that screen edge is dropped whole. No translation, listener call or region
    // change happens.
    if (mPickerMoveLocation == PickerMoveLocation.TOP_CENTER) {
      if (mRootLayout.getRotation() == 0.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);

        if ((location[1] + dy) < DisplayUtil.getStatusBarHeight(getContext())) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.BOTTOM_CENTER) {
      if (mRootLayout.getRotation() == 0.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if ((location[1] + dy) > DisplayUtil.getContextHeight(getContext())) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
      if (mRootLayout.getRotation() == 90.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if (((location[0] + dx) < 0f)) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
      if (mRootLayout.getRotation() == -90.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if (location[0] + dx > DisplayUtil.getContextWidth(getContext())) {
          return;
        }
      }
    }
    if (mToolPickerMoveListener != null) {
      mToolPickerMoveListener.onMove();
    }

    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + dx);
    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + dy);

    // Stays {0, 0} when the context is not an Activity, so x and y are then used as given.
    var locationArray = new int[2];
    if (mContext instanceof Activity) {
      var activity = (Activity) mContext;
      var decorView = activity.getWindow().getDecorView();
      decorView.getLocationOnScreen(locationArray);
    }

    // 计算出拾取器的实时位置.
    var currentX = (int) x - locationArray[0];
    var currentY = (int) y - locationArray[1];
    // 阻尼生效时对最终位置进行偏移处理.
    if (mPickerStatus == PickerStatus.EXPANDED && mIsNeedDampingEffect) {
      currentX = currentX - (int) mMovedDx;
      currentY = currentY - (int) mMovedDy;
    }
    // Region borders are 26.4% and 73.6% of the width and 21.8% and 78.2% of the height, truncated
    // to int. On a 1080 x 2400 context that is left 285, right 794, top 523, bottom 1876.
    int left = (int) (DisplayUtil.getContextWidth(getContext()) * 0.264F);
    int top = (int) (DisplayUtil.getContextHeight(getContext()) * 0.218F);
    int right = (int) (DisplayUtil.getContextWidth(getContext()) * 0.736F);
    int bottom = (int) (DisplayUtil.getContextHeight(getContext()) * 0.782F);
    LogUtil.d(TAG, "onMove: x=" + currentX + ", y=" + currentY);
    LogUtil.d(TAG, "onMove: left=" + left + ", top=" + top + ", right=" + right
        + ", bottom=" + bottom);

    updateShadowRadiusMode();
    setUserMovePicker(true);

    // 根据拖拽位置切换拾取器所在区域.
    if (currentX < left) {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_TOP) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left top");
        // Corners and the center clear the narrow callback so no edge callback from a previous
        // region runs. They then narrow and rotate by the negated current rotation.
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::resetRotationOnMoveStart;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
          return;
        }
        // Left and right centers only narrow; their handling runs from the narrow end callback.
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left center");
        mNarrowEndCallback = this::rotateBeforeExpandOnMoveLeft;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_BOTTOM) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.LEFT_BOTTOM;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left bottom");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::resetRotationOnMoveA;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      }
    } else if (currentX < right) {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.TOP_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: center top");
        // Top and bottom centers only rotate. mNarrowEndCallback is left as it was.
        mRotationEndCallback = this::resetRotationAndExpandOnMoveA;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.CENTER_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.CENTER_CENTER;
        LogUtil.d(TAG, "onMove: center center");
        mIsNeedDampingEffect = false;
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::resetRotationOnMoveB;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.BOTTOM_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: center bottom");
        mRotationEndCallback = this::resetRotationAndExpandOnMoveB;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      }
    } else {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_TOP) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right top");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::resetRotationOnMoveC;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right center");
        mNarrowEndCallback = this::rotateBeforeExpandOnMoveRight;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_BOTTOM) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right bottom");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::resetRotationOnMoveD;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      }
    }
  }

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
                    mRotationEndCallback = () -> resetRotationOnUpA();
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
                    mRotationEndCallback = () -> resetRotationOnUpB();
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
                    mRotationEndCallback = () -> resetRotationOnUpC();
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
                    mRotationEndCallback = () -> resetRotationOnUpD();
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
        picker.onExpandAnimationUpdate(startWidth, endWidth, startHeight, endHeight, startTranslationX,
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
            mShowEndCallback = () -> runHideAnimatorAfterCallback();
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
            mHideEndCallback = () -> runShowAnimatorAfterCallback();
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
    /**
     * Hit-tests the raw touch point against the view's on-screen bounds and, on a hit, applies the
     * pressed icon colours. Returns true only when the point lies inside. Any view other than
     * mFavoriteImageView must be a SymbolImageView, because the else branch casts it.
     */
    private boolean realUpdatePressState(MotionEvent event, ImageView pressViewImg, int clickTargetColor, int penViewDayColor, int penViewNightColor) {
        float x = event.getRawX();
        float y = event.getRawY();
        int[] location = new int[2];
        int left;
        int top;
        int right;
        int bottom;
        pressViewImg.getLocationOnScreen(location);

        // Screen bounds of the view, depending on the picker's rotation
        if (mRootLayout.getRotation() == 0) {
            left = location[0];
            top = location[1];
            right = left + pressViewImg.getWidth();
            bottom = top + pressViewImg.getHeight();
        } else if (mRootLayout.getRotation() == 90) {
            left = location[0] - pressViewImg.getHeight();
            top = location[1];
            right = location[0];
            bottom = top + pressViewImg.getWidth();
            if(pressViewImg.getRotation() != 0) {
                left = location[0];
                right = left + pressViewImg.getWidth();
            }
        } else {
            left = location[0];
            top = location[1] - pressViewImg.getWidth();
            right = left + pressViewImg.getHeight();
            bottom = location[1];
            if(pressViewImg.getRotation() != 0) {
                top = location[1];
                bottom = top + pressViewImg.getHeight();
            }
        }

        // The comparisons are strict, so a touch exactly on an edge counts as outside.
        if (x > left && x < right && y > top && y < bottom) {
            // The favorite icon is a plain ImageView, so it takes the no-symbol adapter with its
            // own circle background instead of the SymbolImageView path.
            if (pressViewImg == mFavoriteImageView) {
                int adapterNightIconColor = mIsNightMode ? penViewNightColor : penViewDayColor;
                int iconBackgroundId = mIsNightMode ? R.drawable.ic_circle_bg_shape_night : R.drawable.ic_circle_bg_shape;
                int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_icon_size);
                SymbolAdapterUtil.adapterToolPickerNoSymbolIconIfNeed(pressViewImg, mFavoriteLayout, adapterNightIconColor, iconBackgroundId, iconSize, 5);
            } else {
                int adapterNightIconColor = mIsNightMode ? penViewNightColor : penViewDayColor;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, (SymbolImageView) pressViewImg, clickTargetColor, true, false, true, adapterNightIconColor);
            }
            return true;
        }
        return false;
    }

    /**
     * Releases every select popup and nulls its field so the released instance is not reused. A
     * popup that was showing is re-shown through post(), one message-loop pass after its release.
     * The lasso tip popup is not recreated; only its night-mode look is refreshed, and only while
     * it is showing.
     */
    private void recreatePopupWindowIfNeed() {
        if(mLassoTipPopupWindow != null && mLassoTipPopupWindow.isShowing()) {
            updateLassoTipViewNightMode();
        }

        if (mSizeSelectPopupWindow != null) {
            if (mSizeSelectPopupWindow.isShowing()) {
                mSizeSelectPopupWindow.release();
                mSizeSelectPopupWindow = null;
                post(() -> showSizeSelectView());
            } else {
                mSizeSelectPopupWindow.release();
                mSizeSelectPopupWindow = null;
            }
        }

        if (mEraseSelectPopupWindow != null) {
            if (mEraseSelectPopupWindow.isShowing()) {
                mEraseSelectPopupWindow.release();
                mEraseSelectPopupWindow = null;
                post(() -> showEraseSelectView());
            } else {
                mEraseSelectPopupWindow.release();
                mEraseSelectPopupWindow = null;
            }
        }

        if (mLassoSelectPopupWindow != null) {
            if (mLassoSelectPopupWindow.isShowing()) {
                mLassoSelectPopupWindow.release();
                mLassoSelectPopupWindow = null;
                post(() -> showLassoSelectView());
            } else {
                mLassoSelectPopupWindow.release();
                mLassoSelectPopupWindow = null;
            }
        }

        if (mColorSelectPopupWindow != null) {
            if (mColorSelectPopupWindow.isShowing()) {
                mColorSelectPopupWindow.release();
                mColorSelectPopupWindow = null;
                post(() -> showColorSelectView());
            } else {
                mColorSelectPopupWindow.release();
                mColorSelectPopupWindow = null;
            }
        }

        if (mSettingSelectPopupWindow != null) {
            if (mSettingSelectPopupWindow.isShowing()) {
                mSettingSelectPopupWindow.release();
                mSettingSelectPopupWindow = null;
                post(() -> showSettingSelectView());
            } else {
                mSettingSelectPopupWindow.release();
                mSettingSelectPopupWindow = null;
            }
        }

        if (mBrushFavoritesPopupWindow != null) {
            if (mBrushFavoritesPopupWindow.isShowing()) {
                mBrushFavoritesPopupWindow.release();
                mBrushFavoritesPopupWindow = null;
                post(() -> showBrushFavoritesView());
            } else {
                mBrushFavoritesPopupWindow.release();
                mBrushFavoritesPopupWindow = null;
            }
        }
    }

    /**
     * Unlike recreatePopupWindowIfNeed, this leaves the fields pointing at the released popups. It
     * also does not touch the lasso tip popup.
     */
    private void releaseAllPopupWindow() {
        if(mSizeSelectPopupWindow != null) {
            mSizeSelectPopupWindow.release();
        }
        if(mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.release();
        }
        if(mEraseSelectPopupWindow != null) {
            mEraseSelectPopupWindow.release();
        }
        if(mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.release();
        }
        if(mSettingSelectPopupWindow != null) {
            mSettingSelectPopupWindow.release();
        }
        if(mBrushFavoritesPopupWindow != null) {
            mBrushFavoritesPopupWindow.release();
        }
    }

    /**
     * Null is a no-op. The animator is cancelled before its listeners are removed, so its cancel
     * and end callbacks still run once. Afterwards no listener is left attached.
     */
    private void releaseValueAnimator(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            return;
        }
        if (valueAnimator.isRunning() || valueAnimator.isStarted()) {
            valueAnimator.cancel();
        }
        valueAnimator.removeAllListeners();
        valueAnimator.removeAllUpdateListeners();
    }

    /**
     * Does nothing unless a parent was set and the picker was added to it. If removeView throws,
     * isAddToViewGroup stays true, and the NullPointerException from a null mEasyPicker is
     * swallowed by the same catch. The usage reporting after the try runs even when removal
     * failed.
     */
    private void removeToViewGroup() {
        if (mParentViewGroup == null) {
            return;
        }

        if (!isAddToViewGroup) {
            return;
        }

        try {
            mParentViewGroup.removeView(this);
            if (mBrushFavoritesSideView != null) {
                mParentViewGroup.removeView(mBrushFavoritesSideView);
            }
            mEasyPicker.release();
            mEasyPicker = null;
            isAddToViewGroup = false;
            LogUtil.d(TAG, "removeToViewGroup success");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeToViewGroup error", e);
        }
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }

    /**
     * Only applies when the context is an Activity and the picker was added to its window. Unlike
     * removeToViewGroup, mEasyPicker is released outside the try, so a null picker here throws to
     * the caller. The decor view is cast to FrameLayout.
     */
    private void removeToWindow() {
        if (!(mContext instanceof Activity)) {
            return;
        }

        if (!isAddToWindow) {
            return;
        }

        Window window = ((Activity) mContext).getWindow();
        if (window == null) {
            return;
        }

        mEasyPicker.release();
        mEasyPicker = null;

        try {
            FrameLayout frameLayout = (FrameLayout) window.getDecorView();
            frameLayout.removeView(this);
            isAddToWindow = false;
            LogUtil.d(TAG, "removeToWindow success");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeToWindow error", e);
        }
        // The end time is stored before the usage event is sent, so the event is reported with
        // this session's end.
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }

    /**
     * Besides clearing the selection, the two "more" circles are repainted white, dropping any
     * custom colour shown on them.
     */
    private void resetColorSelect() {
        mBlackColorView.setSelected(false);
        mRedColorView.setSelected(false);
        mOrangeColorView.setSelected(false);
        mGreenColorView.setSelected(false);
        mBlueColorView.setSelected(false);
        mMoreColorView.setSelected(false);
        mMoreColorView.setDrawColor(Color.WHITE);
        mMoreExtColorView.setSelected(false);
        mMoreExtColorView.setDrawColor(Color.WHITE);
    }

    /**
     * Enum ordinals are persisted, so reordering or inserting constants in PickerStatus,
     * PickerLocation or MiniPickerLocation changes the meaning of saved values. The key
     * "mini_picker_Location" must keep its exact spelling, including the capital L, to read values
     * saved earlier.
     */
    private void saveLocationAndStatus() {
        SPUtils.saveInt(getContext(), "picker_status", mPickerStatus.ordinal());
        SPUtils.saveInt(getContext(), "picker_location", mCurPickerLocation.ordinal());
        SPUtils.saveInt(getContext(), "mini_picker_Location", mCurMiniPickerLocation.ordinal());
    }

    /**
     * Sets night mode 0 on each picker view one by one. A view added to the picker needs an entry
     * here to get the same mode.
     */
    private void setAutoNightModeDisable() {
        VReflectionUtils.setNightMode(mRootLayout, 0);
        VReflectionUtils.setNightMode(mTipView, 0);
        VReflectionUtils.setNightMode(mCenterView, 0);
        VReflectionUtils.setNightMode(mShadowLayout, 0);
        VReflectionUtils.setNightMode(mTargetLayout, 0);
        VReflectionUtils.setNightMode(mTargetImgLayout, 0);
        VReflectionUtils.setNightMode(mTargetImageViewShadow, 0);
        VReflectionUtils.setNightMode(mTargetImageViewColor, 0);
        VReflectionUtils.setNightMode(mTargetImageView, 0);
        VReflectionUtils.setNightMode(mTargetCenterView, 0);
        VReflectionUtils.setNightMode(mContentLayout, 0);
        VReflectionUtils.setNightMode(mUndoRedoLayout, 0);
        VReflectionUtils.setNightMode(mUndoImageView, 0);
        VReflectionUtils.setNightMode(mRedoImageView, 0);
        VReflectionUtils.setNightMode(mPenScrollView, 0);
        VReflectionUtils.setNightMode(mBallPointPenLayout, 0);
        VReflectionUtils.setNightMode(mBallPointPenImageViewShadow, 0);
        VReflectionUtils.setNightMode(mBallPointPenImageView, 0);
        VReflectionUtils.setNightMode(mBallPointPenImageViewColor, 0);
        VReflectionUtils.setNightMode(mFountainLayout, 0);
        VReflectionUtils.setNightMode(mFountainPenImageViewShadow, 0);
        VReflectionUtils.setNightMode(mFountainPenImageView, 0);
        VReflectionUtils.setNightMode(mFountainPenImageViewColor, 0);
        VReflectionUtils.setNightMode(mPencilLayout, 0);
        VReflectionUtils.setNightMode(mPencilImageViewShadow, 0);
        VReflectionUtils.setNightMode(mPencilImageView, 0);
        VReflectionUtils.setNightMode(mPencilImageViewColor, 0);
        VReflectionUtils.setNightMode(mWaterLayout, 0);
        VReflectionUtils.setNightMode(mWatercolorPenImageViewShadow, 0);
        VReflectionUtils.setNightMode(mWatercolorPenImageView, 0);
        VReflectionUtils.setNightMode(mWatercolorPenImageViewColor, 0);
        VReflectionUtils.setNightMode(mMarkPenLayout, 0);
        VReflectionUtils.setNightMode(mMarkPenImageViewShadow, 0);
        VReflectionUtils.setNightMode(mMarkPenImageView, 0);
        VReflectionUtils.setNightMode(mMarkPenImageViewColor, 0);
        VReflectionUtils.setNightMode(mLassoLayout, 0);
        VReflectionUtils.setNightMode(mLassoImageViewShadow, 0);
        VReflectionUtils.setNightMode(mLassoImageView, 0);
        VReflectionUtils.setNightMode(mEraseLayout, 0);
        VReflectionUtils.setNightMode(mEraseImageViewShadow, 0);
        VReflectionUtils.setNightMode(mEraseImageView, 0);
        VReflectionUtils.setNightMode(mLeftPenMaskView, 0);
        VReflectionUtils.setNightMode(mRightPenMaskView, 0);
        VReflectionUtils.setNightMode(mColorLayout, 0);
        VReflectionUtils.setNightMode(mBlackColorView, 0);
        VReflectionUtils.setNightMode(mRedColorView, 0);
        VReflectionUtils.setNightMode(mOrangeColorView, 0);
        VReflectionUtils.setNightMode(mGreenColorView, 0);
        VReflectionUtils.setNightMode(mBlueColorView, 0);
        VReflectionUtils.setNightMode(mMoreColorView, 0);
        VReflectionUtils.setNightMode(mMoreExtColorView, 0);
        VReflectionUtils.setNightMode(mSettingLayout, 0);
        VReflectionUtils.setNightMode(mSettingView, 0);
        VReflectionUtils.setNightMode(mFavoriteImageView, 0);
    }

    /**
     * The extended "more" circle is always selected and tinted. The regular "more" circle only
     * changes when isShowMore is true.
     */
    private void setCircleColor(int color, boolean isShowMore) {
        if (isShowMore) {
            mMoreColorView.setSelected(true);
            mMoreColorView.setDrawColor(color);
        }
        mMoreExtColorView.setSelected(true);
        mMoreExtColorView.setDrawColor(color);
    }

    /**
     * Hides the shadow of the given tool layout. A view that matches no tool layout is ignored.
     */
    private void setCurrentNoShadow(ViewGroup currentView) {
        if (currentView == mBallPointPenLayout) {
            mBallPointPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mFountainLayout) {
            mFountainPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mPencilLayout) {
            mPencilImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mWaterLayout) {
            mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mMarkPenLayout) {
            mMarkPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mLassoLayout) {
            mLassoImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mEraseLayout) {
            mEraseImageViewShadow.setVisibility(INVISIBLE);
        }
    }

    /**
     * No-op on devices without stylus support or while no DoodleView is attached.
     */
    private void setHandWritingEnable(boolean isEnable) {
        if (!DeviceUtil.isStylusSupported()) {
            return;
        }
        if (mDoodleView == null) {
            return;
        }
        mDoodleView.setHandWritingEnable(isEnable);
    }

    /**
     * Returns early when the state is unchanged, so the popups are not rebuilt or re-shown for
     * repeated notifications. A showing size or erase popup is shown again so its
     * pressure-sensitive section change takes effect.
     */
    private void setIsBluetoothPenConnected(boolean isConnected) {
        if (isConnected == mIsBluetoothPenConnected) {
            return;
        }
        LogUtil.d(TAG, "setIsBluetoothPenConnected to " + isConnected);
        mIsBluetoothPenConnected = isConnected;
        if (mSizeSelectPopupWindow != null) {
            mSizeSelectPopupWindow.showPressureSensitiveIfNeed(isConnected);
            if (mSizeSelectPopupWindow.isShowing()) {
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            }
        }
        if (mEraseSelectPopupWindow != null) {
            mEraseSelectPopupWindow.showPressureSensitiveEraserSettings(mIsBluetoothPenConnected);
            if (mEraseSelectPopupWindow.isShowing()) {
                showSelectPopupView(mEraseLayout, PopupViewType.ERASE_SELECT);
            }
        }

        if (mSettingSelectPopupWindow != null) {
            // On the DPD2106 project the setting popup's visibility is left untouched.
            if (!SystemPropertiesUtils.isProjectDPD2106()) {
                mSettingSelectPopupWindow.setVisible(true, isConnected);
            }
        }

    }

    private void setLayoutHeight(ViewGroup viewGroup, int height) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // setLayoutParams requests a new layout, so it is skipped when the height is already
        // right.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            viewGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * The unqualified LayoutParams resolves to FrameLayout.LayoutParams, inherited from
     * FrameLayout. Any other params type, such as RelativeLayout's, is left unchanged without
     * notice.
     */
    private void setLayoutMargin(ViewGroup viewGroup, int topMargin, int bottomMargin) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) layoutParams;
            // setLayoutParams requests a new layout, so it is only called when a margin actually
            // differs.
            if (params.topMargin != topMargin || params.bottomMargin != bottomMargin) {
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                viewGroup.setLayoutParams(layoutParams);
            }
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            if (params.topMargin != topMargin || params.bottomMargin != bottomMargin) {
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                viewGroup.setLayoutParams(layoutParams);
            }
        }
    }

    private void setMiniPickLocationDefault() {
        // Only moves the mini picker when it is not on the same side as the picker. For example,
        // BOTTOM_CENTER gives RIGHT_BOTTOM. A NONE picker location leaves the mini location
        // unchanged.
        if (!ConvertUtil.isPickerAtSameSide(mCurPickerLocation, mCurMiniPickerLocation)) {
            if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_TOP;
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.LEFT_BOTTOM;
            }
        }
    }

    /**
     * Stores the alpha for the current pen type, then reapplies the pen. mCurrentPen must be
     * non-null, since its type is read before any check.
     */
    private void setPenAlpha(int alpha) {
        int penType = mCurrentPen.getPenType();
        // pen types 8, 6 and 7 take no alpha
        if (penType == 8 || penType == 6 || penType == 7) {
            return;
        }
        PenDataManager.setPenAlpha(mContext, penType, alpha);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    private void setPenColor(int color, String colorMode, String colorLocation) {
        int penType = mCurrentPen.getPenType();
        // pen types 8, 6 and 7 take no color
        if (penType == 8 || penType == 6
                || penType == 7) {
            return;
        }
        PenDataManager.setPenColor(mContext, penType, color);
        PenDataManager.setPenColorMode(mContext, penType, colorMode);
        PenDataManager.setPenColorLocation(mContext, penType, colorLocation);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    private void setPenInternal(Pen pen) {
        if (pen == null) {
            return;
        }
        // Child 1 of the current pen view gets the same color and alpha filter as the target color
        // image. The icons are tinted before the doodle view check, so they update even with no
        // doodle view attached.
        if (mCurrentPenView.getChildCount() > 0) {
            setColorFilter((ImageView) mCurrentPenView.getChildAt(1), pen.getPenColor(), pen.getPenAlpha(),
                    pen.getMaxAlpha());
            setColorFilter(mTargetImageViewColor, pen.getPenColor(), pen.getPenAlpha(), pen.getMaxAlpha());
        }

        setSelectedPenIfSideBrushFavoritesExist();

        if (mDoodleView == null) {
            return;
        }
        // mPenChangeFromInternal is only written when a doodle view exists. Without one, the
        // previous value stays.
        mPenChangeFromInternal = mDoodleView.setPenInternal(pen);
        LogUtil.d(TAG, "setPenInternal: pen=" + pen.getPenType()
                + ", change from internal=" + mPenChangeFromInternal);
    }

    /**
     * Only type 8 is skipped here, so types 6 and 7 still take size levels, unlike color and
     * alpha.
     */
    private void setPenSizeLevel(Pen.SizeLevel sizeLevel) {
        int penType = mCurrentPen.getPenType();
        if (penType == 8) {
            return;
        }
        PenDataManager.setPenSizeLevel(mContext, penType, sizeLevel);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    /**
     * Side view selection follows the current pen only when PenDataManager reports the favorites
     * side view as shown. A side view that was never created is skipped.
     */
    private void setSelectedPenIfSideBrushFavoritesExist() {
        if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext)) {
            return;
        }
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.setSelectedPen(mCurrentPen);
        }
    }

    /**
     * Every shadow is hidden first, so at most one is visible afterwards. In night mode none are
     * shown.
     */
    private void setTargetImageShadow() {
        mBallPointPenImageViewShadow.setVisibility(INVISIBLE);
        mFountainPenImageViewShadow.setVisibility(INVISIBLE);
        mPencilImageViewShadow.setVisibility(INVISIBLE);
        mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);
        mMarkPenImageViewShadow.setVisibility(INVISIBLE);
        mLassoImageViewShadow.setVisibility(INVISIBLE);
        mEraseImageViewShadow.setVisibility(INVISIBLE);

        if (mIsNightMode) {
            return;
        }
        if (mCurrentPenView == mBallPointPenLayout) {
            mBallPointPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mFountainLayout) {
            mFountainPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mPencilLayout) {
            mPencilImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mWaterLayout) {
            mWatercolorPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mMarkPenLayout) {
            mMarkPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mLassoLayout) {
            mLassoImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mEraseLayout) {
            mEraseImageViewShadow.setVisibility(VISIBLE);
        }
    }

    private void setTargetImageViewResource() {
        mTargetImageViewShadow.setVisibility(mIsNightMode ? INVISIBLE : VISIBLE);
        if (mCurrentPenView == mBallPointPenLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_ball_point_pen_night : R.drawable.ic_ball_point_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_ball_point_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_ball_point_pen_color);
            mTargetImageViewColor.setColorFilter(mCurrentPen.getPenColor());
        } else if (mCurrentPenView == mFountainLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_fountain_pen_night : R.drawable.ic_fountain_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_fountain_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_fountain_pen_color);
        } else if (mCurrentPenView == mPencilLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_pencil_night : R.drawable.ic_pencil);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_pencil_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_pencil_color);
        } else if (mCurrentPenView == mWaterLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_watercolor_pen_night : R.drawable.ic_watercolor_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_watercolor_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_watercolor_pen_color);
        } else if (mCurrentPenView == mMarkPenLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_mark_pen_night : R.drawable.ic_mark_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_mark_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_mark_pen_color);
        } else if (mCurrentPenView == mLassoLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_lasso_night : R.drawable.ic_lasso);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_lasso_shadow);
            mTargetImageViewColor.setVisibility(INVISIBLE);
        } else if (mCurrentPenView == mEraseLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_erase_night : R.drawable.ic_erase);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_erase_shadow);
            mTargetImageViewColor.setVisibility(INVISIBLE);
        }
        // This runs for every pen, including lasso and eraser, whose color layer was just hidden.
        setColorFilter(mTargetImageViewColor, mCurrentPen);
        updateTargetLayoutAccessibility();
    }

    private void setTargetViewClipBounds() {
        // The provider reads the margin and translation each time the outline is queried. A later
        // change to them shows only after the outline is invalidated. Example: a content height of
        // 60 px, topMargin 10 and translationY 5 clip at 45 px.
        mTargetImgLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTargetImageView.getLayoutParams();
                float height = getResources().getDimension(R.dimen.vivo_tool_picker_content_height) - lp.topMargin
                        - mTargetImageView.getTranslationY();
                outline.setRect(0, 0, view.getWidth(), (int) height);
            }
        });
        mTargetImgLayout.setClipToOutline(true);
    }

    private void setUserMovePicker(boolean isUserMove) {
        // The flag can be true only while the auto mini switch is on. With the switch off it is
        // always cleared.
        mIsUserMovePickerWithAutoMiniSwitchOn = mIsAutoMiniSwitchOn && isUserMove;
    }

    /**
     * Dragging decides the corner mode. A draggable picker uses TOP at TOP_CENTER and BOTTOM
     * elsewhere. Otherwise it uses NONE when DisplayUtil asks for a raise, else BOTTOM. The width
     * wraps content, with the placeholder width as both margins, and the masks are hidden.
     */
    private void setupFullMode(Context context, FrameLayout.LayoutParams lp, float mPlaceHolderWidth) {
        boolean canDrag = canDragPicker();
        mContentLayout.setIntercept(canDrag);
        mPenScrollView.setCanScroll(false);
        hideColorLayout(false);
        switchToSplitScreenMode(false,
                canDrag
                        ? (mCurPickerLocation == PickerLocation.TOP_CENTER ? ShadowLayout.RadiusMode.TOP : ShadowLayout.RadiusMode.BOTTOM)
                        : (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        lp.width = LayoutParams.WRAP_CONTENT;
        lp.setMarginStart((int)(mPlaceHolderWidth));
        lp.setMarginEnd((int)(mPlaceHolderWidth));
        mPenScrollView.setLayoutParams(lp);
        mLeftPenMaskView.setVisibility(GONE);
        mRightPenMaskView.setVisibility(GONE);
    }

    private void setupScrollMode(Context context, FrameLayout.LayoutParams lp, float mScreenWidth,
                           float mPlaceHolderWidth, float mSplitFixWidth, float lassoAndSplit,
                           float mPenScrollViewMarginEdge, float mPenLayoutMassagePointToEdge) {
        mContentLayout.setIntercept(false);
        mPenScrollView.setCanScroll(true);
        hideColorLayout(true);
        switchToSplitScreenMode(true, (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        // Example: screen 1080, placeholder 120, lassoAndSplit 200, massage point 20 and blur 10
        // give a width of 730.
        lp.width = (int) (mScreenWidth - mPlaceHolderWidth - lassoAndSplit - mPenLayoutMassagePointToEdge - mShadowLayout.getBlurRadius());
        lp.setMarginStart(Math.round(mPenScrollViewMarginEdge));
        lp.setMarginEnd(Math.round(mPenScrollViewMarginEdge));
        mPenScrollView.setLayoutParams(lp);

        FrameLayout.LayoutParams shadowLayoutLp = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutLp.width = LayoutParams.MATCH_PARENT;
        mShadowLayout.setLayoutParams(shadowLayoutLp);

        ViewGroup.MarginLayoutParams leftMaskLp = (ViewGroup.MarginLayoutParams) mLeftPenMaskView.getLayoutParams();
        // Each mask sits 1 px nearer the edge than the scroll view. For example, an edge margin of
        // 24 puts the mask at 23.
        leftMaskLp.setMarginStart(Math.round(mPenScrollViewMarginEdge)-1);
        mLeftPenMaskView.setLayoutParams(leftMaskLp);

        ViewGroup.MarginLayoutParams rightMaskLp = (ViewGroup.MarginLayoutParams) mRightPenMaskView.getLayoutParams();
        rightMaskLp.setMarginEnd(Math.round(mPenScrollViewMarginEdge)-1);
        mRightPenMaskView.setLayoutParams(rightMaskLp);

        mLeftPenMaskView.setVisibility(VISIBLE);
        mRightPenMaskView.setVisibility(VISIBLE);
    }

    private void setupSplitMode(Context context, FrameLayout.LayoutParams lp, float mScreenWidth,
                          float mPlaceHolderWidth, float mSplitFixWidth, float lassoAndSplit,
                          float mPenScrollViewMarginEdge, float mPenLayoutMassagePointToEdge, boolean needResize) {
        mContentLayout.setIntercept(false);
        mPenScrollView.setCanScroll(false);
        hideColorLayout(needResize);
        switchToSplitScreenMode(true, (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        // Half of the space left beyond the fixed width is added to each margin, which centers the
        // pens. Example: (1080 - 120 - 200 - 20 - 10 - 600) / 2 = 65, so each margin is edge + 65.
        // If the fixed width does not fit, centerDis turns negative and shrinks the margins.
        float centerDis = (mScreenWidth - mPlaceHolderWidth - lassoAndSplit - mPenLayoutMassagePointToEdge
                - mShadowLayout.getBlurRadius() - mSplitFixWidth) / 2;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 600.6 becomes 601.
        lp.width = (int) (mSplitFixWidth + 0.5f);
        lp.setMarginStart((int)(mPenScrollViewMarginEdge + centerDis));
        lp.setMarginEnd((int)(mPenScrollViewMarginEdge + centerDis));
        mPenScrollView.setLayoutParams(lp);

        // Without needResize the shadow layout keeps its previous width, which may still be
        // MATCH_PARENT from scroll mode.
        if (needResize) {
            FrameLayout.LayoutParams shadowLayoutLp = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
            shadowLayoutLp.width = LayoutParams.WRAP_CONTENT;
            mShadowLayout.setLayoutParams(shadowLayoutLp);
        }
        mLeftPenMaskView.setVisibility(GONE);
        mRightPenMaskView.setVisibility(GONE);
    }

    /**
     * Showing is skipped while the picker view is not visible. Hiding only animates a side view
     * that exists and is visible.
     */
    private void showBrushFavoritesSideView(boolean show) {
        if (show) {
            if (!mIsViewVisible) {
                return;
            }
            initBrushFavoritesSideViewIfNeed();
            mBrushFavoritesSideView.showView(mCurrentPen);

            mBrushFavoritesSideView.updateSideView(mCurWindowState, false);
            mBrushFavoritesSideView.appearAnimator(true);
        } else {
            if (mBrushFavoritesSideView == null || mBrushFavoritesSideView.getVisibility() != VISIBLE) {
                return;
            }
            mBrushFavoritesSideView.appearAnimator(false);
        }
    }

    /**
     * An external hide takes precedence over this call. The NARROWED status is saved before the
     * init check, so it persists even when the show is deferred.
     */
    private void showByEasyPicker() {
        if (mIsHideByExternal) {
            LogUtil.d(TAG, "showByEasyPicker: external has invoke hide, so return");
            return;
        }
        SPUtils.saveInt(getContext(), "picker_status", PickerStatus.NARROWED.ordinal());
        mPickerStatus = PickerStatus.NARROWED;
        LogUtil.d(TAG, "showByEasyPicker: has inited=" + mHasInited);
        if (!mHasInited) {
            // Before init the show is only flagged, and message 5 is not sent.
            mIsPickerWaitingToShow = true;
            return;
        }
        // Removing pending copies first leaves at most one message 5 in the queue.
        mMainHandler.removeMessages(MSG_SHOW_PICKER);
        mMainHandler.sendEmptyMessage(MSG_SHOW_PICKER);
    }

    /**
     * Needs both the popup and its anchor; if either is null nothing is shown. Night mode is
     * applied before positioning. Each picker location picks its own animation gravity and
     * offsets. Top reuses the shared X offset with its own Y offset. NONE falls back to the same
     * placement as BOTTOM_CENTER.
     */
    @SuppressLint("RtlHardcoded")
    private void showLassoTipPopupLocation() {
        if (mLassoTipPopupWindow == null || mLassoTipAnchorView == null) {
            return;
        }

        updateLassoTipViewNightMode();
        if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.BOTTOM);
            mLassoTipPopupWindow.I(Gravity.BOTTOM);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.RIGHT);
            mLassoTipPopupWindow.I(Gravity.END);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_RIGHT_X_OFFSET,
                    LASSO_TIP_RIGHT_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.LEFT);
            mLassoTipPopupWindow.I(Gravity.START);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_LEFT_X_OFFSET,
                    LASSO_TIP_LEFT_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.TOP);
            mLassoTipPopupWindow.I(Gravity.TOP);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_TOP_Y_OFFSET);
        } else {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.BOTTOM);
            mLassoTipPopupWindow.I(Gravity.BOTTOM);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_Y_OFFSET);
        }
    }

    /**
     * Builds the requested popup on first use and reuses it afterwards. Each open refreshes it
     * from the current pen and stored settings, then places it next to anchorView for the picker's
     * status, location and rotation.
     */
    @SuppressLint("RtlHardcoded")
    private void showSelectPopupView(View anchorView, final PopupViewType type) {
        try {
            BasePopupWindow popupWindow = null;
            if (type == PopupViewType.SIZE_SELECT) {
                if (mSizeSelectPopupWindow == null) {
                    mSizeSelectPopupWindow = new SizeSelectPopupWindow(getContext(), false);
                    mSizeSelectPopupWindow.setOperateCallback(new SizeSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                            VivoToolPicker.callSetPenSizeLevel(VivoToolPicker.this, sizeLevel);

                            // The first argument is 1 for this size popup and 4 for the eraser
                            // popup.
                            VCodeUtils.stylusPopupClickVCodeEvent(1,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(sizeLevel.ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSizeLevelChangedForPreview(Pen.SizeLevel sizeLevel) {
                            // The preview works on a new Pen built from the current one. Only the
                            // popup's preview changes; the current pen's size level is left as is.
                            Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                            pen.setSizeLevel(sizeLevel);
                            VivoToolPicker.getSizeSelectPopupWindow(VivoToolPicker.this).setPen(pen);
                        }

                        @Override
                        public void onAlphaChanged(int alpha) {
                            VivoToolPicker.callSetPenAlpha(VivoToolPicker.this, alpha);

                            VCodeUtils.stylusPopupClickVCodeEvent(1,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getSizeLevel().ordinal()),
                                    String.valueOf(alpha),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPressureSensitiveChanged(float pressureSensitive) {
                            // pen type 2: fountain pen
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType() == 2) {
                                PenDataManager.setFountainPenPressureSensitivity(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), pressureSensitive);
                            }
                        }

                        @Override
                        public Pen getCurrentPen() {
                            // Hands the popup a new Pen on each call rather than the picker's own
                            // instance.
                            return new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                        }

                        @Override
                        public void onAlphaPreview(int alpha) {
                            Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                            pen.setPenAlpha(alpha);
                            VivoToolPicker.getSizeSelectPopupWindow(VivoToolPicker.this).setPen(pen);
                            // The pen head image is expected as child index 1 of the current pen
                            // view. Both it and the target image are tinted with the preview alpha
                            // against the pen's max alpha.
                            if (VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildCount() > 0) {
                                ImageView headImageView = (ImageView) VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildAt(1);
                                VivoToolPicker.callSetColorFilter(VivoToolPicker.this, headImageView,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor(), alpha,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getMaxAlpha());
                                VivoToolPicker.callSetColorFilter(VivoToolPicker.this,
                                        VivoToolPicker.getTargetImageViewColor(VivoToolPicker.this),
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor(), alpha,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getMaxAlpha());
                            }
                        }

                        @Override
                        public void onDrawLineSwitchCheckedChanged(boolean isChecked) {
                            // pen type 3: mark pen
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType() == 3) {
                                PenDataManager.setMarkPenDrawLineEnable(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked, false);
                            }
                        }
                    });
                    mSizeSelectPopupWindow.setOnDismissListener(() -> dismissSizeSelectPopup());
                }
                mSizeSelectPopupWindow.setPen(mCurrentPen);
                // The pressure slider shows when a Bluetooth pen is connected or when
                // isProjectDPD2106() is true.
                mSizeSelectPopupWindow.showPressureSensitiveIfNeed(mIsBluetoothPenConnected ||
                        SystemPropertiesUtils.isProjectDPD2106());
                // The draw-line switch exists only when isRomVersionOver16() is true and shows
                // only for pen type 3. The stored value is also pushed into the doodle view on
                // every open so the two agree.
                if (SystemPropertiesUtils.isRomVersionOver16()) {
                    boolean isLineEnable = PenDataManager.isMarkPenDrawLineEnable(mContext, false);
                    mSizeSelectPopupWindow.showDrawLineSwitchIfNeed(mCurrentPen.getPenType() == 3, isLineEnable);
                    if (mDoodleView != null) {
                        mDoodleView.enableMarkPenDrawLine(isLineEnable);
                    }
                }
                mSizeSelectPopupWindow.setPressureSensitive(PenDataManager.getFountainPenPressureSensitivity(mContext));
                mSizeSelectPopupWindow.setSelectColor(mCurrentPen.getPenColor());
                mSizeSelectPopupWindow.setSelectSizeLevel(mCurrentPen.getSizeLevel());
                mSizeSelectPopupWindow.setSelectAlpha(mCurrentPen.getPenAlpha(), mCurrentPen.getMaxAlpha());
                // Runs after every value above is set, so the popup refreshes from the complete
                // state.
                mSizeSelectPopupWindow.onBrushAttrChanged();
                popupWindow = mSizeSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.ERASE_SELECT) {
                if (mEraseSelectPopupWindow == null) {
                    mEraseSelectPopupWindow = new EraseSelectPopupWindow(getContext(), false);
                    mEraseSelectPopupWindow.setOperateCallback(new EraseSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onClickClearAll() {
                            VCodeUtils.simpleUploadVCodeEvent(null, null,
                                    "S664|10022", System.currentTimeMillis(),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                            // A registered clear-all listener replaces the direct canvas clear.
                            // The popup is dismissed in both cases.
                            if (VivoToolPicker.getClearAllListener(VivoToolPicker.this) != null) {
                                VivoToolPicker.getClearAllListener(VivoToolPicker.this).onClickClearAll();
                            } else {
                                if (VivoToolPicker.getDoodleView(VivoToolPicker.this) != null) {
                                    VivoToolPicker.getDoodleView(VivoToolPicker.this).clearCanvas();
                                }
                            }
                            VivoToolPicker.getEraseSelectPopupWindow(VivoToolPicker.this).dismiss();
                        }

                        @Override
                        public void onEraseSelect(boolean isPointErase) {
                            // pen type 6: point eraser, 7: stroke eraser
                            PenDataManager.setCurrentPenType(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                    isPointErase ? 6 : 7, false);
                            PenDataManager.setIsPointEraser(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                    isPointErase, false);
                            VivoToolPicker.callSetPenInternal(VivoToolPicker.this,
                                    VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                        }

                        @Override
                        public void onEraseSelectClickForVCode(boolean isPointErase) {
                            VCodeUtils.stylusPopupClickVCodeEvent(4,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getSizeLevel().ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    isPointErase,
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                            // Both erasers get the size, so switching between point and stroke
                            // erase keeps it.
                            VivoToolPicker.getPointErase(VivoToolPicker.this).setSizeLevel(sizeLevel);
                            VivoToolPicker.getStrokeErase(VivoToolPicker.this).setSizeLevel(sizeLevel);
                            VivoToolPicker.callSetPenSizeLevel(VivoToolPicker.this, sizeLevel);

                            VCodeUtils.stylusPopupClickVCodeEvent(4,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(sizeLevel.ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }


                        @Override
                        public void onPressureSensitiveEraserEnable(boolean isEnable) {
                            // Eraser settings are written only while the picker is visible by both
                            // its own flag and its view visibility. This keeps a hidden picker
                            // from changing stored settings.
                            if (VivoToolPicker.isViewVisibleOf(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                PenDataManager.setPressureSensitiveEraserEnable(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), isEnable);
                            }
                        }

                        @Override
                        public void onPressureSensitiveThresholdChanged(int threshold) {
                            if (VivoToolPicker.isViewVisibleOf(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                PenDataManager.setEraserPressureSensitivity(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), threshold);
                            }
                        }
                    });
                    mEraseSelectPopupWindow.setOnDismissListener(() -> dismissEraseSelectPopup());
                }
                // The cached Bluetooth state is only overwritten by a definite CONNECTED or
                // DISCONNECTED. Any other status keeps the last known value.
                VivoStylusGestureManager.PenConnectionStatus status = VivoStylusGestureManager.getInstance(mContext).
                        getPenConnectionStatus();
                if (status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED
                        || status == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) {
                    setIsBluetoothPenConnected(status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
                }
                // The eraser pressure settings need a connected pen and are never shown when
                // isProjectDPD2106() is true. The size popup's pressure slider (above) shows for
                // either condition.
                mEraseSelectPopupWindow.showPressureSensitiveEraserSettings(mIsBluetoothPenConnected &&
                        !SystemPropertiesUtils.isProjectDPD2106());
                mEraseSelectPopupWindow.setSelectSizeLevel(mCurrentPen.getSizeLevel());
                mEraseSelectPopupWindow.setPressureSensitiveSwitchEnabled(PenDataManager.isPressureSensitiveEraserEnable(mContext));
                mEraseSelectPopupWindow.setPressureSensitivity(PenDataManager.getEraserPressureSensitivity(mContext));
                mEraseSelectPopupWindow.selectPointErase(mCurrentPen.getPenType() == 6);
                popupWindow = mEraseSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.LASSO_SELECT) {
                if (mLassoSelectPopupWindow == null) {
                    mLassoSelectPopupWindow = new LassoSelectPopupWindow(getContext(), false);
                    mLassoSelectPopupWindow.setOperateCallback(new LassoSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onLassoSelectPictureSwitchChanged(boolean isChecked) {
                            PenDataManager.setLassoSelectPictureEnable(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                            // Lasso switches record window type 5; the settings popup records 6.
                            VCodeUtils.setLastWindowType(5);
                            VCodeUtils.toolPickerSwitchOperationVCodeEvent("13", isChecked ? "1" : "0",
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onLassoSelectTextBoxSwitchChanged(boolean isChecked) {
                            PenDataManager.setLassoSelectTextBoxEnable(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                            VCodeUtils.setLastWindowType(5);
                            VCodeUtils.toolPickerSwitchOperationVCodeEvent("14", isChecked ? "1" : "0",
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }
                    });
                    mLassoSelectPopupWindow.setOnDismissListener(() -> dismissLassoSelectPopup());
                }
                mLassoSelectPopupWindow.setLassoSelectPictureEnable(PenDataManager.isLassoSelectPictureEnable(mContext));
                mLassoSelectPopupWindow.setLassoSelectTextBoxEnable(PenDataManager.isLassoSelectTextBoxEnable(mContext));
                popupWindow = mLassoSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.LASSO_TIP) {
                // The tip window is built once. It is not focusable, so the window underneath
                // keeps input focus, and it is outside-touchable.
                if (mLassoTipPopupWindow == null) {
                    mLassoTipPopupWindow = new VTipsPopupWindow(getContext());
                    View lassoPopupView = LayoutInflater.from(mContext).inflate(R.layout.lasso_tip_popup_layout, null);
                    mLassoTipView = lassoPopupView.findViewById(R.id.lasso_tip);
                    mLassoTipPopupWindow.W(1);
                    mLassoTipPopupWindow.g(lassoPopupView);
                    mLassoTipPopupWindow.setFocusable(false);
                    mLassoTipPopupWindow.setOutsideTouchable(true);
                    mLassoTipPopupWindow.N(true);
                    mLassoTipPopupWindow.setOnDismissListener(() -> dismissLassoTipPopup());
                }
                showLassoTipPopupLocation();
                // Placement was done by showLassoTipPopupLocation(), so the shared placement below
                // is skipped.
                popupWindow = null;
            } else if (type == PopupViewType.COLOR_SELECT) {
                if (mColorSelectPopupWindow == null) {
                    mColorSelectPopupWindow = new ColorSelectPopupWindow(getContext(), false, false);
                    mColorSelectPopupWindow.setOperateCallback(new ColorSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onClickBack(int color) {
                        }

                        @Override
                        public void onNormalColorSelect(int color) {
                            // Only doodle pens take the new color. The lasso color change is
                            // attempted for every pen type.
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.callSetPenColor(VivoToolPicker.this, color, "common", "");
                                VivoToolPicker.callSetCircleColor(VivoToolPicker.this, color, false);
                            }
                            VivoToolPicker.accessChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "3",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSpectraColorSelect(int color) {
                            // While dragging the spectrum, only the target image and circle are
                            // previewed. The pen color is set in onSpectraForUpColorSelect.
                            VivoToolPicker.callResetColorSelect(VivoToolPicker.this);
                            if (VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildCount() > 0) {
                                Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                                pen.setPenColor(color);
                                VivoToolPicker.callSetPenColorFilter(VivoToolPicker.this,
                                        VivoToolPicker.getTargetImageViewColor(VivoToolPicker.this), pen);
                                VivoToolPicker.callSetCircleColor(VivoToolPicker.this, color, true);
                            }
                        }

                        @Override
                        public void onSpectraForUpColorSelect(int color, float x, float y) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                // The spectrum position is stored as "x-y", for example
                                // "12.5-40.0".
                                VivoToolPicker.callSetPenColor(VivoToolPicker.this, color, "spectra", "" + x + "-" + y);
                            }
                            VivoToolPicker.accessChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "4",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onRecentColorSelect(int color) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.callSetPenColor(VivoToolPicker.this, color, "recent", "");
                                VivoToolPicker.callSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.accessChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "2",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onGridColorSelect(int color, int position) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.callSetPenColor(VivoToolPicker.this, color, "grid",  position + "");
                                VivoToolPicker.callSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.accessChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "3",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPickColor(int color) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.callSetPenColor(VivoToolPicker.this, color, "pickcolor", "");
                                VivoToolPicker.callSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.accessChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "5",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPickColorActivated() {
                        }
                    });
                    mColorSelectPopupWindow.setOnDismissListener(() -> dismissColorSelectPopup());
                }
                // -1 marks that no recent color is preselected. A recent color is preselected only
                // when the pen's color mode is "recent".
                int selectedColor = -1;
                if ("recent".equals(mCurrentPen.getColorMode())) {
                    selectedColor = mCurrentPen.getPenColor();
                }
                mColorSelectPopupWindow.initRecentColors(PenDataManager.getRecentColor(mContext), selectedColor);
                // Every mode except "spectra", including a null mode, opens the grid.
                if (!"spectra".equals(mCurrentPen.getColorMode())) {
                    mColorSelectPopupWindow.showGridView();
                } else {
                    mColorSelectPopupWindow.showSpectraView();
                }
                mColorSelectPopupWindow.showColorLayout(mMoreExtColorView.getVisibility() == View.VISIBLE);
                // For pen type 8 the popup keeps its previous selection instead of being reset and
                // re-chosen.
                if (mCurrentPen.getPenType() != 8) {
                    mColorSelectPopupWindow.reset();
                    chooseColorByPopupWindow();
                }
                popupWindow = mColorSelectPopupWindow;
            } else if (type == PopupViewType.SETTING_SELECT) {
                // The value the graffiti system setting holds when enabled.
                int PEN_GRAFFITI_SWITCH = 1;
                if (mSettingSelectPopupWindow == null) {
                    mSettingSelectPopupWindow = new SettingSelectPopupWindow(getContext(), false);
                    mSettingSelectPopupWindow.setOperateCallback(new SettingSelectPopupWindow.OperateCallback() {
                        @Override
                        public void clickPenSetting() {
                            VivoToolPicker.jumpToSettingOf(VivoToolPicker.this);
                            VCodeUtils.setLastWindowType(6);
                        }

                        @Override
                        @SuppressLint("SecDev_Quality_03_1")
                        public void autoMinimiseCheckedChanged(boolean checked) {
                            LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "autoMiniCheckChanged: checked=" + checked);
                            // 防止在view隐藏时更新设置项
                            if (VivoToolPicker.isViewVisibleOf(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                // Returns when nothing changed, so re-syncing the switch sends no
                                // duplicate broadcast or event.
                                if (VivoToolPicker.isAutoMiniSwitchOn(VivoToolPicker.this) == checked) {
                                    return;
                                }
                                VivoToolPicker.setAutoMiniSwitchOn(VivoToolPicker.this, checked);
                                try {
                                    // The write path must match the read path further down.
                                    // Without stylus support the value goes to shared preferences;
                                    // with it, a permission-guarded broadcast to another package
                                    // stores it.
                                    if (!DeviceUtil.isStylusSupported()) {
                                        SPUtils.saveBoolean(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                                "picker_auto_mini_enable", VivoToolPicker.isAutoMiniSwitchOn(VivoToolPicker.this));
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("com.vivo.penengine.ACTION_CHANGE_AUTO_MINI");
                                        intent.putExtra("auto_mini_enable", checked ? 1 : 0);
                                        intent.setPackage("com.vivo.penwrite");
                                        getContext().sendBroadcast(intent, "com.vivo.penwrite.permission.CHANGE_GRAFFITI");
                                    }
                                    VCodeUtils.toolPickerSwitchOperationVCodeEvent("10", checked ? "1" : "0", getContext());
                                } catch (Exception e) {
                                    LogUtil.e(VivoToolPicker.getTag(VivoToolPicker.this),
                                            "send auto mini broadcast error " + e.getMessage());
                                }
                                VCodeUtils.setLastWindowType(6);
                            } else {
                                LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "autoMiniCheckChanged: view is not visible");
                            }
                        }

                        @Override
                        public void useFingerDrawCheckChanged(boolean checked) {
                            LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "useFingerDrawCheckChanged: checked=" + checked);
                            // 防止在view隐藏时更新设置项
                            if (VivoToolPicker.isViewVisibleOf(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                // Handwriting is updated before the comparison below, so the local
                                // state follows the switch even when no broadcast is sent.
                                VivoToolPicker.callSetHandWritingEnable(VivoToolPicker.this, !checked);
                                // A missing setting reads as 0 when isProjectDPD2106() is true and
                                // as 1 otherwise. A stored 1 means enabled.
                                int actInt = Settings.System.getInt(getContext().getContentResolver(),
                                        "vivo_pen_graffiti_switch", SystemPropertiesUtils.isProjectDPD2106() ? 0 : 1);
                                boolean isEnabled = PEN_GRAFFITI_SWITCH == actInt;
                                if (isEnabled == checked) {
                                    return;
                                }
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("com.vivo.penengine.ACTION_CHANGE_GRAFFITI");
                                    intent.putExtra("graffiti_enable", checked ? 1 : 0);
                                    intent.setPackage("com.vivo.penwrite");
                                    getContext().sendBroadcast(intent, "com.vivo.penwrite.permission.CHANGE_GRAFFITI");
                                    VCodeUtils.simpleUploadVCodeEvent("type", checked ? "1" : "0",
                                            "S664|10011", System.currentTimeMillis(), getContext());
                                } catch (Exception e) {
                                    LogUtil.e(VivoToolPicker.getTag(VivoToolPicker.this), "send broadcast error", e);
                                }
                                VCodeUtils.setLastWindowType(6);
                            } else {
                                LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this),
                                        "useFingerDrawCheckChanged: view is not visible");
                            }
                        }

                    });
                    mSettingSelectPopupWindow.setOnDismissListener(() -> dismissSettingSelectPopup());
                    // Connection-dependent visibility is set only when the settings popup is first
                    // built. Later connection changes are not reflected here.
                    VivoStylusGestureManager vivoStylusGestureManager = VivoStylusGestureManager.getInstance(mContext);
                    VivoStylusGestureManager.PenConnectionStatus status = vivoStylusGestureManager.getPenConnectionStatus();
                    if ((status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED ||
                            status == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) &&
                            !SystemPropertiesUtils.isProjectDPD2106()) {
                        mSettingSelectPopupWindow.setVisible(true,
                                status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
                    }
                }
                // The finger-draw switch is the inverse of handwriting being enabled.
                mSettingSelectPopupWindow.setWritingPenSwitchChecked(!isEnableHandWriting());
                if (!DeviceUtil.isStylusSupported()) {
                    mIsAutoMiniSwitchOn = SPUtils.getBoolean(mContext, "picker_auto_mini_enable", false);
                } else {
                    // Reads the Secure setting; only 1 counts as on, and a missing value counts as
                    // off.
                    mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(),
                            "vivo_pen_auto_mini_switch", 0) == 1;
                }
                mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
                popupWindow = mSettingSelectPopupWindow;
            } else if (type == PopupViewType.BRUSH_FAVORITES) {
                if (mBrushFavoritesPopupWindow == null) {
                    mBrushFavoritesPopupWindow = new BrushFavoritesPopupWindow(mContext, false);
                    mBrushFavoritesPopupWindow.setOnDismissListener(() -> dismissBrushFavoritesPopup());
                    mBrushFavoritesPopupWindow.setOperateCallback(new BrushFavoritesPopupWindow.OperateCallback() {
                        @Override
                        public void selectPen(Pen pen) {
                            // A favorite replaces type, alpha, color, size, color mode and color
                            // location together.
                            setPenWithAnimator(pen.getPenType(), pen.getPenAlpha(), pen.getPenColor(),
                                    pen.getSizeLevel(), pen.getColorMode(), pen.getColorLocation());

                            VCodeUtils.brushFavoritesOperationVCodeEvent("2", "4",
                                    VCodeConfig.getPenTypeForVCode(pen.getPenType()),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void sideBrushFavoritesShowSwitchChanged(boolean isChecked) {
                            PenDataManager.setShowFavoriteSideView(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                        }
                    });
                }
                // Rebuilt from the current pen on every open.
                mBrushFavoritesPopupWindow.initView(mCurrentPen);
                popupWindow = mBrushFavoritesPopupWindow;
            }

            // LASSO_TIP sets popupWindow to null and places itself, so it returns here. It never
            // gets the night mode, fillet or placement below, and neither does any type without a
            // branch.
            if (popupWindow == null) {
                return;
            }
            // Popups are created once and reused, so night mode and fillet are reapplied on every
            // show.
            popupWindow.setIsNightMode(mIsNightMode);
            FilletManager.getInstance().updateFilletView(popupWindow);
            dismissPopupWindow();
            // The picker's window location is read only by the 90 and -90 branches. It is taken
            // from the content layout when EXPANDED and from the target layout in every other
            // status.
            int[] locationPicker = new int[2];
            if (mPickerStatus== PickerStatus.EXPANDED) {
                mContentLayout.getLocationInWindow(locationPicker);
            } else {
                mTargetLayout.getLocationInWindow(locationPicker);
            }
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int x = 0;
            int y = 0;
            // The rotation is compared exactly with 0, 90 and -90. Any other value leaves x and y
            // at 0, so the popup is clamped to the top-left corner.
            if (mRootLayout.getRotation() == 0) {
                if (mPickerStatus== PickerStatus.EXPANDED) {
                    // Centres the popup on the anchor. Example: anchor at x = 100 and 40 wide,
                    // popup 200 wide gives x = 100 + 20 - 100 = 20.
                    x = location[0] + anchorView.getWidth() / 2 - popupWindow.getWidth() / 2;
                    if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                        // A TOP_CENTER picker opens its popup below itself. The offset is the
                        // picker's height minus its shadow padding, minus the popup's own top
                        // shadow, plus a 6dp gap. Every other location opens the popup above the
                        // anchor.
                        y = location[1] + (getRealHeight() - mShadowLayout.getPaddingTop() -
                                mShadowLayout.getPaddingBottom()) - popupWindow.getTopShadowPadding() +
                                DisplayUtil.dp2px(getContext(), 6);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.TOP);
                    } else {
                        y = location[1] - popupWindow.getHeight() + popupWindow.getBottomShadowPadding() -
                                DisplayUtil.dp2px(getContext(), 6);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.BOTTOM);
                    }
                } else {
                    if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP ||
                            mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                        x = location[0] - popupWindow.getLeftShadowPadding();
                    } else {
                        // On a right-hand mini picker the popup's right edge lines up with the
                        // anchor's right edge. getWidth() is the unscaled layout width while the
                        // window location already reflects the root's scale, so the width is
                        // multiplied by scaleX. Example: location[0] = 900, anchor 60 wide at
                        // scale 0.5, popup 400 wide with 10 shadow give x = 900 - 400 + 10 + 30 =
                        // 540.
                        x = location[0] - popupWindow.getWidth() + popupWindow.getRightShadowPadding() +
                                (int) (anchorView.getWidth() * mRootLayout.getScaleX());
                    }
                    if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP ||
                            mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                        // A top-row mini picker opens its popup below the scaled anchor with a
                        // 12dp gap. The expanded picker uses 6dp.
                        y = location[1] + (int) (anchorView.getHeight() * mRootLayout.getScaleY()) - popupWindow.getTopShadowPadding() +
                                DisplayUtil.dp2px(getContext(), 12);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.TOP);
                    } else {
                        y = location[1] - popupWindow.getHeight() + popupWindow.getBottomShadowPadding() -
                                DisplayUtil.dp2px(getContext(), 12);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.BOTTOM);
                    }
                }

            } else if (mRootLayout.getRotation() == 90) {
                // At 90 the picker's window x is taken from its rotated origin. The popup starts
                // 6dp past that, with the left shadow pulled back so the visible edge keeps the
                // gap.
                x = locationPicker[0] - popupWindow.getLeftShadowPadding() + DisplayUtil.dp2px(getContext(), 6);
                // After a 90 rotation the anchor's on-screen height is its unrotated width, and
                // its origin is at its top, so this centres the popup beside it. Example:
                // location[1] = 400, anchor width 80 and popup height 300 give y = 400 + 40 - 150
                // = 290.
                y = location[1] + anchorView.getWidth() / 2 - popupWindow.getHeight() / 2;
                WindowUtil.setWindowAnimation(popupWindow, Gravity.LEFT);
            } else if (mRootLayout.getRotation() == -90) {
                // The -90 case mirrors the 90 case. The popup's right edge, less its right shadow,
                // ends 6dp before the picker's reported x.
                x = locationPicker[0] - popupWindow.getWidth() + popupWindow.getRightShadowPadding() -
                        DisplayUtil.dp2px(getContext(), 6);
                // After a -90 rotation the anchor's origin is its on-screen bottom-left corner, so
                // location[1] is its bottom edge and subtracting half its width reaches its
                // centre. Example: location[1] = 500, anchor width 80 and popup height 300 give y
                // = 500 - 40 - 150 = 310.
                y = location[1] - anchorView.getWidth() / 2 - popupWindow.getHeight() / 2;
                WindowUtil.setWindowAnimation(popupWindow, Gravity.RIGHT);
            }
            // Keeps the popup inside the display. If the popup is wider or taller than the
            // display, the else branch makes the coordinate negative.
            if (x < 0) {
                x = 0;
            } else {
                if (x + popupWindow.getWidth() > DisplayUtil.getContextWidth(getContext())) {
                    x = DisplayUtil.getContextWidth(getContext()) - popupWindow.getWidth();
                }
            }
            if (y < 0) {
                y = 0;
            } else {
                if (y + popupWindow.getHeight() > DisplayUtil.getContextHeight(getContext())) {
                    y = DisplayUtil.getContextHeight(getContext()) - popupWindow.getHeight();
                }
            }
            // With NO_GRAVITY, x and y are window coordinates. mContentLayout only supplies the
            // window to attach to.
            popupWindow.showAtLocation(mContentLayout, Gravity.NO_GRAVITY,
                    x,
                    y);
        } catch (Exception e) {
            LogUtil.e(TAG, "show popup window error", e);
        }
    }

    private void startAlphaAnimator(boolean isSlow, boolean isHide, int duration, int delay) {
        VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
        if (isHide) {
            // Starting from the current alpha lets a fade that reverses mid-way continue without a
            // jump.
            VivoToolPicker.this.mAlphaAnimator = ValueAnimator.ofFloat(
                    VivoToolPicker.this.mContentLayout.getAlpha(), 0.0f);
        } else {
            VivoToolPicker.this.mAlphaAnimator = ValueAnimator.ofFloat(
                    VivoToolPicker.this.mContentLayout.getAlpha(), 1.0f);
        }
        VivoToolPicker.this.mAlphaAnimator.addUpdateListener(
                this::onAlphaAnimationUpdate);
        VivoToolPicker.this.mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
                // The shared end callback runs only once the last of the picker animators has
                // finished. Alpha, expand, narrow and rotation all use the same check.
                if (!VivoToolPicker.this.isPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAllAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        VivoToolPicker.this.mAlphaAnimator.setStartDelay(delay);
        VivoToolPicker.this.mAlphaAnimator.setDuration(duration);
        if (isSlow) {
            VivoToolPicker.this.mAlphaAnimator.setInterpolator(
                    new CubicInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        } else {
            VivoToolPicker.this.mAlphaAnimator.setInterpolator(
                    new LinearInterpolator());
        }
        VivoToolPicker.this.mAlphaAnimator.start();
    }

    /**
     * Expands the picker from the collapsed circle. It returns without doing anything if the
     * picker is already expanded, expanding, or has an expand animator running.
     */
    private void startExpandAnimator(boolean isSlow, boolean startFromCurrent,
            int postAlphaDelay, int alphaDuration, int alphaDelay) {
        if (this.mPickerStatus == PickerStatus.EXPANDED ||
                this.mPickerStatus == PickerStatus.EXPANDING) {
            return;
        }
        if (isAnimatorRunning(this.mExpandAnimator)) {
            return;
        }
        // Expand and narrow are mutually exclusive: each releases the other's animator before
        // starting.
        this.releaseValueAnimator(this.mNarrowAnimator);
        this.mIsExpandCanceled = false;
        // 隐藏阴影
        this.mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        int originMsEnd = this.mOriginMarginStart;
        int originMeEnd = this.mOriginMarginEnd;

        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        int targetMsEnd = params.getMarginStart();
        int targetMeEnd = params.getMarginEnd();
        float originRadius = this.mShadowLayout.getShadowRadius();
        float targetRadius = this.getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        float originHeight = this.mShadowLayout.getHeight();
        float targetHeight = this.getRealHeight();
        // Both deltas are reset to Integer.MAX_VALUE at the start of every expand or narrow run,
        // so nothing from an earlier run carries over.
        this.mLastDx = Integer.MAX_VALUE;
        this.mLastDy = Integer.MAX_VALUE;
        int[] rootLocation = new int[2];
        this.mRootLayout.getLocationInWindow(rootLocation);
        this.updateRedoAndUndo();
        int[] location = new int[2];
        this.mCenterView.getLocationOnScreen(location);
        // 获取屏幕位置坐标
        float endX, endY;
        if (this.mRootLayout.getRotation() == 0) {
            endX = location[0];
            endY = location[1];
        } else if (this.mRootLayout.getRotation() == 90) {
            endX = location[0];
            endY = location[1];
        } else {
            endX = location[0];
            endY = location[1];
        }
        // Distance from the current moving position to the center view's screen position. For
        // example, a center at x = 500 and a current x of 420 give a distance of 80.
        this.mDistanceX = endX - this.mCurrentX;
        this.mDistanceY = endY - this.mCurrentY;
        this.mExpandAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        this.mExpandAnimator.addUpdateListener(new ExpandUpdateListener(
                this, targetMsEnd, originMsEnd,
                targetMeEnd, originMeEnd,
                originHeight, targetHeight,
                originRadius, targetRadius,
                isSlow, startFromCurrent));
        this.mExpandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsExpandCanceled = true;
                // A cancelled expansion also drops its fade, leaving the content at whatever alpha
                // it had reached.
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mExpandAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.isPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAllAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsExpandCanceled) {
                    return;
                }
                VivoToolPicker.this.mPickerStatus = PickerStatus.EXPANDED;
                VivoToolPicker.this.mTargetLayout.setVisibility(View.INVISIBLE);
                // 显示选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.VISIBLE);
                VivoToolPicker.endReboundState(VivoToolPicker.this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Resets the root's alpha so an earlier fade of the root cannot hide the expanding
                // picker.
                VivoToolPicker.this.mRootLayout.setAlpha(1.0f);
                VivoToolPicker.this.mPickerStatus = PickerStatus.EXPANDING;
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.INVISIBLE);
                VivoToolPicker.this.mContentLayout.setVisibility(VISIBLE);
                VivoToolPicker.this.mTargetLayout.setVisibility(View.VISIBLE);
            }
        });
        // The expand motion waits postAlphaDelay. The fade started just below uses its own
        // alphaDelay, and the two run side by side.
        this.mExpandAnimator.setStartDelay(postAlphaDelay);
        this.mExpandAnimator.setDuration(EXPAND_ANIM_DURATION);
        if (isSlow) {
            this.mExpandAnimator.setInterpolator(
                    new CubicInterpolator(0.26f, 0.09f, 0.13f, 1.0f));
        } else {
            this.mExpandAnimator.setInterpolator(
                    new CubicInterpolator(0.25f, 0.10f, 0.20f, 1.0f));
        }
        this.mExpandAnimator.start();
        this.startAlphaAnimator(isSlow, false, alphaDuration, alphaDelay);
    }

    /**
     * Collapses the picker into the circle and fires mNarrowEndCallback once it has narrowed.
     */
    private void startNarrowAnimator() {
        if (this.mPickerStatus == PickerStatus.NARROWED ||
                this.mPickerStatus == PickerStatus.NARROWING) {
            // Already narrowed: the end callback fires at once, so a caller waiting for it is not
            // left hanging. While NARROWING it returns silently, because the running animator's
            // end listener will fire the callback.
            if(this.mPickerStatus == PickerStatus.NARROWED && this.mNarrowEndCallback != null) {
                this.mNarrowEndCallback.onAnimatorEnd();
            }
            return;
        }
        if (this.isAnimatorRunning(this.mNarrowAnimator)) {
            return;
        }
        this.releaseValueAnimator(this.mExpandAnimator);
        this.mIsNarrowCanceled = false;
        // 隐藏阴影
        this.mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        int originMsEnd = params.getMarginStart();
        int originMeEnd = params.getMarginEnd();
        float originRadius = this.mShadowLayout.getShadowRadius();
        float targetRadius = DisplayUtil.dp2px(this.getContext(), 34.0f);

        int targetWidth = 0;
        if (mIsSplitScreenMode) {
            targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen);
        } else {
            targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width);
        }
        // Centers a pen of width targetWidth inside the collapsed circle of diameter 2 *
        // targetRadius. For example, a radius of 102 px gives a diameter of 204; with a 150 px pen
        // the margin is (204 - 150) / 2 = 27 px. It is clamped to 0 when the pen is wider than the
        // circle.
        int targetStart = Math.max(0, (int) ((targetRadius * 2.0f - targetWidth) / 2.0f));
        float originHeight = this.mShadowLayout.getHeight();
        // Collapsed height is the circle diameter plus the shadow layout's top and bottom padding.
        float targetHeight = targetRadius * 2.0f + this.mShadowLayout.getPaddingTop() +
                this.mShadowLayout.getPaddingBottom();
        this.mLastDx = Integer.MAX_VALUE;
        this.mLastDy = Integer.MAX_VALUE;
        if (this.mPickerStatus == PickerStatus.EXPANDING) {
            int[] rootLocation = new int[2];
            this.mTargetCenterView.getLocationOnScreen(rootLocation);
            float endX, endY;
            if (this.mRootLayout.getRotation() == 0) {
                endX = rootLocation[0];
                endY = rootLocation[1];
            } else if (this.mRootLayout.getRotation() == 90) {
                endX = rootLocation[0];
                endY = rootLocation[1];
            } else {
                endX = rootLocation[0];
                endY = rootLocation[1];
            }
            // The sign is the reverse of the expand case (current minus end). The distances are
            // recomputed only when narrowing interrupts an expansion. Otherwise the values from
            // the previous run are kept.
            this.mDistanceX = this.mCurrentX - endX;
            this.mDistanceY = this.mCurrentY - endY;
        }
        this.mNarrowAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        // Start and end margins both animate to the same targetStart, so the pen ends up centered
        // in the circle.
        this.mNarrowAnimator.addUpdateListener(
                animation -> this.onNarrowAnimationUpdate(originMsEnd, targetStart,
                        originMeEnd, targetStart, originHeight, targetHeight, originRadius,
                        targetRadius, animation));
        this.mNarrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsNarrowCanceled = true;
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mNarrowAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.isPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAllAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsNarrowCanceled) {
                    return;
                }
                VivoToolPicker.this.mPickerStatus = PickerStatus.NARROWED;
                // 显示选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the content's layout space while narrowed.
                VivoToolPicker.this.mContentLayout.setVisibility(View.INVISIBLE);
                if (null != mNarrowEndCallback) {
                    mNarrowEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.mRootLayout.setAlpha(1.0f);
                VivoToolPicker.this.mPickerStatus = PickerStatus.NARROWING;
                // 隐藏选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.INVISIBLE);
                VivoToolPicker.this.mTargetLayout.setVisibility(View.VISIBLE);
                VivoToolPicker.this.mContentLayout.setVisibility(VISIBLE);
            }
        });
        this.mNarrowAnimator.setDuration(280);
        this.mNarrowAnimator.setInterpolator(new CubicInterpolator(0.15f, 0.05f, 0.25f, 1.0f));
        this.mNarrowAnimator.start();
        // The content fades out over 200 ms while the 280 ms shrink runs. It is fully transparent
        // before the shrink ends.
        this.startAlphaAnimator(false, true, 200, 0);
    }

    /**
     * Raises the picked pen, lowers the previously selected one, and cross-fades their shadow
     * images. All five animators start together in one set.
     */
    private void startPenSwitchAnimator(ViewGroup pickedView) {
        // A pen switch is ignored while a picker animation is running.
        if (this.isPickerAnimatorRunning()) {
            return;
        }
        this.mPenAnimatorSet = new AnimatorSet();
        // 默认选中
        ViewGroup withdrawPenView = this.mCurrentPenView;
        // 切换之后为当前笔
        this.mCurrentPenView = pickedView;

        // mCurrentPenView already points at the picked view here. The listeners use the captured
        // withdrawPenView and pickedView, not the field.
        int scroll = this.calculateScrollDxIfNeed(pickedView);
        // 修改状态
        int penType = this.getTargetPenType(pickedView);
        // -1 means the view maps to no pen type, so the choice is not applied.
        if (penType != -1) {
            this.realChoosePen(penType);
        }
        // start pen ani
        // target view up down
        float originTargetTranslateY = pickedView.getTranslationY();
        // The picked pen rises 2 dp past translation_up_y in the first 283 ms. It then settles
        // back to translation_up_y in the next 283 ms, 566 ms in total.
        float targetTranslateUp = this.getResources().getDimension(R.dimen.vivo_tool_picker_translation_up_y) -
                DisplayUtil.dp2px(this.getContext(), 2.0f);
        ValueAnimator targetViewAnimatorIn = ValueAnimator.ofFloat(originTargetTranslateY,
                targetTranslateUp);
        targetViewAnimatorIn.addUpdateListener(animation ->
                onPenSwitchAnimationUpdateA(pickedView, animation));
        targetViewAnimatorIn.setInterpolator(new CubicInterpolator(0.2f, 0.0f, 0.3f, 1.0f));
        targetViewAnimatorIn.setDuration(283);

        ValueAnimator targetViewAnimatorOut = ValueAnimator
                .ofFloat(targetTranslateUp, this.getResources().getDimension(
                        R.dimen.vivo_tool_picker_translation_up_y));
        targetViewAnimatorOut.addUpdateListener(animation ->
                onPenSwitchAnimationUpdateB(pickedView, animation));
        targetViewAnimatorOut.setInterpolator(new CubicInterpolator(0.13f, 0.0f, 0.23f, 1.0f));
        targetViewAnimatorOut.setStartDelay(283);
        targetViewAnimatorOut.setDuration(283);
        // origin view up down
        float originCurrentTranslateY = withdrawPenView.getTranslationY();
        // The withdrawn pen mirrors this: it drops 2 dp below translation_down_y, then returns to
        // it.
        float targetCurrentTranslateY = this.getResources().getDimension(
                R.dimen.vivo_tool_picker_translation_down_y) +
                DisplayUtil.dp2px(this.getContext(), 2.0f);
        ValueAnimator originViewAnimatorIn = ValueAnimator.ofFloat(originCurrentTranslateY,
                targetCurrentTranslateY);
        originViewAnimatorIn.addUpdateListener(animation ->
                onPenSwitchTranslationUpdate(withdrawPenView, animation));
        originViewAnimatorIn.setInterpolator(new CubicInterpolator(0.2f, 0.0f, 0.3f, 1.0f));
        originViewAnimatorIn.setDuration(283);

        ValueAnimator originViewAnimatorOut = ValueAnimator.ofFloat(targetCurrentTranslateY,
                this.getResources().getDimension(R.dimen.vivo_tool_picker_translation_down_y));
        originViewAnimatorOut.addUpdateListener(animation ->
                onPenSwitchTranslationUpdateSecond(withdrawPenView, animation));
        originViewAnimatorOut.setInterpolator(new CubicInterpolator(0.13f, 0.0f, 0.23f, 1.0f));
        originViewAnimatorOut.setStartDelay(283);
        originViewAnimatorOut.setDuration(283);
        // target view alpha -> 0 1
        ImageView targetImageView = (ImageView) pickedView.getChildAt(0);
        ImageView currentImageView = (ImageView) withdrawPenView.getChildAt(0);
        ValueAnimator targetViewAlpha = ValueAnimator.ofFloat(0f, 1.0f);
        targetViewAlpha.addUpdateListener(animation ->
                onPenSwitchAlphaUpdate(targetImageView, currentImageView, animation));
        // The shadow images stay invisible in night mode.
        targetViewAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 加载绘制阴影图
                targetImageView.setVisibility(
                        VivoToolPicker.this.mIsNightMode ? INVISIBLE : VISIBLE);
                currentImageView.setVisibility(
                        VivoToolPicker.this.mIsNightMode ? INVISIBLE : VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 隐藏阴影图
                VivoToolPicker.this.setCurrentNoShadow(withdrawPenView);
                // 显示阴影图
                VivoToolPicker.this.setTargetImageShadow();
            }
        });
        targetViewAlpha.setInterpolator(new LinearInterpolator());
        targetViewAlpha.setDuration(167);
        // start together
        this.mPenAnimatorSet.addListener(
                new AnimatorListenerAdapter() {

                    private void onPenAnimationEndDelayed() {
                        LogUtil.i(VivoToolPicker.this.TAG, "pen animator end domini");
                        VivoToolPicker.this.doMini();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        targetImageView.setVisibility(
                                VivoToolPicker.this.mIsNightMode ? INVISIBLE : VISIBLE);
                        // 处理滑动
                        if (scroll != 0) {
                            VivoToolPicker.this.mPenScrollView.smoothScrollBy(scroll, 0);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        VivoToolPicker.this.resetPenSwitchState();
                        VivoToolPicker.this.releaseValueAnimator(targetViewAnimatorIn);
                        VivoToolPicker.this.releaseValueAnimator(targetViewAnimatorOut);
                        VivoToolPicker.this.releaseValueAnimator(originViewAnimatorIn);
                        VivoToolPicker.this.releaseValueAnimator(originViewAnimatorOut);
                        VivoToolPicker.this.releaseValueAnimator(targetViewAlpha);
                        // The delayed mini call is posted only once: the flag is cleared before
                        // posting it 50 ms later.
                        if (VivoToolPicker.this.mIsAutoMiniSwitchOn
                                && VivoToolPicker.this.mIsNeedAutoMiniButPenAniSetRunning) {
                            VivoToolPicker.this.mIsNeedAutoMiniButPenAniSetRunning = false;
                            VivoToolPicker.this.postDelayed(this::onPenAnimationEndDelayed, 50L);
                        }
                    }
                });
        this.mPenAnimatorSet.playTogether(targetViewAnimatorIn, targetViewAnimatorOut,
                originViewAnimatorIn, originViewAnimatorOut, targetViewAlpha);
        this.mPenAnimatorSet.start();
    }

    /**
     * Rotates the collapsed view to targetRotation and notifies mRotationEndCallback when it is
     * done.
     */
    private void startRotationAnimator(float targetRotation, boolean isSlow) {
        // Already at the target angle: the end callback is reported without animating.
        if (this.mTargetImgLayout.getRotation() == targetRotation) {
            if (this.mRotationEndCallback != null) {
                this.mRotationEndCallback.onAnimatorEnd();
            }
            return;
        }
        // 防抖
        if (this.mRotationEndDegree == targetRotation) {
            return;
        }
        this.mRotationEndDegree = targetRotation;
        // 清楚终点动画
        this.releaseValueAnimator(this.mRotationAnimator);
        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        // 修改中心点
        float centerX = this.mTargetImgLayout.getWidth() * 0.5f;
        // Pivot Y sits 34 dp below the layout's untranslated, unmargined top, so it stays fixed
        // whatever the current offset. For example, 102 px - topMargin 20 - translationY 10 gives
        // a pivot of 72 px.
        float centerY = DisplayUtil.dp2px(this.getContext(), 34.0f) - params.topMargin -
                this.mTargetImgLayout.getTranslationY();
        this.mTargetImgLayout.setPivotX(centerX);
        this.mTargetImgLayout.setPivotY(centerY);
        // Starting from the current rotation lets an interrupted rotation continue from where it
        // stopped.
        this.mRotationAnimator = ValueAnimator.ofFloat(
                this.mTargetImgLayout.getRotation(), targetRotation);
        this.mRotationAnimator.addUpdateListener(animation ->
                this.onRotationAnimatorUpdate(animation));
        this.mRotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsRotationCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mRotationAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.isPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAllAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsRotationCanceled) {
                    return;
                }
                // Lifts the repeat-request guard only after a normal end.
                VivoToolPicker.this.mRotationEndDegree = Float.MAX_VALUE;
                if (VivoToolPicker.this.mRotationEndCallback != null) {
                    VivoToolPicker.this.mRotationEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.mIsRotationCanceled = false;
            }
        });
        if (isSlow) {
            this.mRotationAnimator.setDuration(283);
            this.mRotationAnimator.setInterpolator(
                    new CubicInterpolator(0.37f, 0.06f, 0.33f, 0.99f));
        } else {
            this.mRotationAnimator.setDuration(400);
            this.mRotationAnimator.setInterpolator(
                    new CubicInterpolator(0.5f, 0.2f, 0.42f, 1.0f));
        }
        this.mRotationAnimator.start();
    }

    /**
     * Animates a fraction from 0 to 1, and updateTranslation maps it between the start translation
     * captured here and the target. Later changes to the root layout's translation do not move the
     * start point.
     */
    private void startTranslationAnimator(float targetTranslationX, float targetTranslationY,
                                          int duration, int startDelay) {
        float currentTranslationX = mRootLayout.getTranslationX();
        float currentTranslationY = mRootLayout.getTranslationY();
        mTranslationAnimator = ValueAnimator.ofFloat(0, 1f);
        mTranslationAnimator.addUpdateListener(animation ->
                onTranslationAnimatorUpdate(currentTranslationX, targetTranslationX,
                        currentTranslationY, targetTranslationY, animation));
        mTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Android calls onAnimationEnd after onAnimationCancel, so this flag makes the end
                // handler skip the rebound finishing steps for a cancelled run.
                mIsTranslationCanceled = true;
                mRootLayout.setIntercept(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mTranslationAnimator);
                // The shared end callback fires only once no other picker animator is running. It
                // fires even for a cancelled translation, because this check comes before the
                // cancel check.
                if (!isPickerAnimatorRunning()) {
                    mAllAnimatorEndCallback.onAnimatorEnd();
                }
                if (mIsTranslationCanceled) {
                    return;
                }
                mRootLayout.setIntercept(false);
                finishRebound();
                endReboundState();
                if (mTranslationEndCallback != null) {
                    mTranslationEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsTranslationCanceled = false;
                // Touch interception stays on for the whole move and is turned off on both cancel
                // and normal end.
                mRootLayout.setIntercept(true);
            }
        });
        mTranslationAnimator.setDuration(duration);
        mTranslationAnimator.setStartDelay(startDelay);
        mTranslationAnimator.setInterpolator(new CubicInterpolator(0.21f, 0.01f, 0.29f, 1.0f));
        mTranslationAnimator.start();
    }

    private void startTranslationWithRebound(float translationXDistance, float translationYDistance,
                                             float borderX, float borderY,
                                             PickerMoveLocation startLocation,
                                             PickerMoveLocation targetLocation,
                                             boolean isFling) {
        // A translation already in progress wins, and this request is dropped.
        if (isTranslationAnimationRunning()) {
            return;
        }
        float currentTranslationX = mRootLayout.getTranslationX();
        float currentTranslationY = mRootLayout.getTranslationY();
        // 考虑到滑动速度偶尔可能有微小偏差，目标位置附近矫正一下速度方向
        LogUtil.d(TAG, "startTranslationWithRebound: " +
                "translationDx=" + translationXDistance +
                ", translationDy=" + translationYDistance +
                ", curLocation=" + startLocation +
                ", targetLocation=" + targetLocation +
                ", curTranslationX=" + currentTranslationX +
                ", curTranslationY=" + currentTranslationY);
        // When the picker settles back on its own edge, the velocity is forced to point toward
        // that edge. This stops a small opposite sign from flinging it away.
        if (startLocation == targetLocation) {
            if (startLocation == PickerMoveLocation.RIGHT_CENTER) {
                if (xVelocity < 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct xVelocity to right center");
                    xVelocity = -xVelocity;
                }
            } else if (startLocation == PickerMoveLocation.LEFT_CENTER) {
                if (xVelocity > 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct xVelocity to left center");
                    xVelocity = -xVelocity;
                }
            } else if (startLocation == PickerMoveLocation.TOP_CENTER) {
                if (yVelocity > 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct yVelocity to top center");
                    yVelocity = -yVelocity;
                }
            } else if (startLocation == PickerMoveLocation.BOTTOM_CENTER) {
                if (yVelocity < 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct yVelocity to bottom center");
                    yVelocity = -yVelocity;
                }
            }
        }
        float vX;
        float vY;
        if (translationXDistance == 0f) {
            vX = 0;
            vY = (float) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
        } else {
            // 根据distance调整velocity(xVelocity, yVelocity)的正负值
            float totalVelocity = (float) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
            float k = Math.abs(translationYDistance / translationXDistance);
            vX = (float) (totalVelocity / Math.sqrt(k * k + 1));
            vY = k * vX;
            // For a same-edge move on the left or right, the corrected gesture sign decides the x
            // direction instead of the distance sign.
            if (startLocation == targetLocation &&
                    (startLocation == PickerMoveLocation.LEFT_CENTER
                            || startLocation == PickerMoveLocation.RIGHT_CENTER)) {
                if (xVelocity < 0) {
                    vX = -vX;
                }
            } else if (translationXDistance < 0) {
                vX = -vX;
            }
            if (translationYDistance < 0) {
                vY = -vY;
            }
        }
        LogUtil.d(TAG, "startTranslationWithRebound: vx=" + vX + ", vy=" + vY);
        // 根据手势速度调整飞行速度
        float reboundFactor = 0.25f;
        float realXVelocity = 0;
        float realYVelocity = 0;
        if (vX == 0f) {
            // A fling always travels at the fixed speed 2100, whatever the gesture speed.
            if (isFling) {
                realYVelocity = 2100f;
                if (vY < 0) {
                    realYVelocity = -realYVelocity;
                }
            } else {
                if (Math.abs(vY) < 4161f) {
                    realYVelocity = 4161f;
                    if (vY < 0) {
                        realYVelocity = -realYVelocity;
                    }
                } else if (Math.abs(vY) > 5300f) {
                    realYVelocity = 5300f;
                    if (vY < 0) {
                        realYVelocity = -realYVelocity;
                    }
                    reboundFactor += 0.05f;
                } else {
                    // 根据手势速度计算回弹系数
                    reboundFactor += (Math.abs(vY) - 4161f) / (5300f - 4161f) * (0.3f - 0.25f);
                    realYVelocity = vY;
                }
            }
        } else {
            float k = vY / vX;
            // a equals |vX|/speed, so a*magnitude is the x part of a vector with the new
            // magnitude. realYVelocity = vY*realX/vX then keeps the original slope. For example,
            // vX=3000 and vY=4000 with fling give about 1260 and 1680.
            double a = Math.sqrt(1 / (k * k + 1));
            if (isFling) {
                realXVelocity = (float) a * 2100f;
                if (vX < 0) {
                    realXVelocity = -(realXVelocity);
                }
                realYVelocity = vY * realXVelocity / vX;
            } else {
                // This compares squared speeds against squared limits, so a square root is taken
                // only in the middle band.
                float speed = vX * vX + vY * vY;
                if (speed < 4161f * 4161f) {
                    realXVelocity = (float) a * 4161f;
                    if (vX < 0) {
                        realXVelocity = -(realXVelocity);
                    }
                    realYVelocity = vY * realXVelocity / vX;
                } else if (speed > 5300f * 5300f) {
                    realXVelocity = (float) a * 5300f;
                    if (vX < 0) {
                        realXVelocity = -(realXVelocity);
                    }
                    realYVelocity = vY * realXVelocity / vX;
                    reboundFactor += 0.05f;
                } else {
                    double factor = (Math.sqrt(speed) - 4161.0) / (5300.0 - 4161.0);
                    realXVelocity = vX;
                    realYVelocity = vY;
                    reboundFactor += (float) (factor * (0.3f - 0.25f));
                }
            }
        }
        LogUtil.d(TAG, "startTranslationWithRebound: realXVelocity=" + realXVelocity
                + ", realYVelocity=" + realYVelocity + ", reboundFactor=" + reboundFactor);
        // Interception is enabled before the fling starts, so touches cannot move the root layout
        // mid-flight.
        mRootLayout.setIntercept(true);
        mXFlingAnimation = new FlingAnimation(mRootLayout, new FloatPropertyCompat<View>("") {
            @Override
            public float getValue(View object) {
                return object.getTranslationX();
            }

            @Override
            public void setValue(View target, float value) {
                target.setTranslationX(value);
            }
        });
        mYFlingAnimation = new FlingAnimation(mRootLayout, new FloatPropertyCompat<View>("") {
            @Override
            public float getValue(View object) {
                return object.getTranslationY();
            }

            @Override
            public void setValue(View target, float value) {
                target.setTranslationY(value);
            }
        });
        // The lambda below needs an effectively final copy, because reboundFactor is reassigned
        // above.
        float finalReboundFactor = reboundFactor;
        // X and Y run as two independent flings with the same friction. The start velocity ratio
        // is what keeps the path aimed at the target.
        mXFlingAnimation.setStartVelocity(realXVelocity).setMinimumVisibleChange(1.0f)
                .setFriction(0.12f).addUpdateListener(new ReboundUpdateListener(
                this, startLocation, targetLocation,
                borderX, currentTranslationX, translationXDistance, finalReboundFactor,
                currentTranslationY, translationYDistance)).start();
        mYFlingAnimation.setStartVelocity(realYVelocity).setMinimumVisibleChange(1.0f)
                .setFriction(0.12f).addUpdateListener((animation, value, velocity) ->
                        onTranslationYFlingUpdate(startLocation, targetLocation, borderY, currentTranslationY,
                                translationYDistance, currentTranslationX, translationXDistance,
                                finalReboundFactor, animation, value, velocity)).start();
    }

    private void startZoomInAnimator() {
        // Zoom-out is stopped first so the two scale animators never drive the view at the same
        // time.
        releaseValueAnimator(mZoomOutAnimator);
        if (isAnimatorRunning(mZoomInAnimator)) {
            return;
        }
        // A scale left on the shadow layout by an interrupted zoom-out is moved onto the root
        // layout. Zoom-in then continues from the visible size without a jump.
        if (mShadowLayout.getScaleX() != 1f) {
            float scale = mShadowLayout.getScaleX();
            mRootLayout.setScaleX(scale);
            mRootLayout.setScaleY(scale);
            mShadowLayout.setScaleX(1f);
            mShadowLayout.setScaleY(1f);
        }

        // Zoom-in starts from the root layout's current scale, not from 1.
        mZoomInAnimator = ValueAnimator.ofFloat(mRootLayout.getScaleX(), 0.85294116F);
        mZoomInAnimator.addUpdateListener(this::onZoomInAnimatorUpdate);
        mZoomInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mZoomInAnimator);
                if (!isPickerAnimatorRunning()) {
                    mAllAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        mZoomInAnimator.setDuration(283L);
        mZoomInAnimator.setInterpolator(new CubicInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        mZoomInAnimator.start();
    }

    /**
     * delayTime is used as the animation duration, not as a start delay.
     */
    private void startZoomOutAnimator(int delayTime) {
        releaseValueAnimator(mZoomInAnimator);
        if (isAnimatorRunning(mZoomOutAnimator)) {
            return;
        }
        float scale = mShadowLayout.getScaleX();
        // Zoom-out starts from the shadow layout's scale. This is the counterpart of zoom-in,
        // which reads the root layout.
        mZoomOutAnimator = ValueAnimator.ofFloat(scale, 1f);
        mZoomOutAnimator.addUpdateListener(this::onZoomOutAnimatorUpdate);
        mZoomOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mZoomOutAnimator);
                // On end the scale is handed back to the root layout and the shadow layout returns
                // to 1. This is the state zoom-in expects.
                float scale = mShadowLayout.getScaleX();
                mShadowLayout.setScaleX(1f);
                mShadowLayout.setScaleY(1f);
                mRootLayout.setScaleX(scale);
                mRootLayout.setScaleY(scale);
                if (!isPickerAnimatorRunning()) {
                    mAllAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        mZoomOutAnimator.setDuration(delayTime);
        mZoomOutAnimator.setInterpolator(new CubicInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        mZoomOutAnimator.start();
    }

    /**
     * Stops every picker animation. Fling animations are cleared only when they were running, and
     * the scrollers are aborted but kept.
     */
    private void stopAllAnimator() {
        releaseValueAnimator(mNarrowAnimator);
        releaseValueAnimator(mExpandAnimator);
        releaseValueAnimator(mAlphaAnimator);
        releaseValueAnimator(mRotationAnimator);
        releaseValueAnimator(mTranslationAnimator);
        releaseValueAnimator(mZoomInAnimator);
        releaseValueAnimator(mZoomOutAnimator);

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            mXFlingAnimation.cancel();
            mXFlingAnimation = null;
        }
        if (mYFlingAnimation != null && mYFlingAnimation.isRunning()) {
            mYFlingAnimation.cancel();
            mYFlingAnimation = null;
        }

        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
    }


    /**
     * Handles a stylus body gesture. It returns true only when a tool was switched or a popup was
     * toggled, and only then reports the VCode event. Every guard below returns false, so a
     * rejected gesture leaves tool and popups unchanged.
     */
    private boolean stylusGestureClickSwitchTool(int gesture) {
        if (!mIsViewVisible || getVisibility() != VISIBLE) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: view is not visible");
            return false;
        }
        // The focus check applies only when hosted in an Activity. With any other context this
        // check is skipped.
        if (mContext instanceof Activity && !hasWindowFocus()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: has no window focus");
            return false;
        }
        if (isPickerAnimatorRunning()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: animator is running");
            return false;
        }

        // Gestures are ignored while the picker is between the narrowed and expanded states, even
        // if no animator is reported running.
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.EXPANDING) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: picker is not executing");
            return false;
        }
        if (mDoodleView == null || mDoodleView.isStylusTouching()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: is touching");
            return false;
        }
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: gesture=" + gesture);

        // -1 marks "not configured". Any gesture other than 3 or 32 keeps both values at -1 and is
        // rejected below.
        int switcher = -1;
        int customTooType = -1;
        // 3: 双击笔身; 32: 轻捏笔身
        if (gesture == 3) {
            switcher = mDoubleClickStylusBodySwitch;
            customTooType = mDoubleClickCustomTooType;
        } else if (gesture == 32) {
            switcher = mLightPinchStylusBodySwitch;
            customTooType = mLightPinchCustomTooType;
            // For the light pinch, a switch value of 3 is rejected here. The log calls it the tool
            // panel target.
            if (switcher == 3) {
                LogUtil.d(TAG, "stylusGestureClickSwitchTool: target is tool panel");
                return false;
            }
        }
        if (switcher == -1 || customTooType == -1) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: invalid");
            return false;
        } else if (switcher == 0) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: switch is off");
            return false;
        }
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: switch=" + switcher + ", customTooType=" + customTooType);
        // mCurrentPen is dereferenced without a null check, so a pen must be set before a gesture
        // can get this far.
        final int currentTool = ConvertUtil.convertToToolType(mCurrentPen.getPenType());
        final int lastTool = ConvertUtil.convertToToolType(PenDataManager.getTargetSwitchPenType(mContext));
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: curTool=" + currentTool + ", lastTool=" + lastTool);
        // 若当前工具和要切换到的目标工具一样，则什么都不做
        if (currentTool == lastTool && customTooType != 6
                && customTooType != 7) {
            return false;
        }

        boolean succeed = false;
        int realLastTool = lastTool;
        // With switch mode 2 and no stored target yet, the target is derived from the custom
        // setting and persisted. Later gestures then read it back instead of deriving it again.
        if (switcher == 2 && lastTool == -1) {
            realLastTool = ConvertUtil.convertSettingValueToToolType(customTooType);
            if (currentTool == realLastTool) {
                LogUtil.d(TAG, "stylusGestureClickSwitchTool: curTool == tool");
                return false;
            }
            PenDataManager.setTargetSwitchPenType(mContext, ConvertUtil.convertToPenType(realLastTool));
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: final last tool=" + realLastTool);
        }

        // Custom types 0 to 5 and 8 toggle between a fixed tool and the stored target. Type 8 maps
        // to tool 6, and the others map to the tool of the same number. For example, with type 2
        // and current tool 0, the gesture switches to 2. Repeating it while on 2 switches back to
        // realLastTool.
        if (switcher == 2) {
            if (customTooType == 8) {
                if (currentTool != 6) {
                    succeed = realSwitchTool(6);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 0) {
                if (currentTool != 0) {
                    succeed = realSwitchTool(0);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 1) {
                if (currentTool != 1) {
                    succeed = realSwitchTool(1);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 2) {
                if (currentTool != 2) {
                    succeed = realSwitchTool(2);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 3) {
                if (currentTool != 3) {
                    succeed = realSwitchTool(3);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 4) {
                if (currentTool != 4) {
                    succeed = realSwitchTool(4);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 5) {
                if (currentTool != 5) {
                    succeed = realSwitchTool(5);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 6) {
                // Type 6 toggles the settings popup that fits the current tool. Tools 6 and 0 to 3
                // get the size popup, tool 5 gets the erase popup, and tool 4 gets the lasso
                // popup. Any other tool leaves succeed false.
                if (currentTool == 6 || currentTool == 0 ||
                        currentTool == 1 || currentTool == 2 ||
                        currentTool == 3) {
                    // Any open popup is always dismissed first, so at most one is shown. The
                    // anchor is the current pen view when expanded, otherwise mTargetLayout in the
                    // mini picker.
                    if (mSizeSelectPopupWindow != null && mSizeSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView : mTargetLayout, PopupViewType.SIZE_SELECT);
                    }
                    succeed = true;
                } else if (currentTool == 5) {
                    if (mEraseSelectPopupWindow != null && mEraseSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView: mTargetLayout, PopupViewType.ERASE_SELECT);
                    }
                    succeed = true;
                } else if (currentTool == 4 && !(mDoodleView == null || !mDoodleView.isHandwrittenNotesMode())) {
                    if (mLassoSelectPopupWindow != null && mLassoSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView : mTargetLayout, PopupViewType.LASSO_SELECT);
                    }
                    succeed = true;
                }
            } else if (customTooType == 7) {
                // Type 7 toggles the color popup. It anchors to mMoreExtColorView when that is
                // visible, otherwise to mMoreColorView. If the chosen view is not clickable,
                // nothing opens and the result is false.
                if (mColorSelectPopupWindow != null && mColorSelectPopupWindow.isShowing()) {
                    dismissPopupWindow();
                    succeed = true;
                } else if (mMoreExtColorView.getVisibility() == View.VISIBLE) {
                    if (mMoreExtColorView.isClickable()) {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mMoreExtColorView : mTargetLayout, PopupViewType.COLOR_SELECT);
                        succeed = true;
                    }
                } else {
                    if (mMoreColorView.isClickable()) {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mMoreColorView : mTargetLayout, PopupViewType.COLOR_SELECT);
                        succeed = true;
                    }
                }
            }
        } else if (switcher == 1) {
            // Mode 1 always goes to the stored target tool with no toggle back.
            succeed = realSwitchTool(realLastTool);
        }
        if (succeed) {
            // The flag is true for the double-click gesture and false for the pinch.
            VCodeUtils.switchToolVCodeEvent(gesture == 3, mContext);
        }
        return succeed;
    }

    /**
     * Applies either the split-screen or the normal dimension set to every pen slot, content,
     * root, shadow and undo/redo layout. Both branches must list the same views, or leaving
     * split-screen would keep some sizes. The fillet radius is reapplied after the radius mode
     * changes.
     */
    private void switchToSplitScreenMode(boolean isSplitScreen, ShadowLayout.RadiusMode mode) {
        mIsSplitScreenMode = isSplitScreen;
        mShadowLayout.setRadiusMode(mode);
        float picker_radius = getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        FilletManager.getInstance().updateFilletView(mShadowLayout, picker_radius);
        if (isSplitScreen) {
            setPenLayoutSize(mBallPointPenLayout, true);
            setPenLayoutSize(mFountainLayout, true);
            setPenLayoutSize(mPencilLayout, true);
            setPenLayoutSize(mWaterLayout, true);
            setPenLayoutSize(mMarkPenLayout, true);
            setPenLayoutSize(mLassoLayout, true);
            setPenLayoutSize(mEraseLayout, true);
            setPenLayoutSize(mTargetImgLayout, true);
            setLayoutHeight(mContentLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_content_height_split_screen));
            // Root and shadow layouts always take the same height.
            setLayoutHeight(mRootLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height_split_screen));
            setLayoutHeight(mShadowLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height_split_screen));
            setLayoutHeight(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_layout_height_split_screen));
            setLayoutMargin(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginTop_split_screen),
                    mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginBottom_split_screen));
        } else {
            setPenLayoutSize(mBallPointPenLayout, false);
            setPenLayoutSize(mFountainLayout, false);
            setPenLayoutSize(mPencilLayout, false);
            setPenLayoutSize(mWaterLayout, false);
            setPenLayoutSize(mMarkPenLayout, false);
            setPenLayoutSize(mLassoLayout, false);
            setPenLayoutSize(mEraseLayout, false);
            setPenLayoutSize(mTargetImgLayout, false);
            setLayoutHeight(mContentLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_content_height));
            setLayoutHeight(mRootLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height));
            setLayoutHeight(mShadowLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height));
            setLayoutHeight(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_layout_height));
            setLayoutMargin(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginTop),
                    mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginBottom));
        }
        LogUtil.d(TAG, "switchToSplitScreenMode mRootLayout height: " + mRootLayout.getHeight() + ", width->" + mRootLayout.getWidth());
    }

    /**
     * Static bridge letting other classes in the package read this private flag.
     */
    static boolean isRotationCanceled(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mIsRotationCanceled;
    }

    /**
     * Static bridge to the private hideSideView.
     */
    static void callHideSideView(VivoToolPicker vivoToolPicker) {
        vivoToolPicker.hideSideView();
    }

    /**
     * Updates the favorites side view after the picker moves. It does nothing without a move
     * location or when the side view should not show for the current list size.
     */
    @SuppressLint("SecDev_Quality_03_1")
    private void toolPickChangeLocNotify() {
        LogUtil.d(TAG, "toolPickChangeLocNotify and mPickerStatus=" + this.mPickerStatus + ";mCurPickerLocation=" + this.mCurPickerLocation + ";mPickerMoveLocation:" + this.mPickerMoveLocation);
        if (this.mPickerMoveLocation == null || !PenDataManager.isShowFavoriteSideViewConsiderListSize(this.mContext)) {
            return;
        }
        BrushFavoritesSideView brushFavoritesSideView = this.mBrushFavoritesSideView;
        if (brushFavoritesSideView != null) {
            brushFavoritesSideView.notifyAlpha(true);
            PickerMoveLocation pickerMoveLocation = this.mPickerMoveLocation;
            // Only the left and right center locations force a direction. Other locations keep
            // whatever direction the side view already has.
            if (pickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
                this.mBrushFavoritesSideView.forceDirection(false);
            } else if (pickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
                this.mBrushFavoritesSideView.forceDirection(true);
            }
        }
    }

    // 回弹后将迷你picker平移到对应停靠位置
    private void translationAfterRebound(PickerLocation pickerLocation) {
        float finalX;
        int taskOrNavigationBarHeight;
        float finalY;
        if (pickerLocation == PickerLocation.LEFT_CENTER) {
            // At the left and right edges, x is built from the picker height and the vertical
            // offset, and y from the horizontal offset. The top and bottom edges use the opposite
            // pairing.
            finalX = (getRealHeight() / 2f) - mShadowLayout.getPaddingBottom() + mCenterViewToTargetCenterViewVerticalDistance;
            // When a task or navigation bar exists, its height is added back, so the vertical
            // center is taken over the full height.
            final int contextHeight = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())) : DisplayUtil.getContextHeight(getContext());
            finalY = contextHeight / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
        } else if (pickerLocation == PickerLocation.RIGHT_CENTER) {
            finalX = DisplayUtil.getContextWidth(getContext()) - (getRealHeight() / 2f) + mShadowLayout.getPaddingBottom() - mCenterViewToTargetCenterViewVerticalDistance;
            taskOrNavigationBarHeight = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())) : DisplayUtil.getContextHeight(getContext());
            finalY = taskOrNavigationBarHeight / 2f + mCenterViewToTargetCenterViewHorizontalDistance;
        } else if (pickerLocation == PickerLocation.TOP_CENTER) {
            finalX = DisplayUtil.getContextWidth(getContext()) / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
            taskOrNavigationBarHeight = DisplayUtil.getStatusBarHeight(getContext());
            // The top dock starts below the status bar, offset by the shadow's top padding.
            finalY = taskOrNavigationBarHeight - mShadowLayout.getPaddingTop() + (getRealHeight() / 2f) - mCenterViewToTargetCenterViewVerticalDistance;
        } else {
            finalX = DisplayUtil.getContextWidth(getContext()) / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
            float bottomCenterY = DisplayUtil.getContextHeight(getContext()) - (getRealHeight() / 2f) + mShadowLayout.getPaddingTop();
            // The bottom dock uses the context height without the bar and adds the mini picker
            // raise compensation.
            finalY = bottomCenterY - mCenterViewToTargetCenterViewVerticalDistance + getMiniPickerSystemRaiseCompensation();
        }
        int[] location = new int[2];
        mTargetCenterView.getLocationInWindow(location);
        // For example, finalX 540 with the view at x 300 gives tx 240.
        float tx = finalX - location[0];
        float ty = finalY - location[1];
        // Clears any earlier end callback, so none runs when this docking move finishes.
        mTranslationEndCallback = null;
        startTranslationAnimator(tx, ty, 350, 0);
    }

    static boolean isTranslationCanceled(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mIsTranslationCanceled;
    }

    static boolean callIsAnimatorRunning(VivoToolPicker vivoToolPicker, ValueAnimator valueAnimator) {
        return vivoToolPicker.isAnimatorRunning(valueAnimator);
    }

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
        mMainHandler.post(this::refreshImageResources);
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
        mMainHandler.removeMessages(MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE);
        mMainHandler.sendEmptyMessage(MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE);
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
            mMainHandler.removeMessages(MSG_UPDATE_PICKER_LOCATION_FOR_NARROW);
            final Message msg = Message.obtain();
            msg.what = MSG_UPDATE_PICKER_LOCATION_FOR_NARROW;
            msg.arg1 = executeAnim ? 1 : 0;
            msg.arg2 = needFinishInit ? 1 : 0;
            mMainHandler.sendMessage(msg);
        } else {
            expandWithoutAnimator();
            mMainHandler.removeMessages(MSG_UPDATE_PICKER_LOCATION_FOR_EXPAND);
            final Message msg = Message.obtain();
            msg.what = MSG_UPDATE_PICKER_LOCATION_FOR_EXPAND;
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
                post(() -> resetPickerSizeAndScroll(curDraggable));
                mLastWindowState = mCurWindowState;
                mLastDraggable = curDraggable;
                // The draggable flag is persisted on every path except the always-draggable one.
                SPUtils.saveBoolean(mContext, "tool_picker_draggable", curDraggable);
                if (isFromInit) finishInit();
                return;
            }
            realCorrectPickerSize();
            post(() -> resetPickerSizeAndScroll(true));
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
        mMainHandler.removeMessages(MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE);
        mMainHandler.sendEmptyMessage(MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE);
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
                VivoToolPicker.this.hideByEasyPicker();
            }

            @Override
            public void onEasyPickerHide(boolean isEvent) {
                LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "onEasyPickerHide: " + isEvent);
                // After the easy picker hides, this picker is shown again 100 ms later rather than
                // at once.
                VivoToolPicker.this.postDelayed(this::invokeShowByEasyPickerDelayed, 100);
            }

            private void invokeShowByEasyPickerDelayed() {
                VivoToolPicker.callShowByEasyPicker(VivoToolPicker.this);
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
        mDoodleView.setDrawModuleCallback(this::saveRecentColor);
        mDoodleView.setTouchCallback((rect, event, value) -> {
            handleCanvasTouch(rect, event, value);
        });
        // This runs last, so the undo and redo icons reflect the newly bound doodle view.
        updateRedoAndUndo();
    }


    @Override
    public void changePenTypeByInternal(int penType) {
        LogUtil.d(TAG, "changePenTypeByInternal: penType=" + penType);
        onPenChange(penType);
    }

    /**
     * 改变控件的展开和伸缩状态。
     * 如果一组控件没有被隐藏（{@code ShowStatus.HIDDEN}），
     * 该方法不起作用。
     *
     * @param isExpand 是否展开，true为展开，false为收起
     */
    public void changePickerStatus(boolean isExpand) {
        // The stored status changes only while hidden; it is only recorded here and nothing is
        // redrawn.
        if (mShowStatus != ShowStatus.HIDDEN) {
            LogUtil.d(TAG, "changePickerStatus: current show status is not hidden");
            return;
        }
        mPickerStatus = isExpand ? PickerStatus.EXPANDED : PickerStatus.NARROWED;
        LogUtil.d(TAG, "changePickerStatus: change status to " + (isExpand ? "expand" : "narrow"));
    }

    /**
     * 关闭颜色选择面板
     */
    public void closeColorPicker() {
        if (mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.closeColorPicker();
        }
    }

    /**
     * 禁用controller的显示的工具控件
     */
    public void disablePens(Set<Integer> disablePenTypes) {
        if (disablePenTypes == null || disablePenTypes.isEmpty()) {
            return;
        }
        // Without a DoodleView nothing changes, including mEnablePenTypes.
        if (mDoodleView == null) {
            return;
        }
        if (disablePenTypes.contains(1)) {
            mBallPointPenLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(1);
        }
        if (disablePenTypes.contains(2)) {
            mFountainLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(2);
        }
        if (disablePenTypes.contains(4)) {
            mPencilLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(4);
        }
        if (disablePenTypes.contains(5)) {
            mWaterLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(5);
        }
        if (disablePenTypes.contains(3)) {
            mMarkPenLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(3);
        }
        if (disablePenTypes.contains(8)) {
            mLassoLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(8);
        }
        // Type 6 decides the eraser mode. If 6 is disabled, point erase is off and the erase
        // select view is not allowed. Otherwise point erase is on, type 7 always leaves the
        // enabled set, and the select view is allowed only when 7 is not disabled as well. The
        // eraser layout stays visible in both cases.
        if (disablePenTypes.contains(6)) {
            mIsPointErase = false;
            mCanShowEraseSelectView = false;
            mEnablePenTypes.remove(6);
        } else {
            mIsPointErase = true;
            mEnablePenTypes.remove(7);
            mCanShowEraseSelectView = !disablePenTypes.contains(7);
        }
        // The width is recomputed after the layouts change visibility, so the root shrinks to fit
        // the pens that remain.
        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
        layoutParams.width = getRealWidth();
        mRootLayout.setLayoutParams(layoutParams);
    }

    public Pen getCurrentPen() {
        return mCurrentPen;
    }

    /**
     * 获取各个笔的位置，如果是本身已经被隐藏了的笔，就返回null
     */
    public int[] getPenLocationOnScreen(int penType) {
        if (penType == -1) {
            return null;
        }

        View penLayout = null;
        if (penType == 1) {
            if (mBallPointPenLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mBallPointPenLayout;
        } else if (penType == 2) {
            if (mFountainLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mFountainLayout;
        } else if (penType == 4) {
            if (mPencilLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mPencilLayout;
        } else if (penType == 5) {
            if (mWaterLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mWaterLayout;
        } else if (penType == 3) {
            if (mMarkPenLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mMarkPenLayout;
        } else if (penType == 8) {
            if (mLassoLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mLassoLayout;
        } else if (penType == 6 || penType == 7) {
            if (mEraseLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mEraseLayout;
        }
        // Types not listed above (besides -1) also return null.
        if (penLayout == null) {
            return null;
        }
        int[] location = new int[2];
        penLayout.getLocationOnScreen(location);
        // Centres the point along the picker's long axis, depending on how the root is rotated.
        // With a width of 80, rotation 0 adds 40 to x, 90 adds 40 to y, and any other angle
        // subtracts 40 from y.
        if (mRootLayout.getRotation() == 0f) {
            location[0] += penLayout.getWidth() / 2;
        } else if (mRootLayout.getRotation() == 90f) {
            location[1] += penLayout.getWidth() / 2;
        } else {
            location[1] -= penLayout.getWidth() / 2;
        }
        return location;
    }

    /**
     * 隐藏控件，通过外部控制
     */
    public void hide() {
        LogUtil.d(TAG, "hide");
        mIsHideByExternal = true;
        // Clearing the waiting flag keeps a pending show from overriding this external hide.
        mIsPickerWaitingToShow = false;
        // 6: 隐藏控件的消息
        mMainHandler.removeMessages(MSG_HIDE_PICKER);
        mMainHandler.sendEmptyMessage(MSG_HIDE_PICKER);
    }

    /**
     * 隐藏撤销重做的视图，并调整整个布局的宽度
     */
    public void hideUndoRedoLayout() {
        mIsNeedToHideUndoRedoLayout = true;
        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
        if (mIsNeedToHideUndoRedoLayout) {
            // 隐藏撤销重做的视图
            layoutParams.width = (int) getResources().getDimension(R.dimen.vivo_tool_picker_width_without_undo_redo);
            mUndoRedoLayout.setVisibility(GONE);
        } else {
            // 显示撤销重做的视图
            layoutParams.width = (int) getResources().getDimension(R.dimen.vivo_tool_picker_width);
            mUndoRedoLayout.setVisibility(VISIBLE);
        }
        mRootLayout.setLayoutParams(layoutParams);
    }

    /**
     * 控件是否已经显示了
     */
    public boolean isShowing() {
        // This reflects only this view's own visibility, not its parents' visibility or whether it
        // is attached.
        return getVisibility() == VISIBLE;
    }

    // region PenDataChangedListener
    @Override
    public void onAddedFavoritePen(Pen pen) {
        // When the side view is turned off, a new favorite changes nothing here.
        if (!PenDataManager.isShowFavoriteSideView(mContext)) {
            return;
        }

        initBrushFavoritesSideViewIfNeed();
        // 大于1，说明已经不是第一个收藏的笔了
        if (PenDataManager.getFavoritePenListSize(mContext) == 1) {
            mBrushFavoritesSideView.showView(mCurrentPen);
            mBrushFavoritesSideView.updateSideView(mCurWindowState, false);
            mBrushFavoritesSideView.appearAnimator(true);
        } else {
            mBrushFavoritesSideView.addOrDeletePen(pen, true);
        }
    }


    // endregion

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        LogUtil.d(TAG, "onApplyWindowInsets");
        // The picker is repositioned on every insets dispatch, and the insets are then passed to
        // the parent unchanged.
        fitNavigationBar();
        updateShadowRadiusMode();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onClick(View view) {
        //动画执行过程中不接收任何点击事件.
        if (isPickerAnimatorRunning()) {
            // Every click is ignored while the picker animation runs, including undo and redo.
            return;
        }

        //点击撤销按钮
        if (view.getId() == R.id.undo_imageView) {
            dismissPopupWindow();
            // When control is transferred, undo goes only to the listener. With no listener set,
            // the click just closes popups and is still recorded.
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onUndoClick();
                }
            } else {
                if (mDoodleView != null) {
                    mDoodleView.undo(true);
                }
            }
            // Recorded even when no undo happened.
            VCodeUtils.recordUsedTool("1");

        } else if (view.getId() == R.id.redo_imageView) { //点击重做
            dismissPopupWindow();
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onRedoClick();
                }
            } else {
                if (mDoodleView != null) {
                    mDoodleView.redo();
                }
            }
            VCodeUtils.recordUsedTool("2");

        } else if (view.getId() == R.id.ball_point_pen_layout) {
            //需要防止窗口消失的时候，整个页面还是能点击到按钮,造成窗口的重复出现
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mBallPointPenLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                // Tapping the pen that is already current opens its size popup instead of
                // animating.
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mBallPointPenLayout);
            }
        } else if (view.getId() == R.id.fountain_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mFountainLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mFountainLayout);
            }
        } else if (view.getId() == R.id.pencil_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mPencilLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mPencilLayout);
            }
        } else if (view.getId() == R.id.watercolor_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mWaterLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mWaterLayout);
            }
        } else if (view.getId() == R.id.mark_pen_imageView_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mMarkPenLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mMarkPenLayout);
            }
        } else if (view.getId() == R.id.lasso_layout) {
            dismissPopupWindow();
            if (mCurrentPenView == mLassoLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && (mDismissPopupWindow == mLassoSelectPopupWindow || mDismissPopupWindow == mLassoTipPopupWindow)) {
                    return;
                }
                // A null DoodleView falls through to the tip popup.
                if (mDoodleView != null && mDoodleView.isHandwrittenNotesMode()) {
                    showSelectPopupView(mCurrentPenView, PopupViewType.LASSO_SELECT);
                } else {
                    showSelectPopupView(mCurrentPenView, PopupViewType.LASSO_TIP);
                }
            } else {
                // Switching to lasso or eraser clears the colour selection first; switching
                // between pens keeps it.
                resetColorSelect();
                startPenSwitchAnimator(mLassoLayout);
            }
            // Runs on every lasso click, whether it switches tools or reopens a popup.
            VCodeUtils.setRecordState(false);
        } else if (view.getId() == R.id.erase_layout) {
            dismissPopupWindow();

            if (mCurrentPenView == mEraseLayout) {
                // When the erase settings are disabled, tapping the current eraser only closes
                // popups.
                if(mCanShowEraseSelectView) {
                    //防止窗口消失立马弹出的bug
                    if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mEraseSelectPopupWindow) {
                        return;
                    }
                    showSelectPopupView(mCurrentPenView, PopupViewType.ERASE_SELECT);
                }
            } else {
                resetColorSelect();
                startPenSwitchAnimator(mEraseLayout);
            }
            VCodeUtils.setRecordState(false);
        } else if (view.getId() == R.id.black_colorView) { //黑色
            // Colour and panel buttons also check the pen switch animation set, which may run
            // apart from the picker animation.
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mBlackColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            // mCurrentPen must already be set here, since its type is read without a null check.
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.red_colorView) { //红色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mRedColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.orange_colorView) { //橙色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }
            dismissPopupWindow();
            int color = mOrangeColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.green_colorView) { //绿色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mGreenColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.blue_colorView) { //蓝色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mBlueColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.more_colorView) { //彩色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mColorSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mMoreColorView, PopupViewType.COLOR_SELECT);
        } else if (view.getId() == R.id.more_ext_colorView) { //彩色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mColorSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mMoreExtColorView, PopupViewType.COLOR_SELECT);
        } else if (view.getId() == R.id.setting_imageView) { //设置
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSettingSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mSettingView, PopupViewType.SETTING_SELECT);
            VCodeUtils.recordUsedTool("11");
        } else if (view.getId() == R.id.favorite_imageView) { //笔迹收藏
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mBrushFavoritesPopupWindow) {
                return;
            }
            showSelectPopupView(mFavoriteImageView, PopupViewType.BRUSH_FAVORITES);
            VCodeUtils.recordUsedTool("12");
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d(TAG, "onConfigurationChanged last state = " + mLastWindowStateForSideView);

        //停止动画
        stopAllAnimator();
        //隐藏弹窗
        dismissPopupWindow();

        //先取消掉尚未执行的同类消息,再重新发送
        mMainHandler.removeMessages(MSG_UPDATE_PICKER_SIZE);
        mMainHandler.sendEmptyMessage(MSG_UPDATE_PICKER_SIZE);

        //刷新切图
        updateImageResourceForOnConfigurationChanged();
        this.updateSideViewLocation(false, true);
        boolean isNightMode = VivoNightModeUtils.isNightMode(mContext);
        int systemBlurSwitch = VBlurUtils.getSystemBlurSwitchByConfig(mContext);
        // Images reload only when the blur switch or night mode differs from the stored state. A
        // change of blur mode updates the stored value first.
        if (systemBlurSwitch != mCurrentBlurMode || mIsNightMode != isNightMode) {
            mCurrentBlurMode = systemBlurSwitch;
            updateImageResource();
        }
    }

    @Override
    public void onCurrentPenTypeChanged(int lastPenType, int targetPenType) {
        FrameLayout targetView = null;
        if(targetPenType == 1){ //圆珠笔
            mCurrentPen = mBallPointPen;
            targetView = mBallPointPenLayout;
        }else if (targetPenType == 2) { //钢笔
            mCurrentPen = mFountainPen;
            targetView = mFountainLayout;
        } else if(targetPenType == 4){ //铅笔
            mCurrentPen = mPencil;
            targetView = mPencilLayout;
        } else if(targetPenType == 5){ //水彩笔
            mCurrentPen = mWatercolorPen;
            targetView = mWaterLayout;
        } else if(targetPenType == 3){ //马克笔
            mCurrentPen = mMarkPen;
            targetView = mMarkPenLayout;
        } else if(targetPenType == 8){ //套索
            mCurrentPen = mLasso;
            targetView = mLassoLayout;
        } else if (targetPenType == 6) { //点擦
            mCurrentPen = mPointErase;
            mIsPointErase = true;
            targetView = mEraseLayout;
        } else if (targetPenType == 7) { //整笔擦
            mCurrentPen = mStrokeErase;
            mIsPointErase = false;
            targetView = mEraseLayout;
        }
        // -1 means there is no previous pen, so nothing is recorded and no old view is reset.
        if (lastPenType != -1) {
            int lastTool = ConvertUtil.convertToToolType(lastPenType);
            int targetTool = ConvertUtil.convertToToolType(targetPenType);
            LogUtil.d(TAG, "onCurrentPenTypeChanged: last tool=" + lastTool + ", target tool : " + targetTool);
            // The previous pen is saved only when ConvertUtil places the two types in different
            // tools. A switch within one tool keeps the earlier saved value.
            if (lastTool != targetTool) {
                PenDataManager.setTargetSwitchPenType(mContext, lastPenType);
            }
            // The previous pen's view is described as not selected before the new one is described
            // as selected.
            AccessibilityUtil.setPenDescription(mContext, getTargetPenView(lastPenType), false, lastPenType);
        }

        if (targetView != null) {
            AccessibilityUtil.setPenDescription(mContext, targetView, true, targetPenType);
        }

        if (targetView != null) {
            //如果View当前不可见,需要更新画笔的参数
            if (!mIsViewVisible || getVisibility() != View.VISIBLE) {
                LogUtil.d(TAG, "onCurrentPenTypeChanged: view is not visible, need update pen params");
                if (mPickerStatus == PickerStatus.NARROWED) {
                    updatePenInNarrowed(targetView);
                } else {
                    updatePenInExpended(targetView);
                }
            }
        }
    }

    @Override
    public void onDeletedFavoritePen(Pen pen) {
        // Nothing is built when the favourites side view is turned off, so the side view is
        // created only on demand.
        if (!PenDataManager.isShowFavoriteSideView(mContext)) {
            return;
        }
        initBrushFavoritesSideViewIfNeed();
        // Called with false for a deletion.
        mBrushFavoritesSideView.addOrDeletePen(pen, false);
    }

    /**
     * Tears the picker down. After this call, mEasyPicker is null and the listeners are cleared,
     * so onResume, setCanUndo and setCanRedo must not be called.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Force raise is switched off only if this instance turned it on.
        if (mSpecialSceneRaiseEnabled) {
            mSpecialSceneRaiseEnabled = false;
            DisplayUtil.setForceRaiseEnabled(false);
        }
        FreeFormUtil.unregisterStatusReceiver(mContext, mFreeFormStatusReceiver);
        WindowUtil.removeWindowFocusListener(mDecorViewTreeObserver, mOnWindowFocusChangeListener);
        closeColorPicker();
        removeToWindow();
        removeToViewGroup();
        setUserMovePicker(false);
        if (mDoodleView != null) {
            mDoodleView.unregisterDrawStatusListener(this);
        }
        if (mEasyPicker != null) {
            mEasyPicker.release();
            mEasyPicker = null;
        }
        saveLocationAndStatus();
        releaseAllPopupWindow();
        dismissPopupWindow();
        // Drops every queued message, so no deferred init (1) or resize (4) work runs against a
        // destroyed picker.
        mMainHandler.removeCallbacksAndMessages(null);
        stopAllAnimator();
        mNarrowEndCallback = null;
        mRotationEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mEnablePenTypes.clear();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        mDecorViewTreeObserver = null;
        VivoStylusGestureManager.getInstance(mContext).unregisterServiceConnectionCallback(mServiceConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterPenConnectionCallback(mPenConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(this);
        FilletManager.getInstance().unregisterFilletStatusListener(mFilletStatusListener);
        VThemeIconUtils.release();
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.onDestroy();
        }
        mClearAllListener = null;
        mUndoRedoClickListener = null;
        mPickerShowStatusListener = null;
        PenDataManager.unregisterPenDataChangedListener(this);

        ReflectUtil.unregisterDeviceStateCallback(mContext);
    }

    @Override
    public void onDrawLineEnableChanged(boolean enable) {
        if (mDoodleView != null) {
            mDoodleView.enableMarkPenDrawLine(enable);
        }
    }

    @Override
    public void onEraseNoneTape() {

    }

    @Override
    public void onEraserPressureSensitivityChanged(int level) {
        if (mDoodleView != null) {
            mDoodleView.setEraserPressureSensitivity(level);
        }
    }

    @Override
    public void onEraserTypeChanged(boolean isErasePoint) {
        mIsPointErase = isErasePoint;
    }

    @Override
    public void onFavoriteSideViewShowChanged(boolean isShow) {
        // Whether the side view shows depends on PenDataManager, which also looks at the list
        // size. isShow is used only for the reported event.
        showBrushFavoritesSideView(PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext));
        VCodeUtils.toolPickerSwitchOperationVCodeEvent("12", isShow ? "1" : "0", mContext);
        if (mBrushFavoritesPopupWindow != null && mBrushFavoritesPopupWindow.isShowing()) {
            mBrushFavoritesPopupWindow.dismiss();
        }
    }

    @Override
    public void onFountainPenPressureSensitivityChanged(float sensitivity) {
        if (mDoodleView != null) {
            mDoodleView.setFountainPressureSensitivity(sensitivity);
        }
    }

    /**
     * Only gestures 3 and 32 switch tools. Any other gesture returns false so it is not reported
     * as handled.
     */
    @Override
    public boolean onGesture(int gesture) {
        if (gesture != 3 && gesture != 32) {
            return false;
        }
        return stylusGestureClickSwitchTool(gesture);
    }

    @Override
    public void onLassoSelectPictureEnableChanged(boolean selectPicture) {
        if (mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.setLassoSelectPictureEnable(selectPicture);
        }
    }

    @Override
    public void onLassoSelectTextBoxEnableChanged(boolean selectTextBox) {
        if (mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.setLassoSelectTextBoxEnable(selectTextBox);
        }
    }

    /**
     * Single-colour lasso selections highlight the matching swatch. A selection with several
     * colours enables the swatches but highlights none.
     */
    @Override
    public void onLassoSelected(Set<Integer> colorSet) {
        // colour selection only applies while the lasso tool is active
        if (mCurrentPen.getPenType() != 8) {
            mIsLassoColorSetEmpty = true;
            return;
        }
        // Clears the previous highlight first, so a new selection never leaves an old swatch
        // selected.
        resetColorSelect();
        if (colorSet != null && !colorSet.isEmpty()) {
            mIsLassoColorSetEmpty = false;
            enableColorSelect(true);
            if (colorSet.size() == 1) {
                // get() cannot fail here because the set was checked to be non-empty.
                int color = colorSet.stream().findFirst().get();
                // When the extra swatch is visible it always takes the colour, even if a preset
                // swatch matches.
                if (mMoreExtColorView.getVisibility() == VISIBLE) {
                    mMoreExtColorView.setSelected(true);
                    mMoreExtColorView.setDrawColor(color);
                } else if ( color == mBlackColorView.getDrawColor()){
                    mBlackColorView.setSelected(true);
                } else if (color == mRedColorView.getDrawColor()){
                    mRedColorView.setSelected(true);
                } else if (color == mOrangeColorView.getDrawColor()){
                    mOrangeColorView.setSelected(true);
                } else if (color == mGreenColorView.getDrawColor()){
                    mGreenColorView.setSelected(true);
                } else if (color == mBlueColorView.getDrawColor()){
                    mBlueColorView.setSelected(true);
                } else {
                    mMoreColorView.setSelected(true);
                    mMoreColorView.setDrawColor(color);
                }
            }
        } else {
            mIsLassoColorSetEmpty = true;
            enableColorSelect(false);
        }
    }

    @Override
    public void onPathLoaded(boolean canRemoveData) {
        updateRedoAndUndo();
    }

    /**
     * Only the five drawing pens hold an alpha. Alpha changes for lasso and eraser types are
     * ignored.
     */
    @Override
    public void onPenAlphaChanged(int penType, int alpha) {
        if (penType == 1) {
            mBallPointPen.setPenAlpha(alpha);
        } else if (penType == 2) {
            mFountainPen.setPenAlpha(alpha);
        } else if (penType == 4) {
            mPencil.setPenAlpha(alpha);
        } else if (penType == 5) {
            mWatercolorPen.setPenAlpha(alpha);
        } else if (penType == 3) {
            mMarkPen.setPenAlpha(alpha);
        }
    }

    /**
     * Reacts to a pen change reported by PenDataManager. When the picker caused the change itself,
     * mPenChangeFromInternal swallows exactly one callback and clears itself, so the switch is not
     * applied twice.
     */
    @Override
    public void onPenChange(int penType) {
        if (mPenChangeFromInternal) {
            mPenChangeFromInternal = false;
            return;
        }
        // -1 carries no pen, so there is nothing to switch to.
        if (penType == -1) {
            return;
        }
        LogUtil.d(TAG, "onPenChange: pen=" + penType + ", current type=" + mCurrentPen.getPenType());
        ViewGroup newPenView = null;

        if (penType == 1) {
            newPenView = mBallPointPenLayout;
        } else if (penType == 2) {
            newPenView = mFountainLayout;
        } else if (penType == 4) {
            newPenView = mPencilLayout;
        } else if (penType == 5) {
            newPenView = mWaterLayout;
        } else if (penType == 3) {
            newPenView = mMarkPenLayout;
        } else if (penType == 8) {
            newPenView = mLassoLayout;
        } else if (penType == 6) {
            newPenView = mEraseLayout;
        } else if (penType == 7) {
            newPenView = mEraseLayout;
        }
        if (newPenView == null) {
            return;
        }
        if (newPenView == mCurrentPenView) {
            return;
        }

        PenDataManager.setCurrentPenType(mContext, penType, false);
        // A narrowed picker swaps the pen view in place. In any other state the switch is
        // animated.
        if (mPickerStatus == PickerStatus.NARROWED) {
            updatePenInNarrowed(newPenView);
        } else {
            startPenSwitchAnimator(newPenView);
        }
    }

    /**
     * Same type mapping as for alpha. The swatches are refreshed even when the type is not a
     * drawing pen.
     */
    @Override
    public void onPenColorChanged(int penType, int penColor) {
        if (penType == 1) {
            mBallPointPen.setPenColor(penColor);
        } else if (penType == 2) {
            mFountainPen.setPenColor(penColor);
        } else if (penType == 4) {
            mPencil.setPenColor(penColor);
        } else if (penType == 5) {
            mWatercolorPen.setPenColor(penColor);
        } else if (penType == 3) {
            mMarkPen.setPenColor(penColor);
        }
        updateColorSelect();
    }

    @Override
    public void onPenColorLocationChanged(int penType, String colorLocation) {
        if (penType == 1) {
            mBallPointPen.setColorLocation(colorLocation);
        } else if (penType == 2) {
            mFountainPen.setColorLocation(colorLocation);
        } else if (penType == 4) {
            mPencil.setColorLocation(colorLocation);
        } else if (penType == 5) {
            mWatercolorPen.setColorLocation(colorLocation);
        } else if (penType == 3) {
            mMarkPen.setColorLocation(colorLocation);
        }
        updateColorSelect();
        updateColorSelectPopupWindow();
    }

    @Override
    public void onPenColorModeChanged(int penType, String colorMode) {
        if (penType == 1) {
            mBallPointPen.setColorMode(colorMode);
        } else if (penType == 2) {
            mFountainPen.setColorMode(colorMode);
        } else if (penType == 4) {
            mPencil.setColorMode(colorMode);
        } else if (penType == 5) {
            mWatercolorPen.setColorMode(colorMode);
        } else if (penType == 3) {
            mMarkPen.setColorMode(colorMode);
        }
        updateColorSelect();
        updateColorSelectPopupWindow();
    }

    @Override
    public void onPenSizeLevelChanged(int penType, Pen.SizeLevel sizeLevel) {
        if (penType == 1) {
            mBallPointPen.setSizeLevel(sizeLevel);
        } else if (penType == 2) {
            mFountainPen.setSizeLevel(sizeLevel);
        } else if (penType == 4) {
            mPencil.setSizeLevel(sizeLevel);
        } else if (penType == 5) {
            mWatercolorPen.setSizeLevel(sizeLevel);
        } else if (penType == 3) {
            mMarkPen.setSizeLevel(sizeLevel);
        }
    }

    @Override
    public void onPressureSensitiveEraserEnableChanged(boolean enable) {
        if (mDoodleView != null) {
            mDoodleView.setPressureSensitiveEraserEnabled(enable);
        }
    }

    @Override
    public void onRecentColorChanged() {

    }

    public void onResume() {
        if (mNeedDismissPopupWindow) {
            dismissPopupWindow();
        }
        mNeedDismissPopupWindow = false;

        // The writing-pen switch defaults to on (1) unless the project is DPD2106, where it
        // defaults to off (0).
        boolean isWritingPenSwitchOn = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_pen_graffiti_switch", !SystemPropertiesUtils.isProjectDPD2106() ? 1 : 0) == 1;

        // On devices without stylus support, auto-minimise is read from the app's shared
        // preferences. Otherwise it is read from the secure setting.
        if (!DeviceUtil.isStylusSupported()) {
            mIsAutoMiniSwitchOn = SPUtils.getBoolean(mContext, "picker_auto_mini_enable", false);
        } else {
            mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(),
                    "vivo_pen_auto_mini_switch", 0) == 1;
        }
        if (mSettingSelectPopupWindow != null) {
            mSettingSelectPopupWindow.setWritingPenSwitchChecked(isWritingPenSwitchOn);
            mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
        }

        // Handwriting is enabled exactly when the writing-pen switch is off.
        setHandWritingEnable(!isWritingPenSwitchOn);
        initOrUpdatePen();
        fitNavigationBar();

        updateImageResource();
        updateImageResourceForOnConfigurationChanged();

        updateSideViewLocation(false, false);
        // mEasyPicker is dereferenced without a null check, so this relies on onDestroy not having
        // run.
        mEasyPicker.onResume();
    }

    @Override
    public void onSave(boolean popMode, String galleryUri) {

    }

    /**
     * The first size change only records the window state. If initialisation was deferred, it is
     * restarted here through message 1. Every later size change stops animators, dismisses popups
     * and schedules message 4.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        LogUtil.d(TAG, "onSizeChanged: w=" + width + ", h=" + height);
        if (mEasyPicker != null) {
            mEasyPicker.handleSizeChange();
        }
        closeColorPicker();
        if (mIsFirstInUseForSizeChange) {
            mIsFirstInUseForSizeChange = false;
            mLastWindowState = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);
            mLastWindowStateForSideView = mLastWindowState;
            if (mIsWaitingToInit) {
                LogUtil.d(TAG, "size change callback, init again");
                mIsWaitingToInit = false;
                // Removing a pending message before sending keeps at most one queued. A burst of
                // size changes therefore runs the handler only once.
                mMainHandler.removeMessages(MSG_INIT_PICKER_LOCATION);
                mMainHandler.sendEmptyMessage(MSG_INIT_PICKER_LOCATION);
            }
            return;
        }
        stopAllAnimator();
        dismissPopupWindow();
        updateCachedSystemRaiseAmount();
        mMainHandler.removeMessages(MSG_UPDATE_PICKER_SIZE);
        mMainHandler.sendEmptyMessage(MSG_UPDATE_PICKER_SIZE);
    }

    @Override
    public void onStepChanged(StepType stepType) {
        // post() queues the update on the view's thread, after the step callback has returned.
        post(() -> updateRedoAndUndo());
    }

    @Override
    public void onTapeShowStateChanged(TapeRedrawReason tapeRedrawReason) {

    }

    @Override
    public void onTargetSwitchPenTypeChanged(int penType) {
        LogUtil.d(TAG, "onTargetSwitchPenTypeChanged: penType=" + penType);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also fires when an ancestor's visibility changes, so it records the visibility
        // passed in for changedView.
        mIsViewVisible = visibility == VISIBLE;
    }

    public void registerOnPickerShowStatusListener(OnPickerShowStatusListener listener) {
        mPickerShowStatusListener = listener;
    }

    public void registerToolPickerMoveListener(OnToolPickerMoveListener listener) {
        mToolPickerMoveListener = listener;
    }

    /**
     * Ignored unless undo/redo control has been transferred to the caller. Relies on mEasyPicker
     * being non-null.
     */
    public void setCanRedo(boolean canRedo) {
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mCanRedoInTransferMode = canRedo;
        updateRedoAndUndo();
        mEasyPicker.setCanRedo(canRedo);
    }

    /**
     * Same rule as setCanRedo. Only takes effect in transfer mode.
     */
    public void setCanUndo(boolean canUndo) {
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mCanUndoInTransferMode = canUndo;
        updateRedoAndUndo();
        mEasyPicker.setCanUndo(canUndo);
    }

    public void setOnClickClearAllListener(OnClickClearAllListener listener) {
        mClearAllListener = listener;
    }

    /**
     * set pen status
     *
     * @param penType   画笔类型 pen type
     * @param alpha     画笔透明度 alpha
     * @param color     画笔颜色 color
     * @param sizeLevel 画笔大小档位 size level
     */
    public void setPen(int penType, int alpha, int color, Pen.SizeLevel sizeLevel) {
        // Applies a full pen state from the caller and persists it through PenDataManager. Without
        // a DoodleView nothing is changed.
        if (mDoodleView == null) {
            return;
        }
        // The equality check uses the alpha exactly as passed, before clamping. For example, alpha
        // 300 against a current 255 is not treated as equal; it is clamped to 255 below and
        // written again.
        if (mCurrentPen != null && mCurrentPen.getPenType() == penType
                && mCurrentPen.getPenAlpha() == alpha
                && mCurrentPen.getPenColor() == color
                && mCurrentPen.getSizeLevel() == sizeLevel) {
            return;
        }
        // Clamps alpha to 0..255. For example, -5 becomes 0 and 300 becomes 255.
        alpha = Math.max(alpha, 0);
        alpha = Math.min(alpha, 255);
        // An unknown type returns here, before anything is persisted.
        ViewGroup viewGroup = getTargetPenView(penType);
        if (viewGroup == null) {
            return;
        }
        PenDataManager.setPenAlpha(mContext, penType, alpha);
        PenDataManager.setPenColor(mContext, penType, color);
        PenDataManager.setPenSizeLevel(mContext, penType, sizeLevel);
        mCurrentPenView = viewGroup;
        choosePen(penType);
        // lasso and erasers have no colour mode
        if (mCurrentPen.getPenType() != 8
                && mCurrentPen.getPenType() != 6
                && mCurrentPen.getPenType() != 7) {
            // A colour that equals one of the five preset swatches is stored as mode "common" with
            // an empty location. Any other colour is stored as "grid" with location "-1".
            if (mCurrentPen.getPenColor() == mBlackColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mRedColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mOrangeColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mBlueColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mGreenColorView.getDrawColor()) {
                PenDataManager.setPenColorMode(mContext, penType, "common");
                PenDataManager.setPenColorLocation(mContext, penType, "");
            } else {
                PenDataManager.setPenColorMode(mContext, penType, "grid");
                PenDataManager.setPenColorLocation(mContext, penType, "-1");
            }
        }
        if (mCurrentPenView != null) {
            updatePenInNarrowed(viewGroup);
        }
        setTargetImageViewResource();
        setTargetImageShadow();
    }

    public void setPenWithAnimator(int pen, int alpha, int color, Pen.SizeLevel sizeLevel,
                                   String colorMode, String colorLocation) {
        if (mDoodleView == null) {
            return;
        }
        // Skip when type, alpha, color and size level all match the current pen. Color mode and
        // location are not compared.
        if (mCurrentPen != null && mCurrentPen.getPenType() == pen && mCurrentPen.getPenAlpha() == alpha
                && mCurrentPen.getPenColor() == color && mCurrentPen.getSizeLevel() == sizeLevel) {
            return;
        }

        // Clamp alpha to 0..255: 300 becomes 255 and -5 becomes 0. The equality check above runs
        // on the unclamped value.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        ViewGroup penLayout = getTargetPenView(pen);
        if (penLayout == null) {
            return;
        }

        // Alpha, color and size level are stored before any branch, so every path below, including
        // the narrowed one, reads the new values.
        PenDataManager.setPenAlpha(mContext, pen, alpha);
        PenDataManager.setPenColor(mContext, pen, color);
        PenDataManager.setPenSizeLevel(mContext, pen, sizeLevel);

        // Same type: reapply the current pen to pick up the values stored above. Color mode and
        // location are stored only on this path.
        if (pen == mCurrentPen.getPenType()) {
            setPenInternal(mCurrentPen);
            PenDataManager.setPenColorMode(mContext, pen, colorMode);
            PenDataManager.setPenColorLocation(mContext, pen, colorLocation);
            return;
        }
        // Switching between pen types 6 and 7 only changes the stored current type and reapplies
        // the current pen; no tool click is simulated.
        if ((pen == 6 && mCurrentPen.getPenType() == 7)
                || (pen == 7 && mCurrentPen.getPenType() == 6)) {
            PenDataManager.setCurrentPenType(mContext, pen, false);
            setPenInternal(mCurrentPen);
            return;
        }

        // While narrowed, update the narrowed view directly instead of clicking a tool layout.
        if (mPickerStatus == PickerStatus.NARROWED) {
            updatePenInNarrowed(penLayout);
            return;
        }

        // Each pen type except the eraser sets mForbidCloseBrushWindow before its click; the
        // eraser and unknown types go through mEraseLayout without setting it.
        if (pen == 1) {
            mForbidCloseBrushWindow = true;
            mBallPointPenLayout.callOnClick();
        } else if (pen == 2) {
            mForbidCloseBrushWindow = true;
            mFountainLayout.callOnClick();
        } else if (pen == 4) {
            mForbidCloseBrushWindow = true;
            mPencilLayout.callOnClick();
        } else if (pen == 5) {
            mForbidCloseBrushWindow = true;
            mWaterLayout.callOnClick();
        } else if (pen == 3) {
            mForbidCloseBrushWindow = true;
            mMarkPenLayout.callOnClick();
        } else if (pen == 8) {
            mForbidCloseBrushWindow = true;
            mLassoLayout.callOnClick();
        } else if (pen == 6) {
            mEraseLayout.callOnClick();
        } else {
            mEraseLayout.callOnClick();
        }
    }

    public void setSpecialSceneRaiseEnabled(boolean enabled) {
        // No-op when unchanged, so the layout is not refitted for a repeated value.
        if (mSpecialSceneRaiseEnabled == enabled) {
            return;
        }
        mSpecialSceneRaiseEnabled = enabled;
        LogUtil.i(TAG, "setSpecialSceneRaiseEnabled: " + enabled);
        // The raise flag must be set before fitNavigationBar and the shadow update, which run
        // after it. Size is corrected only when fully expanded.
        DisplayUtil.setForceRaiseEnabled(enabled);
        fitNavigationBar();
        updateShadowRadiusMode();
        if (mPickerStatus == PickerStatus.EXPANDED) {
            realCorrectPickerSize();
        }
    }

    public void setUndoRedoClickListener(UndoRedoClickListener undoRedoClickListener) {
        // Ignored unless transferUndoRedoControl(true) was called earlier; the listener is not
        // kept for later.
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mUndoRedoClickListener = undoRedoClickListener;
        mEasyPicker.registerUndoRedoClickListener(undoRedoClickListener);
    }

    /**
     * Ends a rebound: later rebound frames no longer move the picker.
     */
    private void finishRebound() {
        mNeedUpdateRebound = false;
    }

    static void finishRebound(VivoToolPicker picker) {
        picker.finishRebound();
    }

    private void endReboundState() {
        endReboundState(this);
    }

    static boolean isPointErase(VivoToolPicker picker) {
        return picker.mIsPointErase;
    }

    private void resetPenSwitchState() {
        mPenAnimatorSet = null;
    }

    /**
     * Expand frames: margins, shadow and radius go from the current values to the expanded ones;
     * the root moves with them only when it starts from the current place and no rotation or
     * translation already moves it.
     */
    private static final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final VivoToolPicker picker;
        private final int currentMarginStart, targetMarginStart, currentMarginEnd, targetMarginEnd;
        private final float originHeight, targetHeight, originRadius, targetRadius;
        private final boolean startFromCurrent;

        ExpandUpdateListener(VivoToolPicker picker, int currentMarginStart, int targetMarginStart,
                             int currentMarginEnd, int targetMarginEnd, float originHeight, float targetHeight,
                             float originRadius, float targetRadius, boolean isSlow, boolean startFromCurrent) {
            this.picker = picker;
            this.currentMarginStart = currentMarginStart;
            this.targetMarginStart = targetMarginStart;
            this.currentMarginEnd = currentMarginEnd;
            this.targetMarginEnd = targetMarginEnd;
            this.originHeight = originHeight;
            this.targetHeight = targetHeight;
            this.originRadius = originRadius;
            this.targetRadius = targetRadius;
            this.startFromCurrent = startFromCurrent;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            accessOnExpandAnimatorUpdate(picker, currentMarginStart, targetMarginStart, currentMarginEnd,
                    targetMarginEnd, originHeight, targetHeight, originRadius, targetRadius,
                    picker.isAnimatorRunning(picker.mRotationAnimator),
                    !startFromCurrent || picker.isTranslationAnimationRunning(), animation);
        }
    }

    /**
     * Frames of the x fling, handed to the x fling update with the move's locations and borders.
     */
    private static final class ReboundUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
        private final VivoToolPicker picker;
        private final PickerMoveLocation startLocation, targetLocation;
        private final float flingThreshold, startX, distanceX, velocityFactor, startY, distanceY;

        ReboundUpdateListener(VivoToolPicker picker, PickerMoveLocation startLocation,
                              PickerMoveLocation targetLocation, float flingThreshold, float startX,
                              float distanceX, float velocityFactor, float startY, float distanceY) {
            this.picker = picker;
            this.startLocation = startLocation;
            this.targetLocation = targetLocation;
            this.flingThreshold = flingThreshold;
            this.startX = startX;
            this.distanceX = distanceX;
            this.velocityFactor = velocityFactor;
            this.startY = startY;
            this.distanceY = distanceY;
        }

        @Override
        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            invokeStartTranslationWithRebound(picker, startLocation, targetLocation, flingThreshold, startX,
                    distanceX, velocityFactor, startY, distanceY, animation, value, velocity);
        }
    }

    /** A watched setting changed: the picker takes the new value of that key. */
    private void onSettingChanged(Uri uri) {
        String key = uri == null ? "" : uri.getLastPathSegment();
        if ("vivo_pen_graffiti_switch".equals(key)) {
            boolean fingerDraws = Settings.System.getInt(getContext().getContentResolver(), key,
                    SystemPropertiesUtils.isProjectDPD2106() ? 0 : 1) == 1;
            if (mSettingSelectPopupWindow != null) {
                mSettingSelectPopupWindow.setWritingPenSwitchChecked(fingerDraws);
            }
            setHandWritingEnable(!fingerDraws);
        } else if ("navigation_gesture_on".equals(key)) {
            fitNavigationBar();
        } else if ("vivo_pen_auto_mini_switch".equals(key)) {
            mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(), key, 0) == 1;
            if (mSettingSelectPopupWindow != null) {
                mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
            }
        } else if ("vivo_stylus_double_click_self_select".equals(key)) {
            mDoubleClickStylusBodySwitch = Settings.System.getInt(getContext().getContentResolver(), key, 2);
        } else if ("vivo_stylus_double_click_self_select_custom_tool".equals(key)) {
            mDoubleClickCustomTooType = Settings.System.getInt(getContext().getContentResolver(), key, 5);
        } else if ("vivo_stylus_light_pinch_self_select".equals(key)) {
            mLightPinchStylusBodySwitch = Settings.Secure.getInt(getContext().getContentResolver(), key, 3);
        } else if ("vivo_stylus_light_pinch_self_select_custom_tool".equals(key)) {
            mLightPinchCustomTooType = Settings.Secure.getInt(getContext().getContentResolver(), key, 5);
        }
    }

    private class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "receive msg " + msg.what);
            // Drop queued copies of this message so a burst of identical requests runs only once.
            removeMessages(msg.what);
            if (msg.what == MSG_INIT_PICKER_LOCATION) {
                // Before the first size change arrives, defer the resize and mark the picker as
                // waiting to init.
                if (VivoToolPicker.isFirstInUseForSizeChange(VivoToolPicker.this)) {
                    LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "size change is not callback, so return");
                    VivoToolPicker.setIsWaitingToInit(VivoToolPicker.this, true);
                    return;
                }
                VivoToolPicker.this.updatePickerSize(true);
                VivoToolPicker.callSetTargetViewClipBounds(VivoToolPicker.this);
                VivoToolPicker.this.updateSideViewLocation(false, true);
            } else if (msg.what == MSG_UPDATE_PICKER_LOCATION_FOR_NARROW) {
                VivoToolPicker.callRealUpdatePickerLocationForNarrow(VivoToolPicker.this);
                // arg1 == 1 also shows the picker; arg2 == 1 also makes it visible. The location
                // update always runs first.
                if (msg.arg1 == 1) {
                    VivoToolPicker.realShowPickerOf(VivoToolPicker.this);
                }
                if (msg.arg2 == 1) {
                    VivoToolPicker.callUpdatePickerSize(VivoToolPicker.this, true);
                }
            } else if (msg.what == MSG_UPDATE_PICKER_LOCATION_FOR_EXPAND) {
                VivoToolPicker.callRealUpdatePickerLocationForExpand(VivoToolPicker.this);
                if (msg.arg1 == 1) {
                    VivoToolPicker.realShowPickerOf(VivoToolPicker.this);
                }
                if (msg.arg2 == 1) {
                    VivoToolPicker.callUpdatePickerSize(VivoToolPicker.this, true);
                }
            } else if (msg.what == MSG_UPDATE_PICKER_SIZE) {
                // Reset the state before hiding, so a later show starts from the reset state.
                VivoToolPicker.callUpdatePortrait(VivoToolPicker.this);
                VivoToolPicker.callUpdatePickerSize(VivoToolPicker.this, false);
            } else if (msg.what == MSG_SHOW_PICKER) {
                VivoToolPicker.this.updateSideViewLocation(true, false);
                VivoToolPicker.this.updatePickerLocation(true, false);
            } else if (msg.what == MSG_HIDE_PICKER) {
                VivoToolPicker.realHidePickerOf(VivoToolPicker.this);
                VivoToolPicker.callHideSideView(VivoToolPicker.this);
            } else if (msg.what == MSG_UPDATE_CENTER_VIEW_TO_TARGET_CENTER_VIEW_DISTANCE) {
                VivoToolPicker.this.updateCenterViewToTargetCenterViewDistance();
            }
        }
    }

    public void show() {
        LogUtil.d(TAG, "show: has inited=" + mHasInited);
        // Before init, only remember the request. Clearing pending 5s first collapses repeated
        // calls into a single show.
        if (mHasInited) {
            mMainHandler.removeMessages(MSG_SHOW_PICKER);
            mMainHandler.sendEmptyMessage(MSG_SHOW_PICKER);
        } else {
            mIsPickerWaitingToShow = true;
        }
    }

    public void transferUndoRedoControl(boolean isTransferUndoRedoControl) {
        // Calls setUndoRedoClickListener made before this one returned without storing their
        // listener, so this must come first.
        mIsTransferUndoRedoControl = isTransferUndoRedoControl;
        mEasyPicker.transferUndoRedoControl(mIsTransferUndoRedoControl);
    }

    public void unregisterOnPickerShowStatusListener() {
        mPickerShowStatusListener = null;
    }

    public void unregisterToolPickerMoveListener() {
        mToolPickerMoveListener = null;
    }
}
