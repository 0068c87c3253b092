package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.android.notes.common.WordCounter;
import com.android.notes.insertbmpplus.DynamicImageHelper;
import com.android.notes.tuya.AbsAdapterCanvasView;
import com.android.notes.widget.ai.BaseAIRootView;

/**
 * The scroll view around a note's editor. While a span inside the note is being dragged (an image
 * resized) the view does not take the touch for scrolling; finishDrag() ends that. After the
 * content height changed refreshScrollRange() keeps the scroll position inside the new range. In
 * share preview the whole note is laid out for capture, so the view does not fling. While the
 * pictures move after a picture-mode switch (setAnimating) it does not take touches either.
 */
public class CustomScrollView extends ScrollView {
    private boolean dragging;
    private boolean sharePreview;
    private boolean autoAdjustArea = true;
    private boolean animating;
    /** The note is in the recycle bin: its tables are not edited. */
    private boolean recycle;
    private final List<ScrollChangeListener> scrollChangeListeners = new ArrayList<>();
    /** Counts the words of the content the view scrolls. */
    private WordCounter wordCounter;
    /** Paints the pictures of the editor's text over the content; none outside the editor. */
    private DynamicImageHelper imageHelper;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The note's AI panel, which keeps the touches that land on it. */
    protected BaseAIRootView aiRootView;

    public void setAIPanelRootView(BaseAIRootView rootView) {
        aiRootView = rootView;
    }

    /** The drawing canvas in the content; the tablet's scroll view takes its two-finger scrolls. */
    public void setCanvasView(AbsAdapterCanvasView canvasView) {
    }

    /** A drag inside the content starts: the view stops intercepting touches. */
    public void startDrag() {
        dragging = true;
    }

    public void finishDrag() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setIsSharePreview(boolean sharePreview) {
        this.sharePreview = sharePreview;
    }

    /** Clamps the scroll position to the (changed) content height. */
    public void refreshScrollRange() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }
        int max = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        if (getScrollY() > max) {
            scrollTo(getScrollX(), max);
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !dragging && !animating && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        if (!sharePreview) {
            super.fling(velocityY);
        }
    }

    /**
     * Off while a bottom panel is about to take the lower part of the screen (the keyboard is
     * closing first); adjustScroll() then leaves the position alone.
     */
    public void setIsAutoAdjustArea(boolean autoAdjustArea) {
        this.autoAdjustArea = autoAdjustArea;
    }

    /** The content grew: brings the focused editor's cursor back into view. */
    public void adjustScroll() {
        View focused = findFocus();
        if (autoAdjustArea && focused instanceof TextView) {
            TextView text = (TextView) focused;
            text.bringPointIntoView(Math.max(0, text.getSelectionEnd()));
        }
    }

    /** While the pictures move to their new places the view neither scrolls nor gives touches on. */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /** Tables in the note take touches only while nothing is dragged or moving. */
    public boolean isTableTouchEnabled() {
        return !dragging && !animating && !recycle;
    }

    public void setImageHelper(DynamicImageHelper imageHelper) {
        this.imageHelper = imageHelper;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (imageHelper != null) {
            imageHelper.drawImageSpans(canvas);
        }
    }

    public void setWordCounter(WordCounter wordCounter) {
        this.wordCounter = wordCounter;
    }

    public void addScrollChangeListener(ScrollChangeListener listener) {
        if (listener != null && !scrollChangeListeners.contains(listener)) {
            scrollChangeListeners.add(listener);
        }
    }

    /** Each listener hears the scroll with the content height and whether it reached an end. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int height = child == null ? 0 : child.getHeight();
        boolean clamped = t <= 0 || t >= height - getHeight();
        for (ScrollChangeListener listener : scrollChangeListeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt, height, clamped);
        }
    }

    public void setIsRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    /** Sets the drag and move states together; the editor clears both when it goes. */
    public void saveState(boolean dragging, boolean animating) {
        this.dragging = dragging;
        this.animating = animating;
    }

    /** Lays the content out again after its spans changed size, keeping the position in range. */
    public void refreshContent() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            child.requestLayout();
            child.invalidate();
        }
        refreshScrollRange();
    }

    /**
     * Alpha of the pictures shown as views in the content (an "imageAlpha" animator property);
     * the moving copy of a picture (AnimateImageView) keeps its own.
     */
    public void setImageAlpha(float alpha) {
        setImageAlpha(this, alpha);
    }

    private static void setImageAlpha(ViewGroup group, float alpha) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // By name: AnimateImageView joins the build with the editor's cycle.
            if (child.getClass().getName().equals("com.android.notes.widget.AnimateImageView")) {
                continue;
            }
            if (child instanceof ImageView) {
                child.setAlpha(alpha);
            } else if (child instanceof ViewGroup) {
                setImageAlpha((ViewGroup) child, alpha);
            }
        }
    }
}
