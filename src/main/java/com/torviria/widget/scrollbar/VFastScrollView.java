/*
 * Vertical scroll view that hosts an optional fast-scroll controller and passes it scroll, touch,
 * layout and configuration events. Only the two enable setters create the controller; until one of
 * them runs, the other fast-scroll setters and callbacks skip it. A cached scroll range is
 * refreshed on each layout and whenever the view is back at the top. Each scroll change compares
 * that cache with the live range to derive an over-scroll offset for the controller. At
 * construction the view also registers its grid attributes with the grid rule manager, and it
 * later reads its grid rule back under the same view key.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;

import common.IndentHelper;
import gridrule.GridRuleManager;

public class VFastScrollView extends ScrollView implements IndentHelper, GridRuleProvider {
    /**
     * Baseline vertical range, taken on layout and while at the top; over-scroll past the bottom
     * is measured against it.
     */
    private int cachedScrollRange;
    private FastScrollController fastScroll;
    /**
     * Set by a configuration change and cleared by the next scroll change that finds a controller,
     * so that scroll change also refreshes the bar.
     */
    private boolean configChanged;
    /**
     * Stays true until the first layout that finds a controller; that layout resets the
     * controller's over-scroll once.
     */
    private boolean isOnCreate;
    private IndentHelper indentHelper;

    public VFastScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VFastScrollView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VFastScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.fastScroll = null;
        this.cachedScrollRange = 0;
        this.configChanged = false;
        this.isOnCreate = true;
        // initView turns off the platform vertical scroll bar; grid attributes are then registered
        // against this view.
        this.initView();
        this.gridAttrParse(attrs, defStyle, defStyleRes);
    }

    /**
     * Builds a controller bound to this view with zero padding and the default style; only the two
     * enable setters call this.
     */
    private FastScrollController createFastScroll() {
        return (new FastScrollBuilder(this)).setPadding(0, 0, 0, 0).setDefaultStyle().build();
    }

    private void initView() {
        this.isOnCreate = true;
        this.setVerticalScrollBarEnabled(false);
        this.setScrollContainer(true);
    }

    /**
     * Posting defers the fling to the view's message queue, so it runs after the current event or
     * layout work instead of inside it.
     */
    public void postFling(final int velocityY) {
        this.post(new Runnable() {
            @Override
            public void run() {
                VFastScrollView.this.fling(velocityY);
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only at scroll position 0 is the baseline refreshed here; elsewhere it keeps its layout
        // value, so over-scroll can be measured against it.
        if (this.getScrollY() == 0) {
            this.cachedScrollRange = this.getVerticalScrollRange();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
            // swallow pointer index errors and treat the event as consumed
            return true;
        }
    }

    public void setFastScrollOffset(int offsetX, int offsetY) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setOffset(offsetX, offsetY);
    }

    public FastScrollController getFastScroll() {
        return this.fastScroll;
    }

    @Override
    public GridRule getGridRule() {
        return GridRuleManager.getInstance().getGridRule(this.getView());
    }

    public int getHorizontalScrollOExtent() {
        return this.computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return this.computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return this.computeHorizontalScrollRange();
    }

    @Override
    public IndentHelper getIndentHelper() {
        return this.indentHelper;
    }

    public int getVerticalScrollExtent() {
        return this.computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return this.computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        // The live range is returned only when the cached range exceeds the visible extent;
        // otherwise the cached value is returned. For example, cached 2000 with extent 800 gives
        // the live range, say 2100, while cached 500 with extent 800 gives 500.
        return this.cachedScrollRange > this.computeVerticalScrollExtent() ? this.computeVerticalScrollRange() : this.cachedScrollRange;
    }

    public View getView() {
        return this;
    }

    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridRuleManager.getInstance().parseGridAttr(this.getView(), attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.indentHelper != null) {
            this.indentHelper.applyConfiguration(newConfig);
        }

        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastListView", "onConfigurationChanged isOnCreate :" + this.isOnCreate + ", mFastScroll is null:" + (this.fastScroll == null));
        }

        // The flag is set before the calls below, so the next scroll change repeats the bar
        // update.
        this.configChanged = true;
        if (this.fastScroll != null) {
            this.fastScroll.handleConfigurationChanged();
            this.fastScroll.updateScrollBar();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.fastScroll != null) {
            // The controller reference is kept after release, so the same controller is used again
            // if the view is reattached.
            this.fastScroll.release();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout refreshes the baseline, so a change in content size is not read as
        // over-scroll.
        this.cachedScrollRange = this.computeVerticalScrollRange();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastListView", "onLayout isOnCreate :" + this.isOnCreate);
        }

        // Because isOnCreate stays true until a controller exists, a controller created after the
        // first layout still gets this one-time reset at the next layout.
        if (this.fastScroll != null && this.isOnCreate) {
            this.fastScroll.resetOverScroll();
            this.isOnCreate = false;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped when there is no indent helper or when its formatting is enabled.
        if (this.indentHelper != null) {
            if (this.indentHelper.isFormattingEnabled()) {
                return;
            }

            // Assumes the layout params are MarginLayoutParams; any other type fails this cast.
            // The width passed on includes both horizontal margins, e.g. 1000 + 24 + 24 = 1048.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            int width = this.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            this.indentHelper.setUseViewIntent(true, width);
        }

    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        if (this.fastScroll != null) {
            // Above the top, scrollY is negative and its magnitude is passed on, e.g. scrollY -40
            // gives offset 40.
            if (this.getScrollY() < 0) {
                this.fastScroll.setOverScrollOffset(-this.getScrollY());
            } else if (this.getVerticalScrollRange() > this.cachedScrollRange) {
                this.fastScroll.setOverScrollOffset(this.cachedScrollRange - this.getVerticalScrollRange());
            } else {
                this.fastScroll.resetOverScroll();
            }

            if (this.configChanged) {
                this.fastScroll.updateScrollBar();
            }

            this.configChanged = false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The controller sees the event first; if it consumes it, the scroll view does not also
        // act on it.
        if (this.fastScroll != null && this.fastScroll.onTouchEvent(ev)) {
            return true;
        } else {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException ignored) {
                return true;
            }
        }
    }

    public void setEditingMode(boolean editing) {
        if (this.fastScroll != null) {
            this.fastScroll.setEditingMode(editing);
        }

    }

    /**
     * Creates the controller on first use; this method and setScrollBarEnabled are the only paths
     * that create it.
     */
    public void setFastScrollBarEnabled(boolean enabled) {
        if (this.fastScroll == null) {
            this.fastScroll = this.createFastScroll();
        }

        this.fastScroll.setFastScrollBarEnabled(enabled);
    }

    /**
     * Like the other style setters, this does nothing until an enable setter has created the
     * controller.
     */
    public void setFastScrollBarShow(boolean show) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setFastScrollBarShow(show);
    }

    public void setPopupViewAnimationDelta(int delta) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setPopupViewAnimationDelta(delta);
    }

    public void setScrollBarColor(int color) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setScrollBarColor(color);
    }

    public void setScrollBarEnabled(boolean enabled) {
        if (this.fastScroll == null) {
            this.fastScroll = this.createFastScroll();
        }

        this.fastScroll.setScrollBarEnabled(enabled);
    }

    public void setScrollBarShow(boolean show) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setScrollBarShow(show);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        if (this.fastScroll == null) {
            return;
        }

        this.fastScroll.setTextPopupViewEnabled(enabled);
    }

}
