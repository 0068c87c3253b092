/*
 * Wraps a RecyclerView and gives it a rubber-band vertical offset when the list is already at its
 * top or bottom edge. Two inputs feed the same translationOffset. Direct finger drags are taken
 * over by onInterceptTouchEvent once the list is at an edge, and dispatchTouchEvent then routes
 * them to onDragMove. Unconsumed touch nested scroll from the list is applied by applyScrollDelta.
 * Lifting the finger or ending the nested scroll calls startBounceBack, which animates the
 * translation back to zero; while a LayerDragManager drag is active, its callbacks switch
 * dragState so moves go to the manager instead.
 */
package com.android.notes.handwritten.ui.page.layer.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

import com.android.notes.handwritten.ui.page.layer.DragLockRecyclerView;

import layerdrag.LayerDragManager;

/**
 * BounceRecyclerContainer — 持有 RecyclerView 的容器，列表滑到边界后继续拖动或滚动时对 RecyclerView 做弹性位移
 */
public class BounceRecyclerContainer extends FrameLayout implements NestedScrollingParent2 {

    // 拖动状态枚举，分别表示空闲/子图层拖拽/整体弹性滑动三种状态
    private static final int DRAG_STATE_IDLE = 0;       // 空闲状态，无拖拽操作
    private static final int DRAG_STATE_CHILD = 1;      // 子图层拖拽状态，由 LayerDragManager 驱动
    private static final int DRAG_STATE_BOUNCE = 2;     // 整体弹性滑动状态，列表滑到边界后拖动

    // 位移上限参数
    private static final float MAX_BOUNCE_OFFSET = 850f;    // 弹性最大位移偏移量（像素）

    private LayerDragManager dragManager;                   // 子图层拖拽管理器，负责处理图层拖拽逻辑
    private DragLockRecyclerView recyclerView;              // 列表视图，容器的受控内容，可被弹性形变
    private float touchStartY;                              // 手指按下的 Y 坐标（容器坐标系）
    private int touchSlop;                                  // 判定方向识别的最小移动距离，值越大越不灵敏
    private float rawDownX;                                 // 手指按下的 X 坐标（屏幕坐标系）
    private float rawDownY;                                 // 手指按下的 Y 坐标（屏幕坐标系）

    private int dragState = DRAG_STATE_IDLE;                // 当前拖拽状态，默认为空闲状态
    /**
     * Logical offset. It is set to 0 as soon as a bounce-back starts while the view's real
     * translationY is still animating, so ACTION_DOWN re-reads translationY when it cancels the
     * spring.
     */
    private float translationOffset = 0;                    // 当前容器已产生的弹性位移量
    /**
     * Zero means there is no previous frame, so onDragMove only records the position.
     */
    private float lastTouchY;                               // 上一帧的手指 Y 坐标，用于计算每帧位移增量
    private ValueAnimator springAnimator;                   // 弹性回弹动画器，用于播放位移归零的弹簧效果

    public BounceRecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 根据位移量计算弹性回弹动画时长
     */
    private long getBounceDuration(float offset) {
        // Bigger offsets get longer returns. The caller passes the absolute offset, so 250 px
        // gives 320 ms and anything from 500 up gives 520 ms.
        if (offset < 120) return 220;
        if (offset < 300) return 320;
        if (offset < 500) return 420;
        return 520;
    }

    /**
     * 整体弹性拖拽时，按手指每帧的移动量更新列表位移
     */
    private void onDragMove(MotionEvent ev) {
        float currentY = ev.getY();
        // The first frame after a reset has no baseline, so it only stores the position and moves
        // nothing.
        if (lastTouchY == 0) { lastTouchY = currentY; return; }
        float delta = currentY - lastTouchY;
        lastTouchY = currentY;

        // 随位移增大，跟手系数逐渐减小：前期跟手，后期越拉越慢
        float ratio = Math.min(1f, Math.abs(translationOffset) / MAX_BOUNCE_OFFSET);
        // Example: at an offset of 300 the ratio is about 0.35, so damping is 0.55 and a 20 px
        // finger move adds 11 px. Past 510 px (ratio 0.6) only a quarter of the movement is kept.
        float damping = ratio < 0.3f ? 0.8f : ratio < 0.6f ? 0.55f : 0.25f;
        translationOffset += delta * damping;
        // Keeps the list within ±850 px however far the finger goes.
        translationOffset = Math.max(-MAX_BOUNCE_OFFSET, Math.min(MAX_BOUNCE_OFFSET, translationOffset));

        recyclerView.setTranslationY(translationOffset);
    }

