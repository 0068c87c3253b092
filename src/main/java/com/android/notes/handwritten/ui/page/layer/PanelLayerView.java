/*
 * Builds a floating layer panel from an inflated layout: a layer list with drag-to-reorder, add
 * and cancel buttons, and a top strip that moves the whole panel inside its parent. Touches on
 * that strip move the view by raw-coordinate deltas, clamped to the parent. On release they may
 * start a frame-driven fling that decays by friction and bounces at the edges. The position is
 * also kept as ratioX and ratioY, fractions of the parent's free space, which are refreshed after
 * moves and flings and reapplied after layout or configuration changes. Button clicks and reorder
 * results go to the OnLayerItemClickListener, and list changes trigger a posted vertical clamp.
 */
package com.android.notes.handwritten.ui.page.layer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.page.layer.animation.BounceRecyclerContainer;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.widget.NotesSymbolImageView;
import com.torviria.widget.scrollbar.f_2;
import com.torviria.widget.scrollbar.g_2;

import java.util.ArrayList;
import java.util.List;

import layerdrag.LayerDragManager;
import layerdrag.OnLayerItemClickListener;

import layeranim.LayerItemAnimator;

public class PanelLayerView extends FrameLayout {

    public static float initialScale = 1.0f;

    // 视图组件
    private LinearLayout backgroundLayout = null;  // 图层面板背景
    private FrameLayout panelContainer = null;     // 图层面板容器
    private ConstraintLayout topMoveLayout = null; // 顶部拖动区域
    private g_2 scrollBar;
    private NotesSymbolImageView cancelButton;
    private FrameLayout dragFrameView;             // 拖拽时使用的容器

    private boolean isInitialized = false;
    private boolean isLaidOut = false;
    // 位置分配比例X（左右移动）
    private float ratioX = 0.96428573f;
    // 位置分配比例Y（上下移动）
    private float ratioY = 0.42210618f;

    // 滑动速度
    private VelocityTracker velocityTracker;
    /**
     * Upper bound in pixels per second passed to computeCurrentVelocity, so a fling never starts
     * faster than the platform's scaled maximum.
     */
    private final int maxFlingVelocity;
    /**
     * Raw screen coordinates of the last handled strip event; each MOVE step measures its delta
     * from these.
     */
    float lastTouchX, lastTouchY;
    /**
     * Becomes true once the strip gesture exceeds touch slop; until then small jitters neither
     * move the panel nor cancel a list drag.
     */
    boolean isMoving = false;

    // fling 惯性速度
    private float flingVelocityX = 0, flingVelocityY = 0;
    /**
     * Timestamp of the previous fling frame from System.nanoTime, used to turn a velocity into a
     * per-frame distance.
     */
    private long lastFrameNanos;

    private DragLockRecyclerView recyclerView;

    private NotesSymbolImageView addButton;
    private PanelLayerAdapter panelLayerAdapter;
    private OnLayerItemClickListener itemClickListener;
    private LayerDragManager dragManager;

    private List layerList = new ArrayList();

    // BounceContainer for edge-pull spring animation
    BounceRecyclerContainer bounceContainer;

    public PanelLayerView(@NonNull Context context,FrameLayout dragFrame) {
        this(context, null,dragFrame);
    }

    public PanelLayerView(@NonNull Context context, @Nullable AttributeSet attrs,FrameLayout dragFrame) {
        this(context, attrs, 0,dragFrame);
    }

