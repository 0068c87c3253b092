/*
 * Nested-scrolling parent that lets its child list overscroll. Scroll the child leaves unconsumed
 * moves this layout's own scrollY. Scroll back toward zero is taken by onNestedPreScroll before
 * the child sees it. When scrolling stops, the DualAxisScroller animates scrollY back to 0 through
 * computeScroll. A rounded clip path follows scrollY so the corners stay on the visible part of
 * the content.
 */
package com.android.notes.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.common.DualAxisScroller;

public class OverScrollFrameLayout extends FrameLayout implements View.OnScrollChangeListener, NestedScrollingParent2 {

    private static final String TAG = "OverScrollFrameLayout";

    private NestedScrollingParentHelper parentHelper;
    private DualAxisScroller scrollHelper;
    /**
     * Set when a fling starts; cleared once spring-back has been started.
     */
    private boolean flinging = false;

    private float cornerRadius = 0.0f;
    private RectF contentRect = new RectF();
    private Path clipPath = new Path();

    public OverScrollFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public OverScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OverScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public OverScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        this.parentHelper = new NestedScrollingParentHelper(this);
        this.scrollHelper = new DualAxisScroller(this.getContext());
        this.cornerRadius = NotesApplication.getInstance().getResources().getDimension(R.dimen.popup_list_window_bg_radius);
        // Listens to its own scroll changes so the clip can follow scrollY.
        setOnScrollChangeListener(this);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After measuring, the clip covers the whole measured size; onScrollChange replaces it
        // once scrolling begins.
        contentRect.left = 0.0f;
        contentRect.top = 0.0f;
        contentRect.right = this.getMeasuredWidth();
        contentRect.bottom = this.getMeasuredHeight();
        this.clipPath.reset();
        this.clipPath.addRoundRect(contentRect, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    @Override
    public void computeScroll() {
        // While the scroller is still running, moves to its current y and asks for another frame,
        // which calls this again.
        if (scrollHelper.computeScrollOffset()) {
            scrollTo(0, scrollHelper.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        NoteLog.debug(TAG, "onStopNestedScroll");
        // Springs back when a touch scroll ends without a fling, or when the fling ends. A touch
        // stop during a pending fling waits for the non-touch stop. Every bound passed is 0.
        if (type == ViewCompat.TYPE_NON_TOUCH || !flinging) {
            scrollHelper.springBack(0, getScrollY(), 0, 0, 0, 0);
            postInvalidateOnAnimation();
            flinging = false;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Overscroll is applied only while |scrollY| is under 600 and is not clamped, so one step
        // can pass it; for example, 590 plus 40 gives 630. After that, further overscroll is
        // ignored, and a fling stops the list.
        if (Math.abs(this.getScrollY()) < 600) {
            scrollBy(0, dyUnconsumed);
        } else if (type == ViewCompat.TYPE_NON_TOUCH && target instanceof RecyclerView) {
            //RecyclerView 已经不能消耗 fling 事件，停止 recyclerview
            stopRecyclerScroll((RecyclerView) target);
        }
    }

    private void stopRecyclerScroll(RecyclerView recyclerView) {
        recyclerView.stopScroll();
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Takes back overscroll before the child scrolls. Example: offset -30 and dy 50 give dy 30
        // and scrollY 0, leaving 20 for the child. Offset 40 and dy -10 give consumed -10 and
        // scrollY 30.
        int offset = getScrollY();
        if (offset < 0 && dy > 0) {
            dy = Math.min(-offset, dy);
            consumed[1] = dy;
            scrollBy(0, dy);
        } else if (offset > 0 && dy < 0) {
            dy = Math.min(offset, -dy);
            consumed[1] = -dy;
            scrollBy(0, -dy);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returns false so the child still performs the fling itself.
        flinging = true;
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts every nested scroll on any axis.
        return true;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Clips to the part of the 0..height content band still inside the view. Example: with
        // height 800 and scrollY -100, the clip is 0 to 700. With scrollY 100, the clip is 100 to
        // 800.
        clipPath.reset();
        if (scrollY < 0) {
            contentRect.top = 0.0f;
            contentRect.bottom = this.getMeasuredHeight() + scrollY;
        } else {
            contentRect.top = scrollY;
            contentRect.bottom =this.getMeasuredHeight();
        }
        this.clipPath.addRoundRect(contentRect, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
    }
}
