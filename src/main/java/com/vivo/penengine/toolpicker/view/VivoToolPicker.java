package com.vivo.penengine.toolpicker.view;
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
import com.vivo.penengine.toolpicker.animation.FlingAnimation;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.listener.OnToolPickerMoveListener;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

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
     * These final offsets have no initializer, so the constructor that does not delegate must
     * assign each one exactly once, or the class will not compile.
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

}
