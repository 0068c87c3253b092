/*
 * Draws a custom vertical scroll thumb next to a RecyclerView. Scroll and global-layout callbacks
 * on the list call updateThumb, which turns the list's visible extent, total range and offset into
 * two ratios and a thumb mode. onDraw then scales these by this view's measured height. The thumb
 * hides one second after scrolling goes idle or the view becomes visible, and reappears on drag.
 * Listeners are registered only in onAttachedToWindow, so setRecyclerView has to be called before
 * the view is attached.
 */
package com.android.notes.flip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import java.math.BigDecimal;

public class FlipVerticalScrollbar extends View {

    /**
     * Thumb modes: NORMAL when the offset is zero, BOTTOM when scrolled exactly to the end, and
     * INSIDE anywhere in between.
     */
    private static final int THUMB_MODE_NORMAL = 1;
    private static final int THUMB_MODE_BOTTOM = 2;
    private static final int THUMB_MODE_INSIDE = 4;
    private static final String TAG = "FlipVerticalScrollbar";

    /**
     * 滚动条
     */
    private final Drawable thumbDrawable;

    /**
     * 滚动条所在巡盒
     */
    private final Rect bounds = new Rect();

    /**
     * Set by hideRunnable and cleared on drag or visibility; onDraw draws nothing while it is
     * true.
     */
    private volatile boolean cleared;
    private RecyclerView recyclerView;
    /**
     * 滑块大小占空间总量的比例
     */
    private float thumbRatio = 0.0f;
    /**
     * 列表滚动偏移量占总内容的比例
     */
    private float offsetRatio = 0.0f;
    /**
     * 滑块模式，有顶部和底部两种，及划动 内部
     */
    private int thumbMode = THUMB_MODE_NORMAL;

    /**
     * A drag cancels any pending hide and shows the thumb; going idle reschedules the hide for
     * 1000 ms later, and settling only updates through onScrolled.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateThumb();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                removeCallbacks(hideRunnable);
                cleared = false;
                updateThumb();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 1000);
                updateThumb();
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateThumb();
        }
    };
    private final Runnable hideRunnable = () -> hideThumb();

    public FlipVerticalScrollbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipVerticalScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 is the first attribute in the VerticalScrollbar styleable; if it is unset,
        // thumbDrawable is null and onDraw skips drawing.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalScrollbar);
        /* Resolve drawable */
        this.thumbDrawable = ta.getDrawable(0);
        ta.recycle();
    }

    /**
     * 判断是否有内容
     */
    private boolean hasContent() {
        // The thumb is drawn only when the adapter has more than three items.
        return recyclerView != null && recyclerView.getAdapter() != null &&
                recyclerView.getAdapter().getItemCount() > 3;
    }

    private void hideThumb() {
        cleared = true;
        invalidate();
    }

    /**
     * EXACTLY and AT_MOST both take the full offered size, and UNSPECIFIED gives 0.
     */
    private int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.max(size, 0);
                break;
            default:
                result = 0;
        }

        return result;
    }

    private void unregisterListeners() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void registerListeners() {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        updateThumb();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Only stores the reference; the listeners are attached later, in onAttachedToWindow.
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
    }

    public void updateThumb() {
        if (recyclerView == null) {
            return;
        }
        /*
         * 可视内容区
         */
        float extent = recyclerView.computeVerticalScrollExtent();
        /*
         * 总内容区，所有item高度之后
         */
        float sumExtent = recyclerView.computeVerticalScrollRange();
        /*
         * 可视内容区和总内容区的比
         */
        if (sumExtent != 0 && extent != 0) {
            // With extent 600 and range 2400, thumbRatio is 0.25; if either value is zero, the
            // previous ratio is kept.
            thumbRatio = extent / sumExtent;
        }
        /*
         * 列表滚动区
         */
        float offsetSize = recyclerView.computeVerticalScrollOffset();
        if (offsetSize != 0 && sumExtent != 0) {
            // An offset of 900 in a range of 2400 gives 0.375; at offset 0 the old ratio stays,
            // but NORMAL mode does not use it.
            offsetRatio = offsetSize / sumExtent;
        }

        /*
         *     总内容高度与可视区域的差值
         */
        float extentOffset = sumExtent - extent;
        //滚动条滚到负百分之百时，算误差，应该是内容高度与可视区域的差值，如果滚动条滚到高度与可视区域的差值相等，则滚动条为底部模式
        if (offsetSize == 0) {
            thumbMode = THUMB_MODE_NORMAL;
        } else {
            // Both floats come from integers, so comparing them through BigDecimal matches only
            // when the offset equals range minus extent exactly; for example 1800 against 2400 −
            // 600 gives BOTTOM.
            if (BigDecimal.valueOf(extentOffset).equals(BigDecimal.valueOf(offsetSize))) {
                thumbMode = THUMB_MODE_BOTTOM;
            } else {
                thumbMode = THUMB_MODE_INSIDE;
            }
        }
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView != null) {
            registerListeners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recyclerView != null) {
            unregisterListeners();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils2.print(TAG, "---onDraw---isCleared:" + cleared + ",hasContent:" + hasContent());
        if (cleared || !hasContent()) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For height 400 with the ratios above, top is 150 and bottom 250. BOTTOM stretches the
        // thumb to the full height so it touches the end despite rounding, and NORMAL starts it at
        // 0.
        int top = (int) (offsetRatio * height);
        int bottom = (int) (top + thumbRatio * height);

        if (thumbDrawable != null) {
            switch (thumbMode) {
                case THUMB_MODE_NORMAL:
                    bounds.set(0, 0, width, (int) (thumbRatio * height));
                    break;
                case THUMB_MODE_BOTTOM:
                    bounds.set(0, top, width, height);
                    break;
                case THUMB_MODE_INSIDE:
                    bounds.set(0, top, width, bottom);
                    break;
            }
            thumbDrawable.setBounds(bounds);
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureSize(widthMeasureSpec),
                measureSize(heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible shows the thumb briefly, then hides it again after one second.
        if (visibility == View.VISIBLE) {
            cleared = false;
            invalidate();
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 1000);
        }
    }

}
