/*
 * Extends NestedScrollView with the same lazily created fast-scroll controller and lifecycle
 * wiring as the list version: a cached vertical scroll range, a one-time refresh on the first
 * layout, a refreshLayout on the scroll after a configuration change, and touches offered to the
 * controller first. It differs in three ways: computeScroll refreshes the cached range while the
 * view is at the top instead of forwarding scrollY, an IllegalArgumentException thrown by touch
 * handling is swallowed and reported as consumed, and callers can drive the controller directly
 * through scrollFastBy and updateScrollBar. Grid attributes are registered with GridRuleManager at
 * construction.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;

import gridrule.GridRuleManager;
import indent.IndentHelper;

public class VFastNestedScrollView extends NestedScrollView implements IndentHelper, GridRuleProvider {

    private FastScrollController fastScroll = null;

    private IndentHelper indentHelper;

    public VFastNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VFastNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Calls the three-argument super constructor, so the grid attributes are parsed with
        // defStyleRes 0.
        super(context, attrs, defStyleAttr);
        initView();
        gridAttrParse(attrs, defStyleAttr, 0);
    }

    /**
     * Written in onLayout and, while at the top, in computeScroll; read by getVerticalScrollRange.
     */
    private int cachedScrollRange = 0;

    /**
     * Set in onConfigurationChanged and cleared by the next onScrollChanged once a controller
     * exists.
     */
    private boolean configChanged = false;

    private boolean isOnCreate = true;

    /**
     * Binds the controller to this view with zero padding and the builder's default settings.
     */
    private FastScrollController createFastScroll(){
        return new FastScrollBuilder(VFastNestedScrollView.this)
                .setPadding(0, 0, 0, 0)
                .initDefaults()
                .build();
    }

    private void initView() {
        isOnCreate = true;
        // Hides the platform scrollbar so only the fast-scroll controller's bar is left.
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    public void flingPost(final int velocityY) {
        // Posts the fling to the view's message queue, so it starts after the current work on the
        // UI thread instead of immediately.
        post(() -> fling(velocityY));
    }

    /**
     * Does nothing until one of the enabling setters has created the controller.
     */
    public void scrollFastBy(float y) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.scrollBy(y);
    }

    /**
     * Lets a caller push its own offset and range to the controller, bypassing the values computed
     * by this view.
     */
    public void updateScrollBar(int verticalScrollOffset, int verticalScrollRange) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.updateScrollBar(verticalScrollOffset, verticalScrollRange);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int scrollY = getScrollY();
        // At scrollY 0 the cache is rewritten through getVerticalScrollRange, which returns the
        // cached value itself unless it exceeds the extent.
        if (scrollY == 0) {
            cachedScrollRange = getVerticalScrollRange();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from normal dispatch is swallowed and the event is reported
        // as consumed.
        try{
            return super.dispatchTouchEvent(ev);
        }catch (IllegalArgumentException e){
            return true;
        }
    }

    public FastScrollController getFastScroll() {
        return fastScroll;
    }

    @Override
    public GridRule getGridRule() {
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    @SuppressLint("RestrictedApi")
    public int getHorizontalScrollOExtent(){
        return computeHorizontalScrollExtent();
    }

    @SuppressLint("RestrictedApi")
    public int getHorizontalScrollOffset(){
        return computeHorizontalScrollOffset();
    }

    @SuppressLint("RestrictedApi")
    public int getHorizontalScrollRange(){
        return computeHorizontalScrollRange();
    }

    @Override
    public IndentHelper getIndentHelper() {
        return indentHelper;
    }

    @SuppressLint("RestrictedApi")
    public int getVerticalScrollExtent(){
        return computeVerticalScrollExtent();
    }

    @SuppressLint("RestrictedApi")
    public int getVerticalScrollOffset(){
        return computeVerticalScrollOffset();
    }

    @SuppressLint("RestrictedApi")
    public int getVerticalScrollRange(){
        // Same rule as the list version: the live range only when the cache exceeds the extent,
        // otherwise the cached value, which is 0 before the first layout.
        if(cachedScrollRange > computeVerticalScrollExtent()){
            return computeVerticalScrollRange();
        }

        return cachedScrollRange;
    }

    public View getView() {
        return this;
    }

    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridRuleManager.getInstance().parseGridAttrs(getView(), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 当系统配置变化时，更新缩进配置并刷新快速滚动条
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (indentHelper != null) {
            indentHelper.updateConfiguration(newConfig);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastNestedScrollView", "onConfigurationChanged isOnCreate :" + isOnCreate + ", mFastScroll is null:" + (fastScroll == null));
        }
        // Set after the indent update and logging, so the next onScrollChanged also re-lays out
        // the controller.
        configChanged = true;
        if(fastScroll != null) {
            fastScroll.onConfigChanged();
            fastScroll.refreshLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fastScroll != null) {
            fastScroll.onDetached();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastNestedScrollView", "onLayout isOnCreate :" + isOnCreate);
        }
        // Cached after super.onLayout so the value reflects the child's new size.
        cachedScrollRange = computeVerticalScrollRange();
        // One-time refresh on the first layout after a controller exists; later layouts only
        // update the cache.
        if (fastScroll != null && isOnCreate) {
            fastScroll.refresh();
            isOnCreate = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indentHelper != null) {
            if (indentHelper.isFormattingEnabled()) {
                return;
            }
            // The cast requires MarginLayoutParams from the parent; the width adds both margins,
            // so 1000 + 24 + 24 gives 1048.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            int windowWidth = this.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            indentHelper.setUseViewIntent(true, windowWidth);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroll != null) {
            fastScroll.refresh();
            if(configChanged) {
                fastScroll.refreshLayout();
            }
            // Cleared after every scroll change once a controller exists.
            configChanged = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fastScroll != null) {
            // A touch consumed by the controller skips the scroll view's own handling entirely.
            if (fastScroll.onTouch(ev)) {
                return true;
            }
        }
        try{
            return super.onTouchEvent(ev);
        }catch (IllegalArgumentException e){
            return true;
        }
    }

    public void setEditingMode(boolean state) {
        if(fastScroll != null) {
            fastScroll.setEditingMode(state);
        }
    }

    /**
     * Creates the controller on the first call even when disabling, so the setters below stop
     * being no-ops afterward.
     */
    public void setFastScrollBarEnabled(boolean enableFastScroll) {
        if (fastScroll == null) {
            fastScroll = createFastScroll();
        }
        fastScroll.setFastScrollEnabled(enableFastScroll);
    }

    /**
     * Before a controller exists, this setter and the three that follow are silently ignored
     * rather than saved for later.
     */
    public void setFastScrollBarShow(boolean show) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.setFastScrollShow(show);
    }

    public void setPopupViewAnimationDelta(int delta) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.setPopupAnimationDelta(delta);
    }

    public void setScrollBarColor(int color) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.setScrollBarColor(color);
    }

    public void setScrollBarEnabled(boolean enable) {
        if (fastScroll == null) {
            fastScroll = createFastScroll();
        }
        fastScroll.setScrollBarEnabled(enable);
    }

    public void setScrollBarShow(boolean show) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.setScrollBarShow(show);
    }

    public void setTextPopupViewEnabled(boolean enable) {
        if (fastScroll == null) {
            return;
        }
        fastScroll.setTextPopupViewEnabled(enable);
    }
}