    public PanelLayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,FrameLayout dragFrame) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews because the drag manager is built with this frame;
        // setDragFrameView later only changes this field, not the manager already created.
        dragFrameView = dragFrame;
        View view = FrameLayout.inflate(context, R.layout.handwritten_layer_view, this);
        setClickable(true);
        setFocusable(true);
        initViews(context, dragFrameView);

        DisplayUtils.adaptLayout(view);

        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    }

    /**
     * Keeps the g_2 in the scrollBar field and returns the f_2 built from it.
     */
    private f_2 createScrollBar(RecyclerView recyclerView) {
        scrollBar = new g_2(recyclerView);
        return scrollBar.e(0, 0, 0, 0).a();
    }

    private void initViews(Context context,FrameLayout dragFrame) {

        panelContainer = findViewById(R.id.fl_panel_view);
        topMoveLayout = findViewById(R.id.cl_top_move);
        backgroundLayout = findViewById(R.id.panel_view_bg);
        ViewUtils2.applyViewStyle(backgroundLayout, 0);
        ViewUtils2.refreshTheme();
        backgroundLayout.setAlpha(1f);
        addButton = findViewById(R.id.layer_add);
        cancelButton = findViewById(R.id.layer_cancel);

        recyclerView = findViewById(R.id.layer_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        panelLayerAdapter = new PanelLayerAdapter(context,layerList);
        recyclerView.setAdapter(panelLayerAdapter);
        // The adapter must exist before the manager, which takes the list, the drag frame and the
        // adapter; the adapter then gets the manager back, so both sides are linked.
        dragManager = new LayerDragManager(recyclerView,dragFrame,panelLayerAdapter);
        panelLayerAdapter.setDragManager(dragManager);

        //图层拖动换位时回调
        dragManager.setOnItemMoveListener((fromPosition, toPosition) -> onLayerMoved(fromPosition, toPosition));

        // 图层列表变化时，RecyclerView measure 到内容高度，限位防止裁切
        panelLayerAdapter.setOnAdapterChangeListener(new PanelLayerAdapter.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged() {
                // Posted clamp keeps the panel inside the parent vertically after the list's
                // measured height changes, for example when an added layer makes the panel grow
                // past the bottom edge.
                requestClampPosition();
            }
        });

        // 初始化BounceContainer用于边缘拉伸弹簧动画
        bounceContainer = findViewById(R.id.bounce_container);
        bounceContainer.setRecyclerView(recyclerView);
        // 将拖拽管理器关联到BounceContainer
        bounceContainer.setDragManager(dragManager);

        // The list uses the drag manager's own animator, so item moves during a reorder are
        // animated by it.
        LayerItemAnimator itemAnimator = dragManager.getItemAnimator();
        // 使用拖拽管理器提供的LayerItemAnimator
        recyclerView.setItemAnimator(itemAnimator);
        // 初始化滚动条
        f_2 scrollBar = createScrollBar(recyclerView);
        recyclerView.setVerticalScrollBarEnabled(false);
        scrollBar.i0(true);
        // 延迟初始化设置，确保View完全准备好
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollBar.j0(true);
            }
        });

        addButton.setOnClickListener(this::onAddClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        topMoveLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tracker is created lazily per gesture and recycled on UP or CANCEL, so each
                // gesture starts with an empty history.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // The tracker gets a copy moved to raw screen coordinates because the panel itself
                // moves during the drag; view-local coordinates would shift with it and distort
                // the velocity. The copy is recycled right after it is recorded.
                MotionEvent vEvent = MotionEvent.obtain(event);
                vEvent.setLocation(event.getRawX(), event.getRawY());
                velocityTracker.addMovement(vEvent);
                vEvent.recycle();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        isMoving = false;
                        // A new touch halts any fling still running, so the finger takes over the
                        // position at once.
                        stopFling();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastTouchX;
                        float dy = event.getRawY() - lastTouchY;
                        // Slop is tested on the sum of both axes: with a slop of 8 px, a move of 5
                        // px right and 4 px down (sum 9) starts moving the panel.
                        if (!isMoving && (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                            isMoving = true;
                            if (dragManager != null) {
                                // Starting a panel move cancels any list-item drag in progress,
                                // and the parent is asked not to intercept, so it cannot take the
                                // rest of the gesture.
                                dragManager.cancelDrag();
                            }
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (isMoving) {
                            moveByDelta(dx, dy);
                            // The reference point advances only while moving, so before slop is
                            // crossed dx and dy keep growing from the down point.
                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragManager != null && dragManager.isDragging()) {
                            isDragActive = false;
                            dragManager.finishDrag();
                        }
                        if (isMoving) {
                            // Velocity is in pixels per second, capped at maxFlingVelocity. A
                            // combined speed of 50 or less does not fling: vx 30 and vy 40 give
                            // exactly 50, so the panel stays where it was released.
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            float vx = velocityTracker.getXVelocity();
                            float vy = velocityTracker.getYVelocity();
                            if (Math.hypot(vx, vy) > 50) {
                                startFling(vx, vy);
                            }
                        }
                        isMoving = false;
                        StatisticsUtils.reportTrace("040|120|14|13",
                                true);
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        // 拖动/停止后，更新比例位置
                        updateRatioFromPosition();
                        return true;
                }
                // Other actions, such as a second pointer going down, are not consumed.
                return false;
            }
        });

    }

    private void onCancelClick(View v) {
        StatisticsUtils.reportTrace("040|120|14|10", true,
                "button", "2", "layer_num", String.valueOf(panelLayerAdapter.getList().size()));
        if (itemClickListener != null) {
            itemClickListener.onCancel();
        }
    }

    private void onAddClick(View v) {
        // Taps within 500 ms of the previous one on the add button are ignored.
        if (FastClickUtils.isFastClickWithin(addButton, 500L)) {
            return;
        }
        // The statistic carries the current layer count before the listener is told to add a
        // layer.
        StatisticsUtils.reportTrace("040|120|14|10", true,
                "button", "1", "layer_num", String.valueOf(panelLayerAdapter.getList().size()));
        if (itemClickListener != null) {
            itemClickListener.onAddLayer();
        }
    }

    private int[] panelLocation = new int[2];
    private int[] anchorLocation = new int[2];

    /**
     * 触摸时更改图层面板容器alpha，用来实现半透明
     */
    public void updatePanelAlphaForTouch(MotionEvent event, View anchor) {
        if (anchor == null) {
            return;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        backgroundLayout.getLocationOnScreen(panelLocation);
        anchor.getLocationOnScreen(anchorLocation);

        // The rectangle is the panel background expressed in the anchor's coordinates, enlarged by
        // 20 dp at the right and bottom only. E.g. background at screen (100,200), anchor at
        // (0,50), background 300×400, 10 dp = 30 px: the rect is (100,150)–(460,610).
        Rect rectButton = new Rect(
                panelLocation[0] - anchorLocation[0],
                panelLocation[1] - anchorLocation[1],
                panelLocation[0] - anchorLocation[0] + backgroundLayout.getWidth() + DensityUtils.dpToPxInContext(anchor.getContext(), 10) * 2,
                panelLocation[1] - anchorLocation[1] + backgroundLayout.getHeight() + DensityUtils.dpToPxInContext(anchor.getContext(), 10) * 2
        );

        // 拖拽进入图层面板区域时，整体半透明
        if (action == MotionEvent.ACTION_MOVE) {
            // Event coordinates are compared with this rectangle directly, so the caller must pass
            // an event whose coordinates are relative to the anchor.
            if (event.getX() >= rectButton.left && event.getX() <= rectButton.right
                    && event.getY() >= rectButton.top && event.getY() <= rectButton.bottom) {
                backgroundLayout.setAlpha(0.6f);
            } else {
                backgroundLayout.setAlpha(1f);
            }
        } else {
            // Any action other than MOVE, such as UP, restores full opacity, so the panel does not
            // stay translucent after the gesture.
            backgroundLayout.setAlpha(1f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts: touches on the list and buttons go to the children, and panel moves
        // come only from the top strip's listener.
        return false;
    }


    @Nullable
    public PanelLayerAdapter getPanelLayerAdapter() {
        return panelLayerAdapter;
    }

    public void setDragFrameView(FrameLayout dragFrame) {
        dragFrameView = dragFrame;
    }

    public float getRatioX() { return ratioX; }

    public void setRatioX(float ratioX) { this.ratioX = ratioX; }

    public float getRatioY() { return ratioY; }

    public void setRatioY(float ratioY) { this.ratioY = ratioY; }

    public void setOnItemCLickListener(OnLayerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ── 配置变化（如旋转屏）：重置拖拽状态，并按保存的比例恢复位置 ──
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cancelling the list drag is posted, so it runs after the configuration change has been
        // dispatched.
        post(() -> refreshDragManager());
        // 旋转屏恢复：记录新方向坐标 → 应用保存的比例位置
        if (panelContainer == null) {
            return;
        }
        if (dragFrameView == null) {
            return;
        }
        // 第一步：将当前旋转后的位置反算为新方向的 Ratio（记录屏幕方向坐标）
        updateRatioFromPosition();
        // 第二步：根据保存的 Ratio + 当前新方向的屏幕尺寸计算目标位置（延迟到 View 布局完成后执行）
        if (getVisibility() == VISIBLE) {
            // Reapplying is posted so that it uses the sizes of the new orientation: ratioX 0.5
            // puts x at 350 for a free width of 700, and at 750 for a free width of 1500.
            post(() -> restoreRatioPosition());
        }
    }

    private void refreshDragManager() {
        if (dragManager != null) {
            dragManager.cancelDrag();
        }
    }

    private void restoreRatioPosition() {
        applyRatioPosition();
    }

    /**
     * 首次挂载到父容器后，延迟应用保存的比例位置
     */
    private void applyRatioPositionOnLayout() {
        // A zero width or height means layout has not finished, so the ratio cannot be mapped yet.
        if (getWidth() > 0 && getHeight() > 0) {
            // View 已有尺寸，直接应用比例位置
            applyRatioPosition();
        } else {
            // View 尚未完成布局，延迟到下一帧执行
            post(this::applyRatioPositionWhenReady);
        }
    }

    /**
     * 应用比例位置到当前视图（供外部需要时手动重新应用）
     */
    public void applyRatioPosition() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // The ratio maps onto the free space, not the whole parent: a parent 1080 wide and a panel
        // 360 wide give maxX 720, and ratioX 0.5 puts the left edge at 360.
        final float maxX = parent.getWidth() - getWidth();
        final float maxY = parent.getHeight() - getHeight();
        // Nothing is applied while a ratio is below edgeThreshold or the free space is no larger
        // than it; with edgeThreshold at its default of 0, this skips a parent that leaves no free
        // space.
        if (ratioX < edgeThreshold || ratioY < edgeThreshold
                || maxX <= edgeThreshold || maxY <= edgeThreshold) {
            return;
        }
        float targetX = Math.max(0, Math.min(ratioX * maxX, maxX));
        float targetY = Math.max(0, Math.min(ratioY * maxY, maxY));
        setX(targetX);
        setY(targetY);
    }

    /**
     * 等待 View 布局完成后应用比例位置（首次显示时避免 width/height 为 0）
     */
    public void applyRatioPositionWhenReady() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // With applyRatioPositionOnLayout this forms a posted loop that retries until the panel
        // has a size, and it ends as soon as the panel is not visible.
        post(() -> applyRatioPositionOnLayout());
    }

// ==================== 触摸手势支持（拖拽 / Fling）====================

    private boolean isDragActive = false;

    /**
     * Cleared by stopFling, which makes any run of flingRunnable that still fires return at once.
     */
    private boolean isFlinging = false;
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFlinging) return;

            long nowNanos = System.nanoTime();
            // Elapsed time is measured each frame, so distance follows real time; a gap above 50
            // ms, such as after a stall, counts as one 60 Hz frame so the panel does not jump.
            float dtSeconds = (nowNanos - lastFrameNanos) / 1_000_000_000f;
            lastFrameNanos = nowNanos;
            if (dtSeconds > 0.05f) { // 防止卡顿时跳步过大
                dtSeconds = 1f / 60f;
            }

            float deltaX = flingVelocityX * dtSeconds;
            float deltaY = flingVelocityY * dtSeconds;

            float newX = getX() + deltaX;
            float newY = getY() + deltaY;

            View parent = (View) getParent();
            if (parent == null) return;

            float maxX = parent.getWidth() - getWidth();
            float maxY = parent.getHeight() - getHeight();

            // Hitting an edge pins the panel there and reverses the velocity at 30 percent: 800
            // px/s into an edge becomes -240 px/s, a small bounce. Friction is skipped on that
            // frame.
            if (newX < 0) {
                newX = 0;
                flingVelocityX = -flingVelocityX * 0.3f;
            } else if (newX > maxX) {
                newX = maxX;
                flingVelocityX = -flingVelocityX * 0.3f;
            } else {
                // Friction is scaled to 1/60 s steps: at 60 Hz the speed is multiplied by 0.92
                // each frame, and a 1/30 s step multiplies it by 0.92 squared, about 0.846, so the
                // decay does not depend on frame rate.
                flingVelocityX *= (float) Math.pow(FLING_FRICTION, dtSeconds * 60f);
            }

            if (newY < 0) {
                newY = 0;
                flingVelocityY = -flingVelocityY * 0.3f;
            } else if (newY > maxY) {
                newY = maxY;
                flingVelocityY = -flingVelocityY * 0.3f;
            } else {
                flingVelocityY *= (float) Math.pow(FLING_FRICTION, dtSeconds * 60f);
            }

            setX(newX);
            setY(newY);

            // The fling ends once the combined speed drops below 50 px/s, and the ratios are then
            // taken from where it stopped; otherwise the next frame is scheduled.
            if (Math.hypot(flingVelocityX, flingVelocityY) < 50) {
                stopFling();
                updateRatioFromPosition();
            } else {
                postOnAnimation(this);
            }
        }
    };

    /**
     * 应用比例位置的最小阈值，比例或可移动范围低于该值时不应用
     */
    public static float edgeThreshold;

    /**
     * 惯性衰减系数：每帧（1/60 秒）保留的速度比例
     */
    private static final float FLING_FRICTION = 0.92f;


    /**
     * 根据当前位置更新比例值（供外部在拖动结束后调用）
     */
    public void updateRatioFromPosition() {
        // Ratios are fractions of the free space, clamped to [0,1]: x 360 in a free width of 720
        // gives 0.5. Nothing changes when the panel is hidden or detached, or when it fills the
        // parent in either direction, which also avoids dividing by zero.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        final float maxX = parent.getWidth() - getWidth();
        final float maxY = parent.getHeight() - getHeight();
        if (maxX <= 0 || maxY <= 0) {
            return;
        }
        ratioX = getX() / maxX;
        ratioY = getY() / maxY;
        ratioX = Math.max(0f, Math.min(ratioX, 1f));
        ratioY = Math.max(0f, Math.min(ratioY, 1f));
    }

    /**
     * Each step is clamped to [0, max] on both axes, so a drag past an edge stops there; the
     * caller still moves its reference point to the finger, so the overshoot is dropped.
     */
    private void moveByDelta(float dx, float dy) {
        View parent = (View) getParent();
        if (parent == null) return;
        float newX = getX() + dx;
        float newY = getY() + dy;
        float maxX = parent.getWidth() - getWidth();
        float maxY = parent.getHeight() - getHeight();
        newX = Math.max(0, Math.min(newX, maxX));
        newY = Math.max(0, Math.min(newY, maxY));
        setX(newX);
        setY(newY);
    }

    /**
     * The timestamp starts now, so the first frame covers only the time until the next animation
     * frame.
     */
    private void startFling(float vx, float vy) {
        flingVelocityX = vx;
        flingVelocityY = vy;
        isFlinging = true;
        lastFrameNanos = System.nanoTime();
        postOnAnimation(flingRunnable);
    }

    private void stopFling() {
        isFlinging = false;
        flingVelocityX = 0;
        flingVelocityY = 0;
        // Also removes a pending frame callback, so no further step is queued.
        removeCallbacks(flingRunnable);
    }

    /**
     * 图层拖动换位后通知监听器
     */
    private void onLayerMoved(int fromPosition, int toPosition) {
        if (itemClickListener != null) {
            itemClickListener.onLayerMoved(fromPosition, toPosition);
        }
    }

    /**
     * 请求重新校正图层面板的 Y 位置。
     * 当图层列表变化导致 RecyclerView 尺寸变化时调用。
     * 使用 post 延迟到下一帧执行，确保 View 已完成布局。
     */
    public void requestClampPosition() {
        // A hidden panel is not clamped.
        if (getVisibility() != VISIBLE) {
            return;
        }
        post(() -> {
            clampVertical();
        });
    }

    /**
     * 校正图层面板的垂直位置，防止被裁切。
     */
    private void clampVertical() {
        View parent = (View) getParent();
        if (parent == null) return;
        int parentH = parent.getHeight();
        if (parentH <= 0) return;

        float y = getY();
        float bottom = y + getHeight();
        int topOffset = DensityUtils.dpToPx(0);
        float parentAvailableHeight = parentH - topOffset;

        // When the bottom runs past the parent, the panel moves up by the overflow: y 900, height
        // 400 and parent height 1200 give bottom 1300, so y becomes 800.
        if (bottom > parentAvailableHeight) {
            setY(y - (bottom - parentAvailableHeight));
        }
        // The starting top is checked here, and a panel that began above topOffset is pinned to
        // it.
        if (y < topOffset) {
            setY(topOffset);
        }
    }

}
