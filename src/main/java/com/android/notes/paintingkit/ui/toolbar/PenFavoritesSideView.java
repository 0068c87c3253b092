/*
 * Shows a floating panel of favourite pens on top of the hosting activity's content. The panel can
 * list the favourites or show one large pen, and it lets the user pick a pen, delete pens in edit
 * mode and drag the panel around. Favourite data comes from PenManager: penChangeListener turns
 * pen and favourite changes into adapter updates, and adapterListener sends taps and deletions
 * back to PenManager. The panel height is derived from the item count and the dimension resources,
 * then animated through startHeightAnimation, which records lastSideHeight as the start of the
 * next animation. Drags and height changes go to SideViewAnimationHelper. The view adds itself to
 * the activity's decor view when constructed, so release() must be called to unregister the pen
 * listener and detach it.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.CardShadowFrameLayout;
import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenFavoriteList;
import com.android.notes.paintingkit.ui.animation.SideViewAnimationHelper;
import com.android.notes.paintingkit.ui.animation.AnimationUtils2;
import com.android.notes.paintingkit.ui.animation.BezierInterpolator;
import com.android.notes.paintingkit.ui.animation.FavoritesItemAnimator;
import com.android.notes.paintingkit.ui.base.CustomInterceptFrameLayout;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DisplayMetricsUtils;
import com.torviria.core.utils.VStatusBarUtils;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.Comparator;
import java.util.List;

import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.toolbar.adapter.PenFavoritesAdapter;

/**
 * Adds itself to the activity's decor view rather than being placed by a parent layout, and
 * handles clicks on its edit button, scale button and scale container itself.
 */
