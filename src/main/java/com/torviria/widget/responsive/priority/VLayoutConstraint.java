/*
 * Lays out its children as a horizontal row, with each width taken from an IAutoLayout item looked
 * up by a key built from the child's hash code. onMeasure hands the container width to the
 * IAutoLayout, forces every child to that item's width and to the container's full height, then
 * measures it; onLayout then places the children one after another from the left edge. When there
 * are fewer than two children, both steps return early and the children are neither measured nor
 * positioned by this class. The view also exposes a grid container that is updated on
 * configuration changes and returns a new breakpoint listener on each request.
 */
package com.torviria.widget.responsive.priority;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import autolayout.AutoLayoutImpl;
import autolayout.IAutoLayout;

import grid.GridContainer;
import grid.GridContainerProvider;
import grid.GridContainerImpl;

public class VLayoutConstraint extends FrameLayout implements GridContainerProvider {
    /**
     * Shared between measuring and callers: getIAutoLayout exposes it so items can be registered
     * under the keys getViewKey produces.
     */
    private IAutoLayout autoLayout = new AutoLayoutImpl();
    private GridContainerImpl gridContainer = new GridContainerImpl(this);

    public VLayoutConstraint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VLayoutConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VLayoutConstraint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Places each child at the top edge, starting at x = 0 and advancing by its measured width;
     * widths 100 and 200 give the spans 0 to 100 and 100 to 300. Children are not clipped or
     * wrapped to the container width.
     */
    private void layoutChildrenHorizontally(int w, int h) {
        int childNum = getChildCount();
        // With zero or one child, onLayout lays out nothing.
        if(childNum < 2){
            return;
        }
        int lastRight = 0;
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            child.layout(lastRight, 0, lastRight + width, height);
            lastRight += width;
        }
    }

    private void measureChildren(int widthMeasureSpec, int heightMeasureSpec, int w, int h) {
        int childNum = getChildCount();
        if(childNum < 2){
            return;
        }
        // The current width is handed to autoLayout before any item is read in the loop below.
        autoLayout.setWidth(w);
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            String key = getViewKey(child);
            // The int cast truncates toward zero, so an item width of 120.7 becomes 120 px.
            int weight = (int) autoLayout.getItem(key).getWidth();
            // Overwrites the child's own layout params on every measure pass, so any width or
            // height set in XML is replaced.
            lp.width = weight;
            lp.height = h;

            // With padding 0 and a non-negative pixel size, getChildMeasureSpec returns an EXACTLY
            // spec of that size, so the child gets exactly the item width and the container
            // height.
            int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width );
            int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(widthSpec, heightSpec);
        }
    }

    /**
     * The key depends on hashCode, so it is tied to the view instance unless the view overrides
     * hashCode; a null view maps to the bare "k_".
     */
    public String getViewKey(View view){
        if(view != null){
            return "k_" + view.hashCode();
        }else {
            return "k_";
        }
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Creates a new listener on every call instead of caching one.
        return new ViewBreakPointChangeListener(this);
    }

    @Override
    public GridContainer getGridContainer() {
        return gridContainer;
    }

    public IAutoLayout getIAutoLayout() {
        return this.autoLayout;
    }

    /**
     * 当系统配置变化时，更新栅格容器的配置信息
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gridContainer.updateConfiguration(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildrenHorizontally(r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so under wrap_content (AT_MOST) the container
        // still takes the full available width and height.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec, widthSize, heightSize);

        filterBreakPoint(-2, null, null, null);
        setMeasuredDimension(widthSize, heightSize);
    }
}
