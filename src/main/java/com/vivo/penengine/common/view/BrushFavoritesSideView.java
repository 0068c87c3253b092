/*
 * A floating side panel lists the user's favorite pens beside a drawing tool picker. When it is
 * built with an Activity, it attaches itself to that activity's decor view. showView loads a copy
 * of the stored favorites into a RecyclerView adapter, and updateSideView then sizes the panel for
 * the current window state and gives edges, dragging and placement to a SideViewAnimationHelper.
 * Height comes from the pen count, capped at six rows or a smaller window-dependent limit, and is
 * animated when items are added or removed or edit mode changes, with mLastWindowHeight as the
 * shared start value. Drawing strokes and tool-picker movement over the panel fade it to half
 * opacity, pen taps go out through OperateCallback, and onDestroy detaches the view and drops its
 * callbacks.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.adapter.SideBrushFavoritesAdapter;
import com.vivo.penengine.common.util.AnimationUtils;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.animation.SideViewAnimationHelper;
import com.vivo.penengine.toolpicker.animator.CustomDefaultItemAnimator;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.view.CustomInterceptFrameLayout;
import com.vivo.penengine.toolpicker.view.InterceptFrameLayout;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

import java.util.List;

public class BrushFavoritesSideView extends FrameLayout {

    /**
     * 位移动画Interpolator
     */
    private static final CubicInterpolator CUSTOM_PATH_INTERPOLATOR = new CubicInterpolator(0.25f, 0.1f, 0.25f, 1);

    /**
     * 删除alpha动画 interpolator
     */
    private static final CubicInterpolator REMOVE_ALPHA_PATH_INTERPOLATOR = new CubicInterpolator(0.33f, 0.0f, 0.67f, 1);

    /**
     * 删除scale动画 interpolator
     */
    private static final CubicInterpolator REMOVE_SCALE_PATH_INTERPOLATOR = new CubicInterpolator(0.25f, 0.1f, 0.25f, 1);

    /**
     * 移动动效持续时长  300ms
     */
    private static final int MOVE_DURATION = 300;
    /**
     * 追加 画笔移动动效 时长
     */
    private static final int ADD_DURATION = 300;

    /**
     * 删除 画笔移动动效 时长
     */
    private static final int REMOVE_DURATION = 300;
    /**
     * Duration in milliseconds of the height animators, equal to the item move, add and remove
     * durations, so the panel resizes in step with the list animation.
     */
    private static final int HEIGHT_CHANGE_DURATION = 300;
    /**
     * Row cap for the panel height when no window limit applies; past this many pens the height
     * stops growing, an over-six offset is added and the list scrolls instead.
     */
    private static final int MAX_SHOW_PEN_NUMBERS = 6;
    /**
     * Appear and disappear animations scale the root layout between SCALE_MIN and SCALE_MAX, a 10%
     * zoom range.
     */
    private static final float SCALE_MIN = 0.9f;
    private static final float SCALE_MAX = 1.0f;
    /**
     * Opacity used while a stroke or the tool picker overlaps the panel; NORMAL_ALPHA restores it.
     */
    private static final float TEMP_ALPHA = 0.5f; // 半透明度
    private static final float NORMAL_ALPHA = 1.0f; // 不透明度
    private static final String TAG = "BrushFavoritesSideView";

    /**
     * Created by the first showView that finds a non-empty list; most public methods do nothing
     * while it is null.
     */
    private SideBrushFavoritesAdapter mAdapter;
    private SymbolImageView mEditImageView;
    private ImageView mMaskViewTop;
    private ImageView mMaskViewBottom;

    private int mThemeMainColor;
    private boolean mIsNightMode;

    /**
     * Receives pen selections; cleared in onDestroy.
     */
    private OperateCallback mCallback;
    private RecyclerView mPenRecyclerView;
    private InterceptFrameLayout mRootLayout;
    private ShadowLayout mShadowLayout;
    private CustomInterceptFrameLayout mContentLayout;
    /**
     * Current appear or disappear animation; released and replaced on each appearAnimator call.
     */
    private ValueAnimator mAppearValueAnimator;

    /**
     * Created on the first updateSideView that has an adapter; it receives the root layout and
     * handles dragging, edges and vertical translation.
     */
    private SideViewAnimationHelper mSideViewAnimationHelper;
    private CustomDefaultItemAnimator mDefaultItemAnimator;
    /**
     * Target window height from the latest initHeight or updateHeight, used as the start value of
     * the next height animation.
     */
    private int mLastWindowHeight;
    /**
     * Kept so that a new height request can cancel the animation still running.
     */
    private AnimatorSet mHeightAnimatorSet;
    /**
     * VivoToolPicker 状态获取接口
     */
    private VivoToolPickerStatus mVivoToolPickerStatus;

    /**
     * Set by setLimitInfoByWindowState: when true, the row cap is mLimitMaxSize instead of
     * MAX_SHOW_PEN_NUMBERS.
     */
    private boolean mNeedLimitHeight;
    private int mLimitMaxSize;
    private boolean mNeedEdgeTop;
    private boolean mNeedEdgeBottom;
    /**
     * Copy of the last ACTION_DOWN in screen coordinates, kept only between down and up or cancel,
     * so a missed down can be replayed to the helper.
     */
    private MotionEvent mDownMotionEvent;
    /**
     * Becomes true only after this view is added to the decor view, so removeToWindow never
     * removes it from a parent it was not added to here.
     */
    private boolean isAddToWindow;
    private ImageView mMaskViewForRecyclerView;
    private final Context mContext;

    /**
     * Reused by every overlap check, so no Rect is allocated per touch event; its horizontal edges
     * are narrowed after each fill.
     */
    private final Rect mSideViewLocation = new Rect();//暂时记录SideView的位置，每次都要reset

    /**
     * True from a user drag until the list settles, so only scrolls the user started report an
     * event.
     */
    boolean isRecyclerViewScrolledByUser = false;

    private static final CubicInterpolator HEIGHT_CHANGE_Interpolator =
            new CubicInterpolator(0.25f, 0.1f, 0.25f, 1);

    public BrushFavoritesSideView(Context context) {
        this(context, null);
    }

    public BrushFavoritesSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushFavoritesSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Forcing left-to-right makes START and END gravity mean physical left and right even in
        // right-to-left locales.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        // Inflation must come before bindView, whose findViewById calls need the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.brush_favorites_side_view_layout, this, true);
        // mContext is assigned before addToWindow because that method reads the status bar height
        // through it.
        this.mContext = context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            addToWindow(activity.getWindow());
        }
        bindView();
        bindEvent();
    }

    /**
     * Adds this view to the decor view to fill it below a top margin equal to the status bar
     * height. The decor view is cast to FrameLayout, and any failure, that cast included, is only
     * logged and leaves isAddToWindow false.
     */
    private void addToWindow(Window window) {
        if (window == null) {
            LogUtil.d(TAG, "addToWindow: window is null");
            return;
        }

        try {
            FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = DisplayUtil.getStatusBarHeight(mContext);
            ((FrameLayout) window.getDecorView()).addView(this, layoutParams);
            isAddToWindow = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "remove error", e);
        }
    }

    private void bindEvent() {
        // The edit view acts as the finish button of edit mode: a click turns edit mode off in the
        // adapter and reports an operation event, and it does nothing before an adapter exists.
        mEditImageView.setOnClickListener(v -> {
            if (mAdapter != null) {
                mAdapter.setIsEdit(false, false);
                VCodeUtils.brushFavoritesOperationVCodeEvent("1", "3", "", mContext);
            }
        });
    }

    private void bindView() {
        mRootLayout = findViewById(R.id.brush_root_layout);
        mShadowLayout = findViewById(R.id.shadow_layout);
        mPenRecyclerView = findViewById(R.id.pen_recyclerview);
        mContentLayout = findViewById(R.id.content_layout);
        mEditImageView = findViewById(R.id.edit_view);
        mMaskViewTop = findViewById(R.id.mask_view_top);
        mMaskViewBottom = findViewById(R.id.mask_view_bottom);
        FrameLayout mRecyclerViewRoot = findViewById(R.id.recyclerview_root);
        mMaskViewForRecyclerView = findViewById(R.id.mask_view);
        // Clips the list container to a rounded rectangle the size of the view, so items scrolled
        // under the corners are cut off instead of drawn square.
        mRecyclerViewRoot.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,
                        0,
                        view.getWidth(),
                        view.getHeight(),
                        mContext.getResources().getDimension(R.dimen.side_brush_favorites_recyclerview_radius));
            }
        });
        mRecyclerViewRoot.setClipToOutline(true);

        // Every inflated view gets the same reflective night-mode setting; the panel's own day and
        // night look comes from mIsNightMode in updateUI.
        VReflectionUtils.setNightMode(mRootLayout, 0);
        VReflectionUtils.setNightMode(mShadowLayout, 0);
        VReflectionUtils.setNightMode(mContentLayout, 0);
        VReflectionUtils.setNightMode(mPenRecyclerView, 0);
        VReflectionUtils.setNightMode(mEditImageView, 0);
        VReflectionUtils.setNightMode(mMaskViewTop, 0);
        VReflectionUtils.setNightMode(mMaskViewBottom, 0);
        VReflectionUtils.setNightMode(mMaskViewForRecyclerView, 0);

        // Night mode is read before the first updateUI so the first draw uses the right drawables;
        // initThemeColor may call updateUI again when the theme color arrives.
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        initThemeColor();
        updateUI();
    }

    /**
     * Height of the list area: a base offset, plus one item height per visible row, plus an extra
     * offset once rows overflow, plus an edit-mode offset. The row count is the pen count capped
     * at mLimitMaxSize when mNeedLimitHeight is set, otherwise at six. Example with base 20 px,
     * item 48 px, overflow 10 px, edit 40 px and no limit: 3 pens give 20 + 144 = 164, and 8 pens
     * give 20 + 288 + 10 = 318, or 358 in edit mode.
     */
    private int getRecyclerViewHeight(int listSize, boolean isEdit) {
        float height = 0f;
        if (mNeedLimitHeight) {
            height = mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_default_height_base_offset)
                    + (listSize <= mLimitMaxSize ? listSize : mLimitMaxSize) * mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height)
                    + (listSize > mLimitMaxSize ? mContext.getResources().getDimension(R.dimen.side_view_over_six_offset) : 0);
            return (int) (height + (isEdit ? (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_on_edit_offset) : 0));
        } else {
            height = mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_default_height_base_offset)
                    + (listSize > MAX_SHOW_PEN_NUMBERS ? MAX_SHOW_PEN_NUMBERS : listSize) * mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height)
                    + (listSize > MAX_SHOW_PEN_NUMBERS ? mContext.getResources().getDimension(R.dimen.side_view_over_six_offset) : 0);
            return (int) (height + (isEdit ? (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_on_edit_offset) : 0));
        }
    }

    /**
     * Builds a height animator for the list itself; each frame writes the animated value into the
     * RecyclerView's layout params, which forces a relayout.
     */
    private ValueAnimator getRecyclerViewHeightAnimator(int from, int to) {
        ValueAnimator mTempValueAnimator = new ValueAnimator();
        mTempValueAnimator.setDuration(HEIGHT_CHANGE_DURATION)
                .setInterpolator(HEIGHT_CHANGE_Interpolator);
        mTempValueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            if (mPenRecyclerView != null) {
                ViewGroup.LayoutParams params = mPenRecyclerView.getLayoutParams();
                params.height = animatedValue;
                mPenRecyclerView.setLayoutParams(params);
            }
        });
        mTempValueAnimator.setIntValues(from, to);
        return mTempValueAnimator;
    }

    /**
     * Window height is the list height plus the blur radius once above and once below, leaving
     * room for the shadow; a 318 px list with a 12 px radius gives 342.
     */
    private int getWindowHeight(int recyclerHeight) {
        float height = recyclerHeight +
                mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius) * 2 + 0;
        return (int) height;
    }

    /**
     * Animates mRootLayout's height from one window height to another. Each frame also gives the
     * helper the new height with needMove, which it uses for vertical translation during the
     * resize.
     */
    private ValueAnimator getWindowHeightAnimator(int from, int to, boolean needMove) {
        ValueAnimator mTempValueAnimator = new ValueAnimator();
        mTempValueAnimator.setDuration(HEIGHT_CHANGE_DURATION)
                .setInterpolator(HEIGHT_CHANGE_Interpolator);
        mTempValueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            if (mRootLayout != null) {
                LayoutParams params = (LayoutParams) mRootLayout.getLayoutParams();
                params.height = animatedValue;

                mRootLayout.setLayoutParams(params);
                if (mSideViewAnimationHelper != null) {
                    mSideViewAnimationHelper.setWindowHeightWithTransY(animatedValue, needMove);
                }
            }
        });
        mTempValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animation is cancelled, because a cancelled
                // ValueAnimator still reports its end, so the saved location matches the height
                // actually reached.
                if (mSideViewAnimationHelper != null) {
                    mSideViewAnimationHelper.saveLocation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mTempValueAnimator.setIntValues(from, to);
        return mTempValueAnimator;
    }

    /**
     * Sets the window height at once, with no animation, and records it in mLastWindowHeight so
     * later animated changes start from it; updateSideView uses this when the window state
     * changes.
     */
    private void initHeight(int listSize, boolean isEdit) {
        int recyclerHeight = getRecyclerViewHeight(listSize, isEdit);
        int windowHeight = getWindowHeight(recyclerHeight);
        LayoutParams layoutParams = (LayoutParams) mRootLayout.getLayoutParams();
        layoutParams.height = windowHeight;
        mRootLayout.setLayoutParams(layoutParams);
        mLastWindowHeight = windowHeight;
    }


    /**
     * Gives the list a CustomDefaultItemAnimator with the interpolators, 300 ms durations and item
     * height declared here, then hooks its add and remove start callbacks.
     */
    private void initItemAnimator() {
        mDefaultItemAnimator = new CustomDefaultItemAnimator();
        mDefaultItemAnimator.setMoveNoDelayWithRemove(true);
        mDefaultItemAnimator.setForceScale(true);//动画过程中保持scale 不变
        mDefaultItemAnimator.setCustomPathInterpolator(CUSTOM_PATH_INTERPOLATOR);
        mDefaultItemAnimator.setRemoveAlphaPathInterpolator(REMOVE_ALPHA_PATH_INTERPOLATOR);
        mDefaultItemAnimator.setRemoveScalePathInterpolator(REMOVE_SCALE_PATH_INTERPOLATOR);
        mDefaultItemAnimator.setRemoveDuration(REMOVE_DURATION);
        mDefaultItemAnimator.setMoveDuration(MOVE_DURATION);
        mDefaultItemAnimator.setAddDuration(ADD_DURATION);
        mDefaultItemAnimator.setItemHeight((int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height));

        // Resizing when an add or remove starts lets the window height animation run next to the
        // item animation, both lasting 300 ms.
        mDefaultItemAnimator.registerAnimatorCallback(new CustomDefaultItemAnimator.AnimatorCallback() {
            @Override
            public void onRemoveStarting() {
                updateHeightOnAddOrRemove();
            }

            @Override
            public void onAddStarting() {
                updateHeightOnAddOrRemove();
            }
        });

        mPenRecyclerView.setItemAnimator(mDefaultItemAnimator);
    }

    /**
     * The theme color arrives through a callback that stores it and redraws, so updateUI may run
     * first without it and again once it is known.
     */
    private void initThemeColor() {
        ThemeColorUtil.initThemeColor(mContext, themeMainColor -> {
            mThemeMainColor = themeMainColor;
            updateUI();
        });
    }

    /**
     * Cancelling before removing the listeners matters: cancel still reaches the old listeners, so
     * appearAnimator's cancel handling snaps the previous animation to its end state before a new
     * one starts. A null animator is ignored.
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
     * Reverses addToWindow. It returns early unless the context is an Activity and the view was
     * really added, and a failed removal is only logged.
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

        try {
            ((FrameLayout) window.getDecorView()).removeView(this);
            LogUtil.d(TAG, "removeToWindow success");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeToWindow error", e);
        }
    }

    /**
     * Edit mode shows the finish button and a mask over the list; outside edit mode both are gone.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            mEditImageView.setVisibility(View.VISIBLE);
            mMaskViewForRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEditImageView.setVisibility(View.GONE);
            mMaskViewForRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the activity window state to decide whether the panel may use the top and bottom edges
     * and whether its row count is capped. Full-screen portrait is never capped. The landscape and
     * picture branches count the rows that fit: window height, minus the status bar, one 86 dp
     * margin (two when the top edge is used), every fixed offset and both blur radii, divided by
     * the item height. A leftover of 700 px with 48 px rows gives 14.58, so no cap; 250 px gives
     * 5.2, a cap of 5.
     */
    private void setLimitInfoByWindowState(WindowUtil.ActivityWindowState currentState) {
        if (currentState == WindowUtil.ActivityWindowState.PORTRAIT_FULL_SCREEN) {
            mNeedLimitHeight = false;
            mNeedEdgeTop = true;
            mNeedEdgeBottom = true;
            LogUtil.d(TAG, "set limit type 1 : current =" + currentState);
        } else if (currentState == WindowUtil.ActivityWindowState.LANDSCAPE_FULL_SCREEN
                || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_THIRD
                || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_TWO_THIRDS
                || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_SECOND
        ) {
            int windowHeight = DisplayUtil.getContextHeight(mContext);
            if (currentState == WindowUtil.ActivityWindowState.LANDSCAPE_FULL_SCREEN
                    || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_TWO_THIRDS) {
                mNeedEdgeTop = true;
            } else {
                mNeedEdgeTop = false;
            }
            // The (int) cast truncates the pixel total before the division by the float item
            // height, and the later (int) cast truncates the row quotient.
            float height = (int) (windowHeight - DisplayUtil.getStatusBarHeight(mContext) -
                    (mNeedEdgeTop ? DisplayUtil.dp2px(mContext, 86) : 0) - DisplayUtil.dp2px(mContext, 86) - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_default_height_base_offset) -
                    mContext.getResources().getDimension(R.dimen.side_view_over_six_offset) -
                    mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_on_edit_offset)
                    - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius) * 2) / mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height);
            // A quotient of at least six rows means the normal six-row cap already fits.
            if (height >= MAX_SHOW_PEN_NUMBERS) {
                mNeedLimitHeight = false;
            } else {
                mNeedLimitHeight = true;
                mLimitMaxSize = (int) height;
            }
            mNeedEdgeBottom = true;
            LogUtil.d(TAG, "set limit type 2 : mNeedLimitHeight=" + mNeedLimitHeight + ";current =" + currentState);
        } else if (currentState == WindowUtil.ActivityWindowState.PICTURE_MODE) {
            mNeedEdgeTop = false;
            mNeedEdgeBottom = true;
            int windowHeight = DisplayUtil.getContextHeight(mContext);
            float height = (int) (windowHeight - DisplayUtil.getStatusBarHeight(mContext) -
                    DisplayUtil.dp2px(mContext, 86) - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_default_height_base_offset) -
                    mContext.getResources().getDimension(R.dimen.side_view_over_six_offset) -
                    mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_on_edit_offset)
                    - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius) * 2) / mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height);
            if (height >= MAX_SHOW_PEN_NUMBERS) {
                mNeedLimitHeight = false;
            } else {
                mNeedLimitHeight = true;
                mLimitMaxSize = (int) height;
            }
            LogUtil.d(TAG, "set limit type 3 : mNeedLimitHeight=" + mNeedLimitHeight + ";current =" + currentState);
        } else {
            mNeedLimitHeight = false;
            mNeedEdgeTop = false;
            mNeedEdgeBottom = false;
            int windowHeight = DisplayUtil.getContextHeight(mContext);
            int windowWidth = DisplayUtil.getContextWidth(mContext);
            // Width test example: a 600 px window, 100 px picker, 250 px visible width and 12 px
            // blur give 600 − 100 − 524 = −24, so the cap applies.
            if (currentState == WindowUtil.ActivityWindowState.PORTRAIT_ONE_THIRD ||
                    windowWidth - mContext.getResources().getDimension(R.dimen.vivo_tool_picker_width)
                            - (mContext.getResources().getDimension(R.dimen.side_view_visible_width) +
                            mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius)) * 2 < 0) {
                mNeedLimitHeight = true;
                mNeedEdgeTop = false;
                mNeedEdgeBottom = true;
                float height = (int) (windowHeight - DisplayUtil.getStatusBarHeight(mContext) -
                        DisplayUtil.dp2px(mContext, 86) - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_default_height_base_offset) -
                        mContext.getResources().getDimension(R.dimen.side_view_over_six_offset) -
                        mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_on_edit_offset)
                        - mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius) * 2) / mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_item_height);
                // Unlike the other branches, the quotient is not compared with six here, so the
                // cap can be more than six rows.
                mLimitMaxSize = (int) height;
            }
            LogUtil.d(TAG, "set limit type 4 : mNeedLimitHeight=" + mNeedLimitHeight + ";current =" + currentState);
        }
    }

    /**
     * Reports one analytics event per user scroll: the start of a drag sets the flag, and the next
     * idle state reports and clears it. scrollToPosition jumps never pass through dragging, so
     * they report nothing.
     */
    private void setOnScrollListenerForVCode(RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // newState == RecyclerView.SCROLL_STATE_IDLE 滚动停止 newState == RecyclerView.SCROLL_STATE_DRAGGING 用户滚动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isRecyclerViewScrolledByUser) {
                        VCodeUtils.brushFavoritesOperationVCodeEvent("1", "5", "", mContext);
                        isRecyclerViewScrolledByUser = false;
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isRecyclerViewScrolledByUser = true;
                    }
                }
            });
        }
    }

    /**
     * Animates the window to the height for listSize rows in the adapter's current edit state. A
     * running height animation is cancelled first, and nothing starts when the target equals
     * mLastWindowHeight. mLastWindowHeight takes the target at once, not when the animation ends,
     * so a quick second call starts from the earlier target and not from the height on screen.
     */
    private void updateHeight(int listSize) {
        if (mHeightAnimatorSet != null && mHeightAnimatorSet.isRunning()) {
            mHeightAnimatorSet.cancel();
        }
        mHeightAnimatorSet = new AnimatorSet();
        ValueAnimator windowHeightAnimator = null;
        // mAdapter must be non-null here; both callers check it first.
        int recyclerViewHeight = getRecyclerViewHeight(listSize, mAdapter.getIsEdit());
        int windowHeight = getWindowHeight(recyclerViewHeight);
        if (windowHeight != mLastWindowHeight) {
            // The helper decides from the new height whether the vertical translation must follow
            // the resize.
            boolean needMove = (mSideViewAnimationHelper != null && mSideViewAnimationHelper.getNeedChangeTranslationY(windowHeight));
            windowHeightAnimator = getWindowHeightAnimator(mLastWindowHeight, windowHeight, needMove);
        }
        if (windowHeightAnimator != null) {
            mHeightAnimatorSet.play(windowHeightAnimator);
            mHeightAnimatorSet.start();
        }
        mLastWindowHeight = windowHeight;
    }

    /**
     * The adapter's item count minus one is taken as the pen count. With zero pens the height is
     * left alone; addOrDeletePen fades the panel out in that case.
     */
    private void updateHeightOnAddOrRemove() {
        if (mAdapter == null) {
            return;
        }
        int listSize = (mAdapter.getItemCount() - 1);
        if (listSize == 0) {
            return;
        }
        updateHeight(listSize);
    }

    /**
     * Creates the helper once, with the panel width dimension and the given height, and installs
     * the content touch listener once. Each call then passes on the edge flags, free-form flag and
     * height, enables dragging and repositions; with reset, a running helper animation is
     * cancelled before updateLocation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void updateSideViewAnimationHelper(int windowHeight, boolean isNeedEdgeTop, boolean isNeedEdgeBottom, boolean isImageMode, boolean reset) {
        if (mSideViewAnimationHelper == null) {
            mSideViewAnimationHelper = new SideViewAnimationHelper(mContext, mRootLayout, (int) mContext.getResources().getDimension(R.dimen.side_brush_favorites_window_width), windowHeight);
            mSideViewAnimationHelper.registerVivoToolPickerStatus(mVivoToolPickerStatus);
            mContentLayout.setOnTouchListener((v, event) -> {
                if (mSideViewAnimationHelper != null) {
                    // 触点未记录时，用保存的按下事件补发一次 ACTION_DOWN
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            && mSideViewAnimationHelper.getTouchX() == -1.0f && mSideViewAnimationHelper.getTouchY() == -1.0f) {
                        if (mDownMotionEvent != null) {
                            LogUtil.d(TAG, "new touch event");
                            MotionEvent motionEvent = MotionEvent.obtain(mDownMotionEvent.getDownTime(),
                                    mDownMotionEvent.getEventTime(),
                                    MotionEvent.ACTION_DOWN, mDownMotionEvent.getRawX(), mDownMotionEvent.getRawY(), mDownMotionEvent.getMetaState());
                            mSideViewAnimationHelper.onTouch(motionEvent);
                        }
                    }
                    mSideViewAnimationHelper.onTouch(event);
                }
                // Returning true consumes every event on the content layout, so the helper alone
                // handles drags there.
                return true;
            });
        }
        mSideViewAnimationHelper.setNeedEdgeTop(isNeedEdgeTop);
        mSideViewAnimationHelper.setNeedEdgeBottom(isNeedEdgeBottom);
        mSideViewAnimationHelper.setIsFreeForm(isImageMode);
        mSideViewAnimationHelper.setCanDrag(true);
        mSideViewAnimationHelper.setWindowHeight(windowHeight);
        mSideViewAnimationHelper.updateWaterSlideAnimEdgeHelper();
        if (reset) {
            mSideViewAnimationHelper.cancelAnimation();
        }
        mSideViewAnimationHelper.updateLocation();
    }

    /**
     * Applies night mode and the theme color to the shadow, edit button, masks and adapter. It
     * only sets drawables and colors, so it can run again whenever either one changes.
     */
    private void updateUI() {
        mShadowLayout.setIsNightMode(mIsNightMode);
        // When the symbol icon is available it draws the edit button in the theme color; otherwise
        // a tinted background layer is stacked under the icon drawable.
        if (SymbolAdapterUtil.isSymbolIconAvailable(1060878)) {
            SymbolAdapterUtil.adapterSymbolIconIfNeed(mEditImageView, 1060878, 400,
                    DisplayUtil.sp2px(mContext, 30), mThemeMainColor, -1, false, false,
                    2, false, -1);
        } else {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            Drawable colorDrawable = mContext.getDrawable(R.drawable.side_view_brush_edit_finish_back).mutate();
            colorDrawable.setTint(mThemeMainColor);
            Drawable textIconDrawable = mContext.getDrawable(R.drawable.side_view_brush_edit_finish);
            final Drawable[] layers = new Drawable[2];
            layers[0] = colorDrawable;
            layers[1] = textIconDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            mEditImageView.setImageDrawable(layerDrawable);
        }

        mMaskViewTop.setImageResource(mIsNightMode ? R.drawable.gradient_back_top_night : R.drawable.gradient_back_top);
        mMaskViewBottom.setImageResource(mIsNightMode ? R.drawable.gradient_back_bottom_night : R.drawable.gradient_back_bottom);
        mMaskViewForRecyclerView.setBackgroundColor(mIsNightMode ? mContext.getColor(R.color.shadow_bg_night_color) : mContext.getColor(R.color.shadow_bg_color));
        if (mAdapter != null) {
            mAdapter.setIsNightMode(mIsNightMode);
        }
    }

    /**
     * Scrolls to position 0 before an add, updates the adapter, and fades the panel out once no
     * pens remain; the height change itself comes from the item animator callbacks. It does
     * nothing before showView has created the adapter.
     */
    public void addOrDeletePen(Pen pen, boolean isAdd) {
        if (mAdapter != null) {
            if (isAdd) {
                mPenRecyclerView.scrollToPosition(0);
            }
            mAdapter.addOrDeletePen(pen, isAdd);
            if (mAdapter.getItemCount() - 1 == 0) {
                appearAnimator(false);
            }
        }
    }

    /**
     * Fades the panel in or out over 300 ms while scaling the root between 0.9 and 1.0 as scale =
     * 0.1 × value + 0.9, so a value of 0.5 gives 0.95. Any previous appear animation is released
     * first.
     */
    public void appearAnimator(boolean isAppear) {
        releaseValueAnimator(mAppearValueAnimator);
        mAppearValueAnimator = AnimationUtils.getTemplateValueAnimation(isAppear, 300L, AnimationUtils.DEFAULT_INTERPOLATOR);
        mAppearValueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setAlpha(value);
            float scale = (SCALE_MAX - SCALE_MIN) * value + SCALE_MIN;
            if (mRootLayout != null) {
                mRootLayout.setScaleX(scale);
                mRootLayout.setScaleY(scale);
            }
        });
        mAppearValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At start the view is made visible and put in its fully hidden state, so an
                // appear does not show at full size before its first frame.
                if (isAppear) {
                    setVisibility(VISIBLE);
                    setAlpha(0.0f);
                    if (mRootLayout != null) {
                        mRootLayout.setScaleX(SCALE_MIN);
                        mRootLayout.setScaleY(SCALE_MIN);
                    }
                } else {
                    setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state is set explicitly so alpha, scale and visibility are exact even if
                // the last frame stopped short; a disappear ends with GONE.
                if (isAppear) {
                    setVisibility(VISIBLE);
                    setAlpha(1.0f);
                    if (mRootLayout != null) {
                        mRootLayout.setScaleX(SCALE_MAX);
                        mRootLayout.setScaleY(SCALE_MAX);
                    }
                } else {
                    setAlpha(0.0f);
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel snaps to the same final state. Since a cancelled ValueAnimator also
                // reports its end, these settings run twice, with the same result.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAppearValueAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves a copy of each down, with raw screen coordinates, for the touch listener's
                // replay; the copy is dropped on up or cancel, and every event still goes to super
                // unchanged.
                mDownMotionEvent = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(),
                        MotionEvent.ACTION_DOWN, event.getRawX(), event.getRawY(), event.getMetaState());
                LogUtil.d(TAG, "side view dispatchTouchEvent  touch down");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDownMotionEvent = null;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Passes the side on to the helper only once it exists; earlier calls are dropped.
     */
    public void forceDirection(boolean isLeft) {
        if (mSideViewAnimationHelper != null) {
            mSideViewAnimationHelper.forceDirection(isLeft);
        }
    }

    /**
     * Switches between full and half opacity, and skips setAlpha when the value already matches.
     */
    public void notifyAlpha(boolean isShow) {
        if (isShow) {
            if (getAlpha() != NORMAL_ALPHA) {
                setAlpha(NORMAL_ALPHA);
            }
        } else {
            if (getAlpha() != TEMP_ALPHA) {
                setAlpha(TEMP_ALPHA);
            }
        }
    }

    /**
     * Fades the panel while a drawing move lands on it. The event point is made global by adding
     * the drawing rect's origin, then checked against the drawing rect and the panel's visible
     * rect narrowed by the blur radius on each side. For example, (40, 30) in a rect at (100, 200)
     * becomes (140, 230). Moving off the panel does not restore opacity; only up or cancel does.
     */
    public void notifySideViewOnDraw(Rect drawingRect, MotionEvent event) {
        if (mContentLayout != null && drawingRect != null && event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    int rawX = (int) event.getX() + drawingRect.left;
                    int rawY = (int) event.getY() + drawingRect.top;
                    mContentLayout.getGlobalVisibleRect(mSideViewLocation);
                    // An empty visible rect means the panel is not on screen, so its opacity is
                    // left unchanged.
                    if (mSideViewLocation.isEmpty()) {
                        return;
                    }
                    //手动处理一下内容边界
                    mSideViewLocation.left += (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius);
                    mSideViewLocation.right -= (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius);
                    if (drawingRect.contains(rawX, rawY) && mSideViewLocation.contains(rawX, rawY)) {
                        notifyAlpha(false);
                    }
                    break;
                }
                //Last Finger Up
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    notifyAlpha(true);
                    break;
            }
        }
    }

    /**
     * Keeps the panel at half opacity while the tool picker's rect overlaps the narrowed panel
     * rect, and at full opacity otherwise.
     */
    public void notifySideViewOnToolPickerMove(Rect viewRect) {
        if (mContentLayout != null && viewRect != null) {
            mContentLayout.getGlobalVisibleRect(mSideViewLocation);
            if (mSideViewLocation.isEmpty()) {
                return;
            }
            //手动处理一下内容边界
            mSideViewLocation.left += (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius);
            mSideViewLocation.right -= (int) mContext.getResources().getDimension(R.dimen.brush_favorites_side_view_blur_radius);
            // When the rects meet, Rect.intersect overwrites viewRect with their overlap, so this
            // call changes the caller's rect.
            notifyAlpha(!viewRect.intersect(mSideViewLocation));
        }
    }

    /**
     * Detaches from the window, cancels and drops the helper, and clears the item animator,
     * adapter and selection callbacks. A later updateSideView would build a new helper and touch
     * listener.
     */
    public void onDestroy() {
        removeToWindow();
        mVivoToolPickerStatus = null;
        if (mSideViewAnimationHelper != null) {
            mSideViewAnimationHelper.cancelAnimation();
            mSideViewAnimationHelper.unRegisterVivoToolPickerStatus();
            mSideViewAnimationHelper = null;
        }
        if (mDefaultItemAnimator != null) {
            mDefaultItemAnimator.unregisterAnimatorCallback();
        }
        if (mAdapter != null) {
            mAdapter.setOnClickCallback(null);
        }
        mCallback = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Redraws only when the mode actually changes.
     */
    public void setIsNightMode(boolean isNightMode) {
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        updateUI();
    }

    /**
     * In full screen the root sits at top-start. Otherwise it is centered vertically on the side
     * the helper reports, and before a helper exists it defaults to END, the right side under the
     * forced left-to-right direction.
     */
    public void setLayoutGravity(boolean isInFullScreen) {
        if (mRootLayout != null) {
            LayoutParams params = (LayoutParams) mRootLayout.getLayoutParams();
            if (isInFullScreen) {
                params.gravity = Gravity.TOP | Gravity.START;
            } else {
                boolean isLeft = mSideViewAnimationHelper != null ? mSideViewAnimationHelper.getIsLeft() : false;
                if (isLeft) {
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                } else {
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                }
            }
            mRootLayout.setLayoutParams(params);
        }
    }

    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    /**
     * Marks the pen chosen in the tool picker as selected, once an adapter exists.
     */
    public void setSelectedPen(Pen pen) {
        if (mAdapter != null) {
            mAdapter.setSelectPenFromVivoToolPicker(pen);
        }
    }

    public void setVivoToolPickerStatus(VivoToolPickerStatus status) {
        mVivoToolPickerStatus = status;
    }

    /**
     * Shows the panel and refreshes its list from a copy of the stored favorites, or hides it when
     * the list is null or empty. The first call builds the adapter, layout manager, item animator
     * and scroll listener, so none of them is added twice; later calls only replace the data.
     * Every call leaves edit mode and reselects the given pen.
     */
    public void showView(Pen selectPen) {
        setVisibility(View.VISIBLE);
        List<Pen> list = PenDataManager.copyPenList(PenDataManager.getFavoritePenList(mContext));
        if (list == null || list.isEmpty()) {
            LogUtil.d(TAG, "list is zero or null and set gone");
            setVisibility(GONE);
            return;
        }
        if (mAdapter == null) {
            mAdapter = new SideBrushFavoritesAdapter(list, mContext);
            mAdapter.setOnClickCallback(mOnClickCallback);
            mPenRecyclerView.setAdapter(mAdapter);
            mPenRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            initItemAnimator();
            setOnScrollListenerForVCode(mPenRecyclerView);
        } else {
            mAdapter.updatePenList(list);
        }
        setEditMode(false);
        mAdapter.setLastEditViewHolderIsEdit(false);
        mAdapter.setIsEdit(false, true);
        mAdapter.setSelectPenFromVivoToolPicker(selectPen);
    }

    /**
     * Resizes and repositions the panel for a window state. It needs an earlier showView, since it
     * does nothing while the adapter is null, and it reads the stored favorite count, not the
     * adapter's. Limits are set before initHeight, which uses them, and the resulting
     * mLastWindowHeight goes to the helper. Only picture mode marks the helper free-form; every
     * other state passes false.
     */
    public void updateSideView(WindowUtil.ActivityWindowState currentState, boolean reset) {
        int listSize = PenDataManager.getFavoritePenListSize(mContext);
        if (listSize != 0 && mAdapter != null) {
            boolean isIntelligentScreen = false;
            setLimitInfoByWindowState(currentState);
            if (listSize > 0) {
                initHeight(listSize, mAdapter.getIsEdit());
            }
            setLayoutGravity(true);
            if (currentState == WindowUtil.ActivityWindowState.LANDSCAPE_FULL_SCREEN
                    || currentState == WindowUtil.ActivityWindowState.PORTRAIT_FULL_SCREEN) {
                updateSideViewAnimationHelper(mLastWindowHeight, mNeedEdgeTop, mNeedEdgeBottom, isIntelligentScreen, reset);
            } else {
                if (currentState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_THIRD
                        || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_TWO_THIRDS
                        || currentState == WindowUtil.ActivityWindowState.LANDSCAPE_ONE_SECOND) {
                    updateSideViewAnimationHelper(mLastWindowHeight, mNeedEdgeTop, mNeedEdgeBottom, isIntelligentScreen, reset);
                } else if (currentState == WindowUtil.ActivityWindowState.PICTURE_MODE) {
                    updateSideViewAnimationHelper(mLastWindowHeight, mNeedEdgeTop, mNeedEdgeBottom, true, reset);
                } else {
                    updateSideViewAnimationHelper(mLastWindowHeight, mNeedEdgeTop, mNeedEdgeBottom, isIntelligentScreen, reset);
                }
            }
        }
    }

    /**
     * Handles adapter events: height requests, pen clicks, edit-mode changes and removals.
     */
    private final SideBrushFavoritesAdapter.OnClickCallback mOnClickCallback = new SideBrushFavoritesAdapter.OnClickCallback() {

        @Override
        public void notifyUpdateHeight() {
            if (mAdapter != null) {
                // The pen count is the item count minus one, as in updateHeightOnAddOrRemove.
                int listSize = mAdapter.getItemCount() - 1;
                updateHeight(listSize);
            }
        }

        @Override
        public void onItemChildClick(SideBrushFavoritesAdapter adapter, View view, int position, Pen selectPen) {
            // Clicks that carry no pen are ignored.
            if (selectPen == null) {
                return;
            }
            if (mCallback != null) {
                mCallback.selectPen(selectPen);
            }
        }

        @Override
        public void notifyShowEditView(boolean isEdit) {
            setEditMode(isEdit);
        }

        @Override
        public void notifySetInEditMode() {
            // Entering edit mode adds the edit offset to the height; updateHeight reads it from
            // the adapter's own edit flag.
            setEditMode(true);
            if (mAdapter != null) {
                int listSize = mAdapter.getItemCount() - 1;
                updateHeight(listSize);
            }

        }

        @Override
        public void onRemove(Pen pen, int pos) {
            // A pen removed here is also deleted from the stored favorites, so the next showView
            // copy no longer contains it.
            PenDataManager.deleteFavoritePen(mContext, pen);
        }
    };

    /**
     *  VivoToolPicker获取状态接口
     */
    public interface VivoToolPickerStatus {
        /**
         * 获取 VivoToolPicker 的位置
         *
         * @return VivoToolPicker 的位置
         */
        VivoToolPicker.PickerMoveLocation getPickerLocation();
    }

    /**
     * Implemented by the owner to receive pens tapped in the panel; set through
     * setOperateCallback.
     */
    public interface OperateCallback {
        /**
         * 选择画笔
         *
         * @param pen 画笔对象
         */
        void selectPen(Pen pen);
    }

}