    /**
     * 列表滚到顶/底后继续滚动 —— translationY 跟随滚动方向（阻尼逐渐增大，越拉越慢）
     */
    private void applyScrollDelta(float dy) {
        // Nested scroll dy is positive when the list scrolls toward its end, that is when the
        // finger moves up. It is negated so the list shifts the same way the finger moves.
        float delta = -dy;
        // 随位移逐渐增加阻尼：前期丝滑，后期沉重减速（不总是一样阻尼）
        float ratio = Math.min(1f, Math.abs(translationOffset) / MAX_BOUNCE_OFFSET);

        // 阻尼不断升高：0.45 → 0.3 → 0.18
        float damping = ratio < 0.3f ? 0.45f : ratio < 0.6f ? 0.30f : 0.18f;

        // Example: 40 px unconsumed at rest gives ratio 0 and damping 0.45, so the list moves up
        // 18 px. These factors are lower than in onDragMove, so overscroll coming from the list
        // stretches less than a direct drag.
        translationOffset += delta * damping;
        translationOffset = Math.max(-MAX_BOUNCE_OFFSET, Math.min(MAX_BOUNCE_OFFSET, translationOffset));
        recyclerView.setTranslationY(translationOffset);
    }

    /**
     * 判断列表是否滚到底部（留 10px 容差）
     */
    private boolean isAtBottom() {
        // Remaining distance is range minus extent minus offset. For example, range 2000, extent
        // 1200 and offset 795 leave 5 px, which counts as the bottom.
        return recyclerView.computeVerticalScrollRange()
                - recyclerView.computeVerticalScrollExtent()
                - recyclerView.computeVerticalScrollOffset() < 10;
    }

    /**
     * 判断列表是否滚到顶部（留 10px 容差）
     */
    private boolean isAtTop() {
        // True if the list cannot scroll up any more, or if it is within 10 px of the top.
        return !recyclerView.canScrollVertically(-1)
                || recyclerView.computeVerticalScrollOffset() < 10;
    }

    /**
     * 回弹动画每帧更新列表位移
     */
    private void onSpringUpdate(ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        recyclerView.setTranslationY(value);
    }

    /**
     * 触发弹性回弹动画，位移归零并重置上一帧触摸坐标
     */
    private void startBounceBack() {
        // Nothing to animate, so only the frame baseline is cleared and the next drag starts
        // fresh.
        if (translationOffset == 0) {
            lastTouchY = 0;
            return;
        }
        // Only one spring runs at a time, and a new one starts from the current logical offset.
        if (springAnimator != null) springAnimator.cancel();

        float from = translationOffset;
        float flingFactor = Math.abs(from);

        springAnimator = ValueAnimator.ofFloat(from, 0f);
        springAnimator.setDuration(getBounceDuration(flingFactor));
        springAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
        springAnimator.addUpdateListener(this::onSpringUpdate);
        springAnimator.start();

        // Zeroed ahead of the animation so later deltas start from rest; a touch during the spring
        // corrects it from the view.
        translationOffset = 0;
        lastTouchY = 0;
    }

