/*
 * Draws a thin vertical scrollbar thumb for a bound RecyclerView. bindRecyclerView stores the list
 * and, while attached, registers a scroll listener and a global layout listener; attach and detach
 * add and remove them, so a list bound before attach is picked up later. Each scroll or layout
 * calls refresh, which recomputes thumb size as extent over range, position as offset over the
 * remaining range, and a mode for top, end or between, then invalidates. onDraw turns these
 * fractions into pixels. A runnable posted 3 seconds after idle or after becoming visible sets
 * needCleared so nothing is drawn; the list starting a drag clears it again.
 */
package com.android.notes.folder;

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

public class FolderVerticalScrollbar extends View {
    private RecyclerView recyclerView;

    private final Drawable thumbDrawable;
    private final Rect thumbBounds;

    // 1 = at top, 2 = at end, 4 = in between
    private int scrollbarMode = 1;

    /**
     * Fraction of this view's height taken by the thumb.
     */
    private float thumbRatio = 0;
    /**
     * Fraction of the free track above the thumb, from 0 at the top to 1 at the bottom.
     */
    private float thumbOffset = 0;

    /**
     * When true onDraw returns before drawing, hiding the thumb; set by the hide runnable or when
     * the thumb would fill the track, cleared on becoming visible and when the list starts
     * dragging.
     */
    private volatile boolean needCleared = false;

    private final Runnable hideRunnable = () -> {
        hideScrollbar();
    };

    private void hideScrollbar() {
        needCleared = true;
        invalidate();
    }

    public FolderVerticalScrollbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderVerticalScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        thumbBounds = new Rect();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalScrollbar);
        // May be null when the attribute is absent, in which case onDraw draws nothing.
        thumbDrawable = a.getDrawable(R.styleable.VerticalScrollbar_thumb);
        a.recycle();
    }

    /**
     * EXACTLY and AT_MOST both yield the spec size, since childSize is 0; UNSPECIFIED yields 0, so
     * the parent must give this view a bound size.
     */
    private int measureSize(int measureSpec) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            int childSize = 0;
            result = Math.max(specSize, childSize);
        } else {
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
        // Refreshing at once makes the thumb match the current scroll before any callback arrives.
        refresh();
    }

    public void bindRecyclerView(RecyclerView view) {
        LogUtils2.log("FlipVerticalScrollbar", "bindRecyclerView , recyclerView = " + view);
        // Rebinding the same list returns early, so its listeners are not added twice.
        if (recyclerView == view) {
            return;
        }

        recyclerView = view;

        // A view bound before attach has its listeners registered by onAttachedToWindow.
        if (isAttachedToWindow()) {
            registerListeners();
        }
    }

    public void scheduleHide() {
        // Hides the thumb after 3 seconds unless a drag or a visibility change removes the
        // runnable first.
        postDelayed(hideRunnable, 3000);
    }

    public void refresh() {
        updateThumbPosition(0);
    }

    /**
     * The absolute offset is subtracted from both extent and range; with offset 0, extent 800,
     * range 2000 and scroll offset 600 this gives ratio 0.4, remaining 1200, thumbOffset 0.5 and
     * mode 4.
     */
    public void updateThumbPosition(float offset) {
        if (recyclerView == null) {
            return;
        }

        float realOffset = Math.abs(offset);
        float extent = recyclerView.computeVerticalScrollExtent() - realOffset;
        float range = recyclerView.computeVerticalScrollRange() - realOffset;

        // Thumb ratio is the view height of the scroll range
        if (range != 0 && extent != 0) {
            thumbRatio = extent / range;
        }

        // Match scroller to the fraction of scroll range of list
        float remaining = range - extent;
        float offsetY = recyclerView.computeVerticalScrollOffset();
        // At offset 0 thumbOffset keeps its previous value, but mode 1 pins the thumb to the top
        // so that value isn't used.
        if (offsetY != 0 && range != 0) {
            thumbOffset = offsetY / remaining;
        }

        if (offsetY == 0) {
            scrollbarMode = 1;
        } else if (BigDecimal.valueOf(remaining).equals(BigDecimal.valueOf(offsetY))) {
            scrollbarMode = 2;
        } else {
            scrollbarMode = 4;
        }

        // Clamp the values to keep the thumb inside the area
        if (thumbRatio < 0) thumbRatio = 0;
        if (thumbOffset > 1) thumbOffset = 1;

        // A thumb that fills the whole track hides the scrollbar; this is not undone here when the
        // ratio drops below 1, only by becoming visible or a drag starting.
        if (thumbRatio >= 1) {
            needCleared = true;
        }

        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.log("FlipVerticalScrollbar", "onAttachedToWindow , recyclerView = " + recyclerView);
        if (recyclerView != null) {
            registerListeners();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.log("FlipVerticalScrollbar", "onDetachedFromWindow , recyclerView = " + recyclerView);
        if (recyclerView != null) {
            unregisterListeners();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (needCleared){
            return;
        }

        int thisWidth = getMeasuredWidth();
        int thisHeight = getMeasuredHeight();

        // Calc thumb dimensions
        int thumbPixelHeight = (int) (thisHeight * thumbRatio);
        // For a height of 1000, ratio 0.4 and offset 0.5: thumb 400 px, top at 300 px, bottom at
        // 700 px.
        int thumbPixelOffset = (int) (thumbOffset * (thisHeight - thumbPixelHeight));
        int thumbPixelEndOffset = thumbPixelHeight + thumbPixelOffset;

        // Draw the thumb scroller
        if (thumbDrawable != null) {
            switch (scrollbarMode) {
                case 1:
                    // Mode 1 pins the top to 0 and mode 2 pins the bottom to the view height, so
                    // rounding leaves no gap at either end.
                    thumbBounds.set(0, 0, thisWidth, thumbPixelEndOffset);
                    break;
                case 2:
                    thumbBounds.set(0, thumbPixelOffset, thisWidth, thisHeight);
                    break;
                case 4:
                    thumbBounds.set(0, thumbPixelOffset, thisWidth, thumbPixelEndOffset);
                    break;
            }
            thumbDrawable.setBounds(thumbBounds);
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec);
        int h = measureSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            needCleared = false;
            invalidate();
            // Removing before posting leaves only one pending hide, restarting the 3 second
            // countdown.
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000L);
        }
    }

    public void setNeedCleared(boolean flag) {
        needCleared = flag;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            refresh();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag cancels any pending hide and shows the thumb again; going idle restarts the 3
            // second countdown.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                removeCallbacks(hideRunnable);
                needCleared = false;
                refresh();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 3000L);
                refresh();
            }

        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout changes such as items being added or removed change the range without any
            // scroll event.
            refresh();
        }
    };
}
