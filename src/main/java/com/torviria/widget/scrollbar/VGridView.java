/*
 * Grid view that sets its column width, column count and spacing from responsive break-point data.
 * When it is not its own reference, it also sets its own width and start padding from that data.
 * bindGridRule stores the rule, binds it to the grid container and registers this view as the
 * break-point listener; onBreakPointChange then reads the stored rule to find the margin for the
 * active level. When the rule refers to this view itself, each measure pass posts a break-point
 * re-filter.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import java.util.Iterator;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;
import grid.GridSpec;

public class VGridView extends GridView implements GridContainerProvider, BreakPointChangeListener {
    private final String logTag;
    private GridContainerImpl gridContainer;
    /**
     * True when the rule's reference is "component" and its component id is 0 or this view's id.
     */
    private boolean referenceSelf;
    private GridRule gridRule;
    private GridSpec gridSpec;

    public VGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGridView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.logTag = "responsive_6.1.0.5";
        // The grid container receives this view, its attributes and the view's indent style as the
        // default style resource.
        this.gridContainer = new GridContainerImpl(this, context, attrs, defStyle, R.style.Torviria_VScrollbar_VGridView_Indent);
    }

    @Override
    public void bindGridRule(GridRule rule) {
        // This must run before any break-point change, because onBreakPointChange reads gridRule
        // without a null check.
        rule.addBreakPointListener(this.getBreakPointChangeListener());
        GridContainer grid = this.getGridContainer();
        grid.bindGridRule(rule);
        this.referenceSelf = TextUtils.equals(rule.getReference(), "component") && (rule.getReferenceComponentId() == 0 || rule.getReferenceComponentId() == this.getId());
        this.gridRule = rule;
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        VLogUtils.d("responsive_6.1.0.5", "getBreakPointChangeListener()");
        return this;
    }

    @Override
    public GridContainer getGridContainer() {
        return this.gridContainer;
    }

    @Override
    public void onBreakPointChange(GridOp op) {
        int span = (int) op.getGridPair().getSpan();
        int dimension = op.getGridLayout().getDimension();
        int gridSpace = VPixelUtils.dp2Px(op.getGridLayout().getGutter());
        int gridMargin = VPixelUtils.dp2Px(op.getGridLayout().getMargin());
        int level = op.getBreakPoint().getLevel();
        int midPadding = op.getGridPair().getOffset();
        // Offsets below the break point threshold are scaled by the layout dimension, e.g. offset
        // 2, threshold 10 and dimension 48 give 96 px of start padding; larger offsets are used as
        // they are.
        if (midPadding < op.getBreakPoint().getThreshold()) {
            midPadding *= dimension;
        }

        Iterator iterator = this.gridRule.getGridOps().iterator();

        // use the margin of the rule's own entry for the same break point level
        while (iterator.hasNext()) {
            GridOp ruleOp = (GridOp) iterator.next();
            if (level == ruleOp.getBreakPoint().getLevel()) {
                gridMargin = ruleOp.getBreakPoint().getMargin();
                break;
            }
        }

        this.gridSpec = op.getGridLayout();
        // The margin is written into the op's layout object before the column width is computed
        // from it.
        this.gridSpec.setMargin(gridMargin);
        int itemWidth = this.gridSpec.getColumnWidth(op.getGridLayout().getColumnCount());
        if (!this.referenceSelf) {
            // The view width covers the spanned columns plus the gutters between them, e.g. item
            // 100, span 3 and gutter 16 give 332.
            int width = itemWidth * span + gridSpace * (span - 1);
            if (this.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
                p.width = width;
                this.setLayoutParams(p);
            }

            // Only the start padding changes; top, end and bottom are kept.
            this.setPaddingRelative(midPadding, this.getPaddingTop(), this.getPaddingEnd(), this.getPaddingBottom());
        }

        float childSpan = op.getGridChild().getSpan();
        float childColumn = op.getGridChild().getColumn();
        int childGutter = op.getGridChild().getGutter();
        int spanInt = (int) childSpan;
        // The child width is whole spans with gutters between them plus the fractional part of a
        // column, e.g. span 2.5, item 100 and gutter 16 give 200 + 16 + 50 = 266.
        float childWidth = itemWidth * spanInt;
        if (spanInt > 1) {
            childWidth += (spanInt - 1) * gridSpace;
        }

        float childFraction = childSpan - spanInt;
        childWidth += childFraction * itemWidth;
        // A child span above the threshold is used directly as the width.
        if (childSpan > op.getBreakPoint().getThreshold()) {
            childWidth = childSpan;
        }

        this.setColumnWidth(Math.round(childWidth));
        this.setNumColumns(Math.round(childColumn));
        this.setHorizontalSpacing(VPixelUtils.dp2Px((float) childGutter));
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("responsive_6.1.0.5", "onBreakPointChange: isReferenceSelf=" + this.referenceSelf + " span=" + span + " itemWidth=" + itemWidth + " gridSpace=" + gridSpace + " gridMargin=" + gridMargin + " level=" + level + " offset=" + midPadding + " gridMargin=" + gridMargin + " childSpan=" + childSpan + " childWidth=" + childWidth + " childColumn=" + childColumn + " childGutter=" + childGutter);
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.gridContainer.handleConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.referenceSelf) {
            // Posting runs the re-filter after this measure pass, and this repeats after every
            // measure while referenceSelf is true.
            this.post(new Runnable() {
                @Override
                public void run() {
                    VLogUtils.d("responsive_6.1.0.5", "VGridView: filterBreakPoint.");
                    VGridView.this.filterBreakPoint(-2, null, null, null);
                }
            });
        }

    }
}