    private boolean isDragManagerActive() {
        return dragManager != null && dragManager.isDragActive();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (recyclerView == null) return super.dispatchTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下坐标，重置拖拽状态，通知 dragManager 触摸开始
                dragState = DRAG_STATE_IDLE;
                // A touch during the spring freezes the list where it is and continues from that
                // visible offset rather than from zero.
                if (springAnimator != null && springAnimator.isRunning()) {
                    springAnimator.cancel();
                    translationOffset = recyclerView.getTranslationY();
                }
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                // The manager receives raw screen coordinates, unlike the view-local Y kept in
                // touchStartY.
                if (dragManager != null) {
                    dragManager.setDownX(rawDownX);
                    dragManager.setDownY(rawDownY);
                    dragManager.onTouchDown();
                }
                touchStartY = ev.getY();
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                // In either takeover state, moves are consumed here and children never see them.
                // Child-drag is set only by the manager's callback, so dragManager is non-null in
                // that branch.
                if (dragState == DRAG_STATE_CHILD) {
                    dragManager.moveDrag(ev);
                    return true;
                }
                if (dragState == DRAG_STATE_BOUNCE) {
                    onDragMove(ev);
                    return true;
                }
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指抬起：若处于弹性状态触发回弹，若处于子图层拖拽状态调用 endDrag 结束拖拽
                if (dragState == DRAG_STATE_BOUNCE) {
                    startBounceBack();
                }
                if (dragState == DRAG_STATE_CHILD) {
                    dragManager.endDrag(ev);
                }
                // State is cleared before onTouchUp. The event still goes to the children so the
                // list sees the end of the gesture.
                dragState = DRAG_STATE_IDLE;
                if (dragManager != null) {
                    dragManager.onTouchUp();
                }
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // ===== 触摸拦截 =====

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (recyclerView == null) return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下坐标，不拦截事件交由子View处理
                touchStartY = ev.getY();
                return false;

            case MotionEvent.ACTION_MOVE:
                // Once a takeover state is set, every later move of the gesture is intercepted.
                if (dragState != DRAG_STATE_IDLE) return true;

                // 计算手指移动偏移量，判断是否需要进入整体弹性拖拽
                float deltaY = ev.getY() - touchStartY;

                // 页面锁定时，不拦截拖拽事件
                if (dragManager != null && dragManager.isPageLocked()) {
                    return false;
                }
                // Moves shorter than the touch slop from the down point leave the direction
                // undecided.
                if (Math.abs(deltaY) < touchSlop) {
                    return false;
                }

                // Pulling down (deltaY > 0) stretches only at the top, and pulling up only at the
                // bottom. A drag away from the edge is left to the list to scroll.
                boolean shouldRubberBand = (deltaY > 0 && isAtTop()) || (deltaY < 0 && isAtBottom());
                if (shouldRubberBand) {
                    // 列表滑到边界后继续拖动，拦截事件自行处理弹性形变
                    dragState = DRAG_STATE_BOUNCE;
                    // Stops any list fling so it does not fight the translation, and asks
                    // ancestors not to intercept the rest of the gesture.
                    recyclerView.stopScroll();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Using this event as the baseline makes the first onDragMove a zero delta, so
                    // the stretch starts where the slop was crossed.
                    lastTouchY = ev.getY();
                    onDragMove(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    // ===== NestedScrollingParent2 =====

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // 预滚动不干预
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Overscroll is ignored during a layer drag and for non-touch (fling) scrolling, so only
        // finger-driven leftover distance stretches the list.
        if (isDragManagerActive()) return;
        if (type != ViewCompat.TYPE_TOUCH) return;
        if (dyUnconsumed != 0) {
            applyScrollDelta(dyUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // 嵌套滚动被接受回调
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts any nested scroll with a vertical component; without this, onNestedScroll would
        // never be called.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // Runs at the end of every nested scroll, touch or fling. With no offset it only resets
        // the baseline.
        startBounceBack();
    }

    // ===== 设置子图层拖拽管理器 =====

    /**
     * 设置子图层拖拽管理器，注册拖拽开始/结束回调
     */
    public void setDragManager(LayerDragManager dragManager) {
        this.dragManager = dragManager;
        // dragManager must not be null, because the callback is registered on it straight away.
        dragManager.setDragCallback(new LayerDragManager.DragCallback() {
            @Override
            public void onDragStart() {
                // Entering child-drag makes dispatchTouchEvent forward moves to moveDrag and
                // finish with endDrag on release.
                dragState = DRAG_STATE_CHILD;
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onDragEnd() {
                dragState = DRAG_STATE_IDLE;
            }
        });
    }

    /**
     * 设置内容列表视图
     */
    public void setRecyclerView(DragLockRecyclerView rv) {
        this.recyclerView = rv;
    }
}