public class PenFavoritesSideView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "PenFavoritesSideView";

    private CardShadowFrameLayout cardShadowLayout;
    private CustomInterceptFrameLayout contentLayout;
    private RelativeLayout listContainer;
    private View topHandleBar;
    private NestedScrollLayout nestedScrollLayout;
    private VRecyclerView recyclerView;
    private LinearLayout bottomContainer;
    private CheckImageView favoriteEditButton;
    private ImageView favoriteScaleButton;
    private PenFavoritesSideItemView scaleContainer;
    private ImageView maskViewTop;
    private ImageView maskViewBottom;

    private PenFavoritesAdapter adapter;
    private ValueAnimator heightAnimator;
    private FavoritesItemAnimator itemAnimator;

    /**
     * Set by show() and cleared by hide(). After a favourite is added or deleted, applyPenChange
     * reads it to decide whether to show the panel again or hide it.
     */
    private boolean pendingShow;
    private boolean editing;
    private boolean scaleMode;
    private PenData curPen;
    /**
     * Set when PenManager reports a favourite deletion while editing, and reset on entering edit
     * mode. Together with adapter.hasRemoved() it supplies the if_remove value reported when
     * editing ends.
     */
    private boolean deletedWhileEditing;

    /**
     * Direction of the current show/hide animation. animatorListener reads it to choose the start
     * and end states, so it must be set before the animator starts.
     */
    private boolean expanding;

    private float touchDownX = -1f;
    private float touchDownY = -1f;
    private float touchCurX = -1f;
    private float touchCurY = -1f;
    /**
     * Reused buffers for getLocationOnScreen in updateAlphaOnTouch, so no arrays are allocated on
     * each move event.
     */
    private int[] viewLocation = new int[2];
    private int[] layoutLocation = new int[2];
    /**
     * Copy of the latest ACTION_DOWN with raw screen coordinates, kept until up or cancel.
     * touchListener replays it to the animation helper when a drag starts.
     */
    private MotionEvent downEvent;
    private SideViewAnimationHelper animationHelper;
    /**
     * limitTopBar and limitBottomBar each reserve 86dp in computeAvailableHeight and are passed to
     * the animation helper as inset flags. needLimitHeight and limitItemCount cap the list height
     * in getRecyclerViewHeight.
     */
    private boolean limitTopBar;
    private boolean limitBottomBar;
    private boolean needLimitHeight;
    private int limitItemCount;
    /**
     * Height the panel was last animated to. It starts at 0, so the first height animation grows
     * from zero. It is updated as soon as an animation is scheduled, not when the animation ends.
     */
    private int lastSideHeight;
    /**
     * Set that plays the height animation and, when switching modes, the cross-fade. It is kept so
     * that a newer height change can cancel one still running.
     */
    private AnimatorSet setAnimator;
    private int pageType;

    /**
     * Interpolators for the height animation and for item move, remove and add. The remove curve
     * is symmetric, while the others ease out.
     */
    private static final BezierInterpolator defaultInterpolator = new BezierInterpolator(0.25F, 0.1F, 0.25F, 1);
    private static final BezierInterpolator moveInterpolator = new BezierInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final BezierInterpolator removeInterpolator = new BezierInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final BezierInterpolator addInterpolator = new BezierInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public PenFavoritesSideView(@NonNull Context context) {
        this(context, null);
    }

    public PenFavoritesSideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造入口，初始化视图与交互
     */
    public PenFavoritesSideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView inflates the layout and wires everything, so every field used later is set by
        // the time the constructor returns.
        initView(context, attrs);
    }

    /**
     * Runs the 300ms fade-and-scale show or hide. Before showing, refreshLayout(false) recomputes
     * limits, height and position, so the panel appears at its current size. The previous animator
     * is cancelled and stripped of its listeners first, so its end callback cannot override the
     * visibility this call sets.
     */
    private void animateSideView(boolean zoomIn) {
        expanding = zoomIn;
        if (zoomIn) {
            refreshLayout(false);
        }

        cancelAnimator(heightAnimator);
        heightAnimator = AnimationUtils2.createShowHideAnimator(zoomIn, 300L, AnimationUtils2.STANDARD_INTERPOLATOR);
        heightAnimator.addUpdateListener(animation -> updateAlphaAndScale(animation));
        heightAnimator.addListener(animatorListener);
        heightAnimator.start();
    }

    /**
     * 刷新大图标钢笔设置界面
     */
    private void refreshScaleMode() {
        // Applies a change of scaleMode. With no favourites the panel is hidden instead. In scale
        // mode the large pen is refreshed from the adapter, and edit mode is left because the
        // scale layout has no editing. startHeightAnimation(true) then cross-fades the list and
        // the large pen while resizing to the new total height.
        if (adapter == null || adapter.getItemCount() <= 0) {
            animateSideView(false);
            return;
        }
        if (scaleMode) {
            updateScalePen(adapter.isScalePenSelected(), adapter.getScalePen());
        }
        if (editing) {
            editing = false;
            updateEditState();
        }
        startHeightAnimation(true);
    }

    /**
     * 更新编辑状态
     */
    private void updateEditState() {
        // Pushes the editing flag to the edit button's checked image, to the adapter with item
        // animations enabled, and to the scale button. The scale button is disabled and drawn at
        // half alpha while editing, so scale mode cannot be entered mid-edit.
        if (favoriteEditButton != null) {
            favoriteEditButton.setCheckedWithAnim(editing);
        }
        if (adapter != null) {
            adapter.setAnimEnabled(true);
            adapter.setEditing(editing);
        }
        if (favoriteScaleButton != null) {
            favoriteScaleButton.setEnabled(!editing);
            favoriteScaleButton.setAlpha(editing ? 0.5f : 1.0f);
        }
    }

    /**
     * 高度动画
     */
    private ValueAnimator createHeightAnimator(int beginHeight, int targetHeight, boolean limited, boolean scrollToFirst) {
        // Builds an int animator from beginHeight to targetHeight over 300ms. scrollToFirst is
        // passed to updateHeight as isScroll, which picks between setting the helper's window
        // height directly and its animated, limit-aware update. On end the helper saves its state,
        // so a cancelled animation does not save.
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(300L).setInterpolator(defaultInterpolator);
        animator.addUpdateListener(animation -> updateHeight(scrollToFirst, limited, animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (animationHelper != null) {
                    animationHelper.saveState();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.setIntValues(beginHeight, targetHeight);
        return animator;
    }

    /**
     * 计算当前可用高度
     */
    private int computeAvailableHeight(Activity activity) {
        // Height left for the list: window height minus the status bar, 86dp for each limited bar,
        // and everything in the panel except the list. Example: a 1000px window, 50px status bar,
        // only the top bar limited at density 1 (86px) and 200px of non-list panel gives 1000 - 50
        // - 86 - 0 - 200 = 664px.
        int windowHeight = DisplayMetricsUtils.getWindowHeight(activity);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
        int topHandleHeight = limitTopBar ? DensityUtils2.dp2pxInt(86) : 0;
        int bottomMargin = limitBottomBar ? DensityUtils2.dp2pxInt(86) : 0;
        int sideViewTotal = getSideViewTotalHeightWithoutList();
        return windowHeight - statusBarHeight - topHandleHeight - bottomMargin - sideViewTotal;
    }

    /**
     * 初始化视图
     */
    private void initView(Context context, AttributeSet attrs) {
        // Inflates with attachToRoot true, so the layout's children become children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.paintingkit_pen_favorites_side_view_layout, this, true);
        // Outside an Activity context the view is not added to any window, removeFromWindow later
        // returns early, and refreshLayout does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            addToWindow(activity.getWindow());
        }
        // Order matters here: bindViews fills the fields that every later step uses, the adapter
        // must exist before the pen list is loaded into it, and the pen listener is registered
        // last, once everything it touches is ready.
        bindViews();
        bindEditButton();
        initAdapter();
        initAnimationHelper();
        initPenList();
        bindListeners();
        ViewUtils2.setViewMode((View) this, 0);
        ViewUtils2.setViewMode(topHandleBar, 0);
        // This view is left-to-right; the content still follows the locale.
        this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }

    private void bindEditButton() {
        // Edit button shows the finish icon when checked (editing) and the edit icon otherwise.
        // Its initial state comes from editing, which is false at construction.
        favoriteEditButton.setCheckedImage(mContext.getDrawable(R.drawable.paintingkit_ic_favorite_edit_finish));
        favoriteEditButton.setUnCheckedImage(mContext.getDrawable(R.drawable.paintingkit_ic_favorite_edit));
        favoriteEditButton.setSideView(true);
        favoriteEditButton.setChecked(editing);
    }

    /**
     * 初始化动画相关
     */
    private void initAnimationHelper() {
        // The helper gets the panel width from resources and the total height at this moment.
        // During construction the adapter is still empty, so that height contains no list rows.
        animationHelper = new SideViewAnimationHelper(mContext, cardShadowLayout,
                (int) mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_width),
                getSideViewTotalHeight());
    }

    /**
     * 更新钢笔列表
     */
    private void initPenList() {
        // Loads the favourites from PenManager. If the first two entries are in ascending
        // timestamp order, the whole list is sorted newest first. Example: timestamps 10, 20, 5
        // become 20, 10, 5, while 20, 5, 30 is left as is because only the first pair is checked.
        // An empty favourite list leaves the adapter unchanged. The current pen is then pushed to
        // the adapter and, in scale mode, to the large pen.
        PenFavoriteList penFavoriteList = PenManager.getInstance().getFavoritePenList(mContext);
        if (!PenFavoriteList.isEmpty(penFavoriteList)) {
            List<PenData> list = penFavoriteList.getPenList();
            if (list != null && list.size() >= 2) {
                PenData pen1 = list.get(0);
                PenData pen2 = list.get(1);
                if (pen1 != null && pen2 != null && pen1.getTimestamp() < pen2.getTimestamp()) {
                    list.sort(Comparator.comparingLong(PenData::getTimestamp).reversed());
                }
            }
            adapter.setPenList(list);
        }
        setCurPen(getCurPen());
    }

    /**
     * 初始化自定义动画器
     */
    private void initItemAnimator() {
        // Item animator with 300ms add, move and remove animations, with moves not delayed by
        // removals. It is given the row height from resources, and its start callbacks trigger the
        // panel height animation, so the panel resizes together with the rows.
        itemAnimator = new FavoritesItemAnimator();
        itemAnimator.setMoveNoDelayWithRemove(true);
        itemAnimator.setForceScale(true);
        itemAnimator.setMoveInterpolator(moveInterpolator);
        itemAnimator.setRemoveInterpolator(removeInterpolator);
        itemAnimator.setAddInterpolator(addInterpolator);
        itemAnimator.setRemoveDuration(300L);
        itemAnimator.setMoveDuration(300L);
        itemAnimator.setAddDuration(300L);
        itemAnimator.setItemHeight((int) mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_height));
        itemAnimator.registerAnimatorCallback(itemAnimatorListener);
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        // Touches on the content layout feed the drag handling. The pen listener added here is
        // removed only in release().
        contentLayout.setOnTouchListener(touchListener);
        PenManager.getInstance().registerPenChangeListener(penChangeListener);
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        // Sets the current pen before attaching, so the first bind can mark it. The item animator
        // is installed right after the RecyclerView gets its adapter and layout manager.
        adapter = new PenFavoritesAdapter(mContext);
        adapter.setCurPen(getCurPen());
        adapter.setAdapterListener(adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        initItemAnimator();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Every view lookup happens here, and later code dereferences several of these fields
        // without null checks.
        cardShadowLayout = findViewById(R.id.cardShadowFrameLayout);
        contentLayout = findViewById(R.id.content_layout);
        listContainer = findViewById(R.id.rl_list_container);
        topHandleBar = findViewById(R.id.v_top_handle_bar);
        nestedScrollLayout = findViewById(R.id.nested_scroll_layout);
        recyclerView = findViewById(R.id.recyclerview);
        bottomContainer = findViewById(R.id.ll_bottom_container);
        favoriteEditButton = findViewById(R.id.iv_favorite_edit);
        favoriteScaleButton = findViewById(R.id.iv_favorite_scale);
        scaleContainer = findViewById(R.id.cl_scale_container);
        maskViewTop = findViewById(R.id.mask_view_top);
        maskViewBottom = findViewById(R.id.mask_view_bottom);
        favoriteEditButton.setOnClickListener(this);
        favoriteScaleButton.setOnClickListener(this);
        scaleContainer.setOnClickListener(this);
        // Clips the list container to a rounded rectangle of the view's current size with the
        // content radius, so rows scrolled to the edges are cut at the corners.
        listContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_content_radius));
            }
        });
        listContainer.setClipToOutline(true);
    }

    /**
     * Shared by every show/hide animator. On start, showing makes the view visible at alpha 0 and
     * card scale 0.9, so the first frame does not flash at full size. On end, showing leaves it
     * fully opaque at scale 1 and hiding leaves it transparent and GONE. A cancel is treated as an
     * end, so an interrupted animation still reaches a final state.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(@NonNull Animator animation) {
            if (expanding) {
                setVisibility(VISIBLE);
                setAlpha(0f);
                if (cardShadowLayout != null) {
                    cardShadowLayout.setScaleX(0.9f);
                    cardShadowLayout.setScaleY(0.9f);
                }
            } else {
                setAlpha(1f);
            }

        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            if (expanding) {
                setVisibility(VISIBLE);
                setAlpha(1f);
                if (cardShadowLayout != null) {
                    cardShadowLayout.setScaleX(1f);
                    cardShadowLayout.setScaleY(1f);
                }
            } else {
                setAlpha(0f);
                setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationCancel(@NonNull Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(@NonNull Animator animation) {

        }
    };

    private void updateAlphaAndScale(ValueAnimator valueAnimator) {
        // The animated value doubles as the alpha and drives the card scale. Example: 0.5 gives
        // alpha 0.5 and scale 0.5 × 0.1 + 0.9 = 0.95, and 1 gives scale 1.0.
        float value = (Float) valueAnimator.getAnimatedValue();
        setAlpha(value);

        // 计算基础缩放值（展开时从0.9→1.0，收起时反向）
        float baseScax = value * (1.0f - 0.9f) + 0.9f;

        // 应用到cardShadowLayout（如果存在）
        if (cardShadowLayout != null) {
            cardShadowLayout.setScaleX(baseScax);
            cardShadowLayout.setScaleY(baseScax);
        }
    }

    /**
     * 更新高度
     */
    private void updateHeight(boolean isScroll, boolean limited, ValueAnimator animation) {
        // Applies one frame of the height animation. The value becomes the card height and is also
        // sent to the animation helper. The inner layouts are then sized from it. Example: a value
        // of 400 with a 48px bottom container and 10px shadows gives a content height of 400 - (48
        // + 20) = 332. Because the two 6dp terms cancel, the list height is also 332, and the
        // bottom container gets 332 plus 6dp.
        int value = (int) animation.getAnimatedValue();

        if (cardShadowLayout != null) {
            ViewGroup.LayoutParams cardParams = cardShadowLayout.getLayoutParams();
            cardParams.height = value;
            cardShadowLayout.setLayoutParams(cardParams);
            if (animationHelper != null) {
                if (isScroll) {
                    animationHelper.setWindowHeight(value);
                } else {
                    animationHelper.updateWindowHeightAnimated(value, limited);
                }
            }
        }

        // 计算内部布局的参数
        float bottomContainerHeight = mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_bottom_container_height);
        float shadowWidth = mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_shadow_width);

        // 内容布局可用高度 = 总高度 - 底部容器高度 - 上下阴影宽度
        float contentHeight = value - (bottomContainerHeight + shadowWidth * 2.0F);

        int topHandleHeight = DensityUtils2.dp2px(6.0F);
        int topMarginHeight = DensityUtils2.dp2px(6.0F);
        int outHeight = topHandleHeight;
        int inHeight = topMarginHeight;
        int listHeight = (int) (contentHeight - outHeight + inHeight);

        // 更新 nestedScrollLayout 的高度
        if (nestedScrollLayout != null) {
            ViewGroup.LayoutParams scrollParams = nestedScrollLayout.getLayoutParams();
            scrollParams.height = listHeight;
            nestedScrollLayout.setLayoutParams(scrollParams);
        }

        // 同步通知 CustomInterceptFrameLayout 列表内容高度
        if (contentLayout != null) {
            contentLayout.setChildListViewHeight(listHeight);
        }

        // 更新 bottom_container 的高度
        if (bottomContainer != null) {
            int bottomHeight = (int) (contentHeight + outHeight);
            DensityUtils2.setViewHeight(bottomContainer, bottomHeight);
        }
    }

    /**
     * Marks the panel as wanted, but it only becomes visible if PenManager's favourites-visibility
     * setting is on. Otherwise it is animated away.
     */
    public void show() {
        pendingShow = true;
        setSideViewVisible(PenManager.getInstance().isShowFavorites(mContext));
    }

    /**
     * Clears pendingShow so that later favourite changes keep the panel hidden, then runs the hide
     * animation.
     */
    public void hide() {
        pendingShow = false;
        animateSideView(false);
    }

    /**
     * Undoes the construction-time wiring: the item animator callback, the adapter listener, the
     * PenManager listener and the decor-view attachment.
     */
    public void release() {
        if (itemAnimator != null) {
            itemAnimator.unregisterAnimatorCallback();
        }
        if (adapter != null) {
            adapter.setAdapterListener(null);
        }
        PenManager.getInstance().unregisterPenChangeListener(penChangeListener);
        removeFromWindow();
    }

    /**
     * Reloads the favourites and then recomputes limits and height, resetting the helper position
     * (sizeChanged true).
     */
    public void onPenListChanged() {
        initPenList();
        refreshLayout(true);
    }

    /**
     * 触摸时更新透明度
     */
    public void updateAlphaOnTouch(MotionEvent ev, View sideView) {
        // Turns the content layout's screen position into a rectangle in sideView's coordinates,
        // relative to which the event's x and y are compared. While a move stays inside that
        // rectangle the panel goes to alpha 0.5. Any other action, or a move outside, restores
        // full opacity.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        contentLayout.getLocationOnScreen(layoutLocation);
        sideView.getLocationOnScreen(viewLocation);
        Rect contentRect = new Rect(layoutLocation[0] - viewLocation[0], layoutLocation[1] - viewLocation[1],
                layoutLocation[0] - viewLocation[0] + contentLayout.getWidth(), layoutLocation[1] - viewLocation[1] + contentLayout.getHeight());
        if (action == MotionEvent.ACTION_MOVE) {
            if (ev.getX() >= contentRect.left && ev.getX() <= contentRect.right && ev.getY() >= contentRect.top
                    && ev.getY() <= contentRect.bottom) {
                setAlpha(0.5f);
            } else {
                setAlpha(1f);
            }
        } else {
            setAlpha(1f);
        }
    }

    /**
     * 记录按下事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Matches on the raw action, so only the primary pointer's down, up and cancel match. The
        // stored copy puts raw screen coordinates into its x and y fields.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN,
                    event.getRawX(), event.getRawY(), event.getMetaState());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downEvent = null;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 取消属性动画
     */
    private void cancelAnimator(ValueAnimator animator) {
        // Besides cancelling, removes all listeners, so a cancelled animator can no longer change
        // visibility or alpha through animatorListener.
        if (animator == null) {
            return;
        }
        if (animator.isRunning() || animator.isStarted()) {
            animator.cancel();
        }
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
    }

    /**
     * 从窗口移除
     */
    private void removeFromWindow() {
        // Does nothing unless addToWindow succeeded on an Activity context. Removal errors are
        // logged, not thrown.
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (!attachedToWindow) {
            return;
        }
        Activity activity = (Activity) mContext;
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        try {
            FrameLayout windowDecor = (FrameLayout) window.getDecorView();
            windowDecor.removeView(this);
            LogUtils2.debug(TAG, "removeToWindow success");
        } catch (Exception e) {
            LogUtils2.error(TAG, "removeToWindow error", e);
        }
    }

    public SideViewAnimationHelper getSideViewAnimationHelper() {
        return animationHelper;
    }

    public void reportClick(String btmName) {
        // Reports a button click along with the page type set through setPageType. btmName is the
        // button code passed by each caller.
        StatisticsUtils.reportEvent("040|119|10|10", true, "page_type", String.valueOf(pageType), "btm_name", btmName);
    }

    /**
     * Click监听
     */
    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtils reports as too fast are dropped. The edit button toggles edit
        // mode. On leaving edit mode it reports if_remove as 1 when a deletion was seen through
        // PenManager or the adapter reports removals, and 0 otherwise. The scale button enters
        // scale mode and the scale container leaves it, and both report code "4".
        if (v == null) {
            return;
        }
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_favorite_edit) {
            editing = !editing;
            updateEditState();
            if (editing) {
                deletedWhileEditing = false;
                reportClick("3");
            } else {
                boolean ifRemove;
                if (deletedWhileEditing) {
                    ifRemove = true;
                } else {
                    boolean hasDeleted = adapter != null && adapter.hasRemoved();
                    ifRemove = hasDeleted;
                }
                StatisticsUtils.reportEvent("040|119|10|12", true, "page_type", String.valueOf(pageType), "if_remove", String.valueOf(ifRemove ? 1 : 0));
            }
        } else if (v.getId() == R.id.iv_favorite_scale) {
            scaleMode = true;
            refreshScaleMode();
            reportClick("4");
        } else if (v.getId() == R.id.cl_scale_container) {
            scaleMode = false;
            refreshScaleMode();
            reportClick("4");
        }
    }

    /**
     * 配置变化时刷新布局
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // A configuration change reruns the layout with sizeChanged true, so the helper position
        // is reset for the new window.
        super.onConfigurationChanged(newConfig);
        refreshLayout(true);
    }

    /**
     * True only after addView on the decor view succeeded. It guards removeFromWindow.
     */
    private boolean attachedToWindow;

    /**
     * 添加到窗口
     */
    private void addToWindow(Window window) {
        // Adds this view to the decor view, filling it but pushed below the status bar by a top
        // margin of the status bar height. On an exception the flag stays false.
        if (window == null) {
            LogUtils2.debug(TAG, "addToWindow: window is null");
            return;
        }
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = VStatusBarUtils.getStatusBarHeight(mContext);
            FrameLayout windowDecor = (FrameLayout) window.getDecorView();
            windowDecor.addView(this, params);
            attachedToWindow = true;
        } catch (Exception e) {
            LogUtils2.error(TAG, "remove error", e);
        }
    }

    /**
     * 钢笔变化回调
     */
    private PenManager.PenChangeListener penChangeListener = new PenManager.PenChangeListener() {
        @Override
        public void onPenSizeLevelChanged(int type, int curLevel) {
            LogUtils2.debug(TAG, "onPenSizeLevelChanged, penType = " + type + ", sizeLevel = " + curLevel);
            refreshCurPen();
        }

        @Override
        public void onCurrentPenChanged(PenData oldPen, PenData curPen) {
            LogUtils2.debug(TAG, "onCurrentPenChanged, oldType = " + (oldPen == null ? -1 : oldPen.getPenType()) + ", newType = " + (curPen == null ? -1 : curPen.getPenType()));
            refreshCurPen();
        }

        @Override
        public void onDeletedFavoritePen(PenData pen) {
            LogUtils2.debug(TAG, "onDeletedFavoritePen: " + pen);
            onFavoritePenChanged(pen, false);
            if (editing) {
                deletedWhileEditing = true;
            }
        }

        @Override
        public void onAddedFavoritePen(PenData pen) {
            LogUtils2.debug(TAG, "onAddedFavoritePen: " + pen);
            onFavoritePenChanged(pen, true);
        }

        @Override
        public void onPenAlphaChanged(int type, int curAlpha) {
            LogUtils2.debug(TAG, "onPenAlphaChanged, penType = " + type + ", alpha = " + curAlpha);
            refreshCurPen();
        }

        @Override
        public void onPenColorChanged(int type, int curColor) {
            LogUtils2.debug(TAG, "onPenColorChanged, penType = " + type + ", color = " + curColor);
            refreshCurPen();
        }
    };

    /**
     * Reads the pen of the type PenManager reports as current. The panel updates when PenManager's
     * callbacks arrive, not on its own.
     */
    private PenData getCurPen() {
        PenManager penManager = PenManager.getInstance();
        return penManager.getPen(mContext, penManager.getCurPenType(mContext));
    }

    private void refreshCurPen() {
        setCurPen(getCurPen());
    }

    private void onFavoritePenChanged(PenData pen, boolean adding) {
        // Uses pendingShow as the visibility request, so a panel that was asked to show is shown
        // again after the change and one that was hidden stays hidden.
        applyPenChange(pen, adding, pendingShow);
    }

    /**
     * 触摸事件监听
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        // The helper has no touch yet while both raw coordinates are -1. When the first move
        // arrives in that state, a fresh DOWN rebuilt from downEvent is sent before the move, so
        // the drag starts at the original press point and is reported once as code "1". Returning
        // true consumes every touch on the content layout.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (animationHelper != null) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && animationHelper.getTouchRawX() == -1f
                        && animationHelper.getTouchRawY() == -1f) {
                    if (downEvent != null) {
                        MotionEvent downEventFix = MotionEvent.obtain(downEvent.getDownTime(), downEvent.getEventTime(),
                                MotionEvent.ACTION_DOWN, downEvent.getRawX(), downEvent.getRawY(),
                                downEvent.getMetaState());
                        animationHelper.onTouchEvent(downEventFix);
                        reportClick("1");
                    }
                }
                animationHelper.onTouchEvent(event);
            }
            return true;
        }
    };

    /**
     * 适配器监听
     */
    private PenFavoritesAdapter.AdapterListener adapterListener = new PenFavoritesAdapter.AdapterListener() {
        @Override
        public void onItemSelected(PenData pen) {
            if (pen != null) {
                int penType = pen.getPenType();
                PenManager penManager = PenManager.getInstance();
                penManager.switchPen(getContext(), penType);
                penManager.setPenColor(mContext, penType, pen.getColor());
                penManager.setPenAlpha(mContext, penType, pen.getAlpha());
                penManager.setPenSize(mContext, penType, pen.getSizeLevel(), pen.getSizeProgress(), pen.getSize());
                if (2 == penType) {
                    penManager.setExtraParam(mContext, pen.getExtraParam());
                }
            }
            reportClick("2");
        }

        @Override
        public void onItemLongPressed(PenData pen) {
            enterEditing();
        }

        @Override
        public void onItemDeleted(PenData pen) {
            if (pen != null) {
                PenManager.getInstance().deleteFavoritePen(mContext, pen);
            }
        }
    };

    /**
     * Starts the panel height animation when item add or remove animations start, so rows and
     * panel resize together. An empty list is skipped.
     */
    private FavoritesItemAnimator.AnimatorListener itemAnimatorListener = new FavoritesItemAnimator.AnimatorListener() {
        @Override
        public void onAddStarting() {
            refreshIfNotEmpty();
        }

        @Override
        public void onRemoveStarting() {
            refreshIfNotEmpty();
        }

        private void refreshIfNotEmpty() {
            if (adapter == null) {
                return;
            }
            if (adapter.getItemCount() == 0) {
                return;
            }
            startHeightAnimation(false);
        }
    };

    /**
     * Disables the adapter's own item animation, cancels any running set, and animates from
     * lastSideHeight to the new total height. A height animator exists only when the height
     * differs, and the cross-fade is built only when isScroll is true. The set is started only if
     * a height animator exists. lastSideHeight is updated right away, so a later call starts from
     * this target even if this animation is cut short.
     */
    private void startHeightAnimation(boolean isScroll) {
        if (adapter != null) {
            adapter.setAnimEnabled(false);
        }
        if (setAnimator != null && setAnimator.isRunning()) {
            setAnimator.cancel();
        }
        setAnimator = new AnimatorSet();
        int targetHeight = getSideViewTotalHeight();
        ValueAnimator heightAnimator = null;
        boolean limited = false;
        if (targetHeight != lastSideHeight) {
            limited = animationHelper != null && animationHelper.isHeightLimited(targetHeight);
            heightAnimator = createHeightAnimator(lastSideHeight, targetHeight, limited, isScroll);
        }
        ValueAnimator alphaAnimator = null;
        if (isScroll) {
            alphaAnimator = getBtAlphaAnimator();
        }
        if (heightAnimator != null && alphaAnimator != null) {
            setAnimator.playTogether(heightAnimator, alphaAnimator);
            setAnimator.start();
        } else if (heightAnimator != null) {
            setAnimator.play(heightAnimator);
            setAnimator.start();
        }
        lastSideHeight = targetHeight;
    }

    /**
     * 更新 item 限制信息
     */
    private void updateItemLimit(Activity activity) {
        // Works out how many full rows fit in the available height. Example: 664px with 60px rows
        // gives 11, which is at least 5, so no limit applies. 250px gives 4, so the list is capped
        // at 4 rows.
        int availableHeight = computeAvailableHeight(activity);
        int totalItemCount = (int) (availableHeight / mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_height));
        if (totalItemCount >= 5) {
            needLimitHeight = false;
        } else {
            needLimitHeight = true;
            limitItemCount = totalItemCount;
        }
    }

    /**
     * 更新大图标钢笔
     */
    private void updateScalePen(boolean selRemove, PenData data) {
        // selRemove decides whether the large pen is drawn as selected. A null pen leaves the
        // large pen as it was.
        if (data == null) {
            return;
        }
        scaleContainer.setPenSelected(selRemove);
        scaleContainer.setPenData(data);
    }

    /**
     * 设置窗口限制
     */
    private void applyWindowLimit(Activity activity, boolean heightSet) {
        // Creates the helper if needed and gives it the inset flags, multi-window density scaling
        // and lastSideHeight, then rebuilds its animator. The position is reset only when
        // heightSet is true, and is then applied either way.
        if (animationHelper == null) {
            initAnimationHelper();
        }
        animationHelper.setTopInsetEnabled(limitTopBar);
        animationHelper.setBottomInsetEnabled(limitBottomBar);
        animationHelper.setScaleWithDensity(ScreenUtils.isMultiWindow(activity));
        animationHelper.setNeedRefresh(true);
        animationHelper.setWindowHeight(lastSideHeight);
        animationHelper.initAnimator();
        if (heightSet) {
            animationHelper.resetPosition();
        }
        animationHelper.applyPosition();
    }

    /**
     * 刷新 Size
     */
    private void refreshLayout(boolean sizeChanged) {
        // Does nothing when the list is empty or the context is not an Activity. Limits are
        // computed first because getSideViewTotalHeight reads needLimitHeight and limitItemCount,
        // and the height animation runs before applyWindowLimit because it updates lastSideHeight,
        // which that method passes to the helper.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        Context mContext = this.mContext;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            setLimitInfoByWindowState(activity);
            startHeightAnimation(false);
            resetGravity();
            applyWindowLimit(activity, sizeChanged);
        }
    }

    /**
     * 动画属性
     */
    private ValueAnimator getBtAlphaAnimator() {
        // Cross-fade between the list and the large pen: 150ms when entering scale mode, 300ms
        // otherwise. In scale mode the list and both masks fade out while the large pen fades in,
        // and the reverse otherwise. Both are visible while it runs, and on end the faded-out one
        // becomes GONE.
        ValueAnimator alphaAnimator = AnimationUtils2.createFloatAnimator(0.0f, 1.0f, scaleMode ? 150L : 300L,
                AnimationUtils2.STANDARD_INTERPOLATOR);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (listContainer != null) {
                    listContainer.setAlpha(scaleMode ? (1f - value) : value);
                }
                if (maskViewTop != null) {
                    maskViewTop.setAlpha(scaleMode ? (1f - value) : value);
                }
                if (maskViewBottom != null) {
                    maskViewBottom.setAlpha(scaleMode ? (1f - value) : value);
                }
                if (scaleContainer != null) {
                    scaleContainer.setAlpha(!scaleMode ? (1f - value) : value);
                }
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                if (listContainer != null) {
                    listContainer.setVisibility(VISIBLE);
                }
                if (scaleContainer != null) {
                    scaleContainer.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (listContainer != null) {
                    listContainer.setVisibility(scaleMode ? GONE : VISIBLE);
                }
                if (scaleContainer != null) {
                    scaleContainer.setVisibility(scaleMode ? VISIBLE : GONE);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        return alphaAnimator;
    }

    /**
     * 退出编辑状态
     */
    private void clearEditing() {
        // Leaves edit mode only if it is on, so updateEditState and its button animation do not
        // run needlessly.
        if (editing) {
            editing = false;
            updateEditState();
        }
    }

    /**
     * 重置 Gravity
     */
    private void resetGravity() {
        // Anchors the card at the top start corner of this full-window view, overriding whatever
        // gravity the layout file set.
        if (cardShadowLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardShadowLayout.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.START;
            cardShadowLayout.setLayoutParams(params);
        }
    }

    /**
     * 设置当前生效的钢笔
     */
    private void setCurPen(PenData curPen) {
        // Records the pen and passes it to the adapter. In scale mode the large pen shows the
        // current pen, marked selected, if it is among the favourites, and otherwise the first
        // favourite unselected. Example: favourites A, B with current pen C shows A unselected,
        // while current pen B shows B selected.
        this.curPen = curPen;
        if (adapter == null) {
            return;
        }
        adapter.setCurPen(curPen);
        if (!scaleMode) {
            return;
        }
        List<PenData> penDataList = adapter.getPenList();
        if (penDataList == null || penDataList.isEmpty()) {
            return;
        }
        boolean selRemove = false;
        for (int i = 0; i < penDataList.size(); i++) {
            if (PenUtils.isSamePen(penDataList.get(i), curPen)) {
                selRemove = true;
                break;
            }
        }
        PenData scalePen = selRemove ? curPen : penDataList.get(0);
        updateScalePen(selRemove, scalePen);
    }

    /**
     * 进入编辑状态
     */
    private void enterEditing() {
        // Only acts on the change from off to on, so repeated long presses do not re-run the
        // edit-button animation.
        if (!editing) {
            editing = true;
            updateEditState();
        }
    }

    /**
     * 设置侧滑栏是否可见
     */
    private void setSideViewVisible(boolean penSelected) {
        // Shows only when the panel is hidden, visibility is requested and there is at least one
        // favourite, leaving edit mode first so the panel never opens mid-edit. Hides when it is
        // not already GONE and visibility is not requested.
        if (getVisibility() != VISIBLE && penSelected) {
            if (adapter == null || adapter.getItemCount() <= 0) {
                return;
            }
            clearEditing();
            animateSideView(true);
        } else if (getVisibility() != GONE && !penSelected) {
            animateSideView(false);
        }
    }

    /**
     * 收藏钢笔增删后刷新列表与可见性
     */
    private void applyPenChange(PenData pen, boolean isAdd, boolean penSelected) {
        // When adding to a non-empty list, scrolls to the first row before the adapter update. The
        // adapter then adds or removes the pen. In scale mode an added pen becomes the selected
        // large pen. Removing the pen held as current shows the first remaining favourite
        // unselected and clears curPen. Finally the panel is shown or hidden according to
        // penSelected.
        if (isAdd && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
        adapter.updatePen(pen, isAdd);
        if (scaleMode) {
            if (isAdd) {
                curPen = pen;
                updateScalePen(true, pen);
            } else if (PenUtils.isSamePen(pen, curPen) && !adapter.getPenList().isEmpty()) {
                curPen = null;
                updateScalePen(false, adapter.getPenList().get(0));
            }
        }
        if (penSelected) {
            show();
        } else {
            animateSideView(false);
        }
    }

    /**
     * 设置限制状态
     */
    private void setLimitInfoByWindowState(Activity activity) {
        // The window-type value from the responsive-layout helper picks the limits. Type 1 limits
        // both bars with no item cap. In multi-window both bars are limited and the cap is
        // computed. Otherwise only the top bar is limited and the cap is computed.
        int smallWindowType = com.vivo.responsivecore.b_2.l().f(activity).a();
        if (smallWindowType == 1) {
            needLimitHeight = false;
            limitTopBar = true;
            limitBottomBar = true;
            LogUtils2.debug(TAG, "set limit type 1 : current =" + smallWindowType);
        } else if (ScreenUtils.isMultiWindow(activity)) {
            limitTopBar = true;
            limitBottomBar = true;
            updateItemLimit(activity);
            LogUtils2.debug(TAG, "set limit type 2 : mNeedLimitHeight=" + needLimitHeight + ";current =" + smallWindowType);
        } else if (ScreenUtils.isMultiWindow(activity)) {
            limitTopBar = true;
            limitBottomBar = false;
            updateItemLimit(activity);
            LogUtils2.debug(TAG, "set limit type 3 : mNeedLimitHeight=" + needLimitHeight + ";current =" + smallWindowType);
        } else {
            limitTopBar = true;
            limitBottomBar = false;
            updateItemLimit(activity);
            LogUtils2.debug(TAG, "set limit type 4 : mNeedLimitHeight=" + needLimitHeight + ";current =" + smallWindowType);
        }
    }

    /**
     * 页面来源
     */
    public void setPageType(int pageType) {
        // Sent as page_type with every click report.
        this.pageType = pageType;
    }

    /**
     * 计算侧边栏总高度
     */
    private int getSideViewTotalHeight() {
        // Full panel height. In scale mode it is the large item height plus two shadows. Otherwise
        // it is list height + 8dp + bottom container + two shadows. Example at density 1: 3 rows
        // of 60px give 180 + 8 + 48 + 20 = 256.
        float sideHeight = 0f;
        if (scaleMode) {
            sideHeight += mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_sacle_height);
        } else {
            sideHeight += getRecyclerViewHeight();
            sideHeight += DensityUtils2.dp2px(8.0F);
            sideHeight += mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_bottom_container_height);
        }
        sideHeight += 2 * mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_shadow_width);
        return (int) sideHeight;
    }

    /**
     * 获取除列表外的高度（用于计算可用高度）
     */
    private int getSideViewTotalHeightWithoutList() {
        // Same sum as getSideViewTotalHeight without the list rows, used to find the space the
        // list may fill.
        float sideHeight = 0f;
        if (scaleMode) {
            sideHeight += mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_sacle_height);
        } else {
            sideHeight += DensityUtils2.dp2px(8.0F);
            sideHeight += mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_bottom_container_height);
        }
        sideHeight += 2 * mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_shadow_width);
        return (int) sideHeight;
    }

    /**
     * Row count times row height, capped at limitItemCount rows when needLimitHeight is set and at
     * the list maximum otherwise. Example: 7 rows of 60px with a 300px maximum gives 300, and with
     * a 4-row limit gives 240.
     */
    private float getRecyclerViewHeight() {
        if (adapter != null) {
            float height = adapter.getItemCount() * mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_height);
            float windowHeight = needLimitHeight
                    ? (limitItemCount * mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_height))
                    : mContext.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_list_max_height);
            height = Math.min(height, windowHeight);
            return height;
        }
        return 0;
    }
}
