/*
 * Extends ListView with an optional fast-scroll controller, which is created only when
 * setFastScrollBarEnabled or setScrollBarEnabled is first called; until then, the other scrollbar
 * setters do nothing. The view lifecycle drives the controller: onLayout caches the vertical
 * scroll range and refreshes the controller once on the first layout, onScrollChanged refreshes it
 * and also re-lays it out after a configuration change, and each touch is offered to the
 * controller before the list sees it. setSelectionByDrag turns a drag position on the scrollbar
 * track into a list position. Grid attributes are registered with GridRuleManager at construction,
 * and getGridRule looks them up by this same view.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;

import gridrule.GridRuleManager;
import indent.IndentHelper;

public class VFastListView extends ListView implements IndentHelper, GridRuleProvider {

    /**
     * Stays null until one of the two enabling setters runs; every other method checks for null
     * first, except setSelectionByDrag.
     */
    private FastScrollController fastScroll = null;

    /**
     * While null, onConfigurationChanged and onMeasure skip all indent handling.
     */
    private IndentHelper indentHelper;

    public VFastListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        gridAttrParse(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Refreshed on every onLayout and read by getVerticalScrollRange.
     */
    private int cachedScrollRange = 0;
    /**
     * Set by onConfigurationChanged and cleared by the next onScrollChanged once a controller
     * exists, so the controller is re-laid out at most once per change.
     */
    private boolean configChanged = false;
    private boolean useNewCalculationAlgo = true;
    /**
     * Starts at -1, a value no drag produces, so the first drag always calls setSelection, even to
     * position 0.
     */
    private int lastSelection = -1;
    /**
     * True until the first layout that happens after a controller exists.
     */
    private boolean isOnCreate = true;

    private FastScrollController createFastScroll(ListView lv) {
        return new FastScrollBuilder(lv)
                .setPadding(0, 0, 0, 0)
                .initDefaults()
                .build();
    }

    private void initView() {
        isOnCreate = true;
        // Turns off the platform vertical scrollbar so it does not show alongside the fast-scroll
        // controller.
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    /**
     * 如果需要惯性滚动，应该调用 flingBy 方法
     */
    public void flingBy(final int y) {
        // A zero velocity is ignored, so no fling starts and no redraw is requested.
        if (y != 0) {
            fling(y);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int scrollY = getScrollY();
        // A non-zero scrollY on the list itself is passed to the controller negated: a scrollY of
        // 30 becomes scrollBy(-30).
        if (scrollY != 0) {
            if (fastScroll != null) {
                fastScroll.scrollBy(-scrollY);
            }
        }
    }

    /**
     * Needs fastScroll to be non-null, because it is dereferenced here without a check. y is
     * measured from the view's top and is first shifted by the controller's top offset.
     */
    public void setSelectionByDrag(int x, int y) {
        // 静态的GapOffset
        y -= fastScroll.getTopOffset();
        int headerOffset = 0;
        float version = VRomVersionUtils.getMergedRomVersion(getContext());
        // When the version is 15.0 or higher or isGreaterThanVos6_0 holds, the header offset is
        // used while the header is shown and is replaced by the default offset once fully
        // scrolled; when the version check fails, the default offset is always used.
        if (version >= 15.0f || VRomVersionUtils.isGreaterThanVos6_0(getContext())) {
            //使用动态的GapOffset
            if (fastScroll.isHeaderShown()) {
                headerOffset = fastScroll.getHeaderOffset();
            }
            if (fastScroll.isFullyScrolled()) {
                headerOffset = fastScroll.getDefaultOffset();
            }
        } else {
            headerOffset = fastScroll.getDefaultOffset();
        }
        int ret;
        if (useNewCalculationAlgo) {
            // Scales y over the track height to the number of scrollable positions. With 100
            // items, first visible 0 and last visible 9, and a track of 1000 - 0 - 50 - 50 = 900,
            // y = 450 gives round(450 * 91 / 900) = 46.
            ret = Math.round((float) (y) * 1.0f * (getCount() - (getLastVisiblePosition() - getFirstVisiblePosition())) / (getHeight() - headerOffset - fastScroll.getTopOffset() - fastScroll.getBottomOffset()));
        } else {
            // With the older formula the same drag gives proportion 0.5 and (100 - 1) * 0.5 =
            // 49.5, which truncates to 49.
            float proportion = ((float) (y) * 1.0f) / (getHeight() - headerOffset - fastScroll.getTopOffset() - fastScroll.getBottomOffset());
            ret = (int) ((getCount() - 1) * proportion);
        }
        // Any drag at or above the track top selects position 0, whatever the formula gave.
        if (y <= 0) {
            // set selection at least 0
            ret = 0;
        }
        // setSelection is called only when the position actually changes, so small movements
        // within one position do nothing.
        if (lastSelection != ret) {
            setSelection(ret);
            lastSelection = ret;
        }
    }

    public FastScrollController getFastScroll() {
        return fastScroll;
    }

    @Override
    public GridRule getGridRule() {
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    /**
     * Makes the protected compute* scroll methods public; this one and the five below call them
     * directly.
     */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    @Override
    public IndentHelper getIndentHelper() {
        return indentHelper;
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Returns the live range only when the cached range is larger than the extent; otherwise it
     * returns the cached value, which is 0 before the first layout.
     */
    public int getVerticalScrollRange() {
        if (cachedScrollRange > computeVerticalScrollExtent()) {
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
        // Makes the next onScrollChanged also call refreshLayout, in addition to the immediate
        // refresh below.
        configChanged = true;
        if (indentHelper != null) {
            indentHelper.updateConfiguration(newConfig);
        }

        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastListView", "onConfigurationChanged isOnCreate :" + isOnCreate + ", mFastScroll is null:" + (fastScroll == null));
        }
        if(null != fastScroll) {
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
        // Taken after super.onLayout, so the cached range reflects the children just laid out.
        cachedScrollRange = computeVerticalScrollRange();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VFastListView", "onLayout isOnCreate :" + isOnCreate);
        }
        // If the controller is created after the first layout, this one-time refresh happens on
        // the first layout after it is created.
        if (fastScroll != null && isOnCreate) {
            fastScroll.refresh();
            isOnCreate = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indentHelper != null) {
            // When formatting is enabled, the method returns before setUseViewIntent is called.
            if (indentHelper.isFormattingEnabled()) {
                return;
            }
            // The cast requires the parent to supply MarginLayoutParams; other params types throw
            // ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            // Measured width plus both margins: 1000 + 24 + 24 gives 1048.
            int windowWidth = this.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            indentHelper.setUseViewIntent(true, windowWidth);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroll != null) {
            fastScroll.refresh();
            if (configChanged) {
                fastScroll.refreshLayout();
            }
            // Cleared after every scroll change once a controller exists, whether or not a
            // refreshLayout was due.
            configChanged = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fastScroll != null) {
            // When the controller consumes the event, the list never receives it, so a scrollbar
            // drag does not also scroll the list.
            if (fastScroll.onTouch(ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setEditingMode(boolean state) {
        if (fastScroll != null) {
            fastScroll.setEditingMode(state);
        }
    }

    /**
     * Creates the controller on the first call even when the argument is false.
     */
    public void setFastScrollBarEnabled(boolean enableFastScroll) {
        if (fastScroll == null) {
            fastScroll = createFastScroll(VFastListView.this);
        }
        fastScroll.setFastScrollEnabled(enableFastScroll);
    }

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
            fastScroll = createFastScroll(VFastListView.this);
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

    /**
     * Chooses between the two formulas in setSelectionByDrag; the newer one is used by default.
     */
    public void setUseNewCalculationAlgo(boolean should) {
        useNewCalculationAlgo = should;
    }
}
