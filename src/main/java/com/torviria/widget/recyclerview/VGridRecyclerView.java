/*
 * A RecyclerView that builds its grid spacing as one GridItemDecoration and, in horizontal grids,
 * takes the span count from the breakpoint level. The setters and public spacing fields only store
 * dp values. setGridRules, a superclass hook, converts them to pixels and swaps in a new
 * decoration. onBreakPointChange maps levels 2, 4 and 8 to the horizontal column array after the
 * superclass handling.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import grid.GridContainerProvider;

/**
 * 支持栅格断点的RecyclerView，通过ItemDecoration控制网格间距
 */
public class VGridRecyclerView extends VRecyclerView implements GridContainerProvider, BreakPointChangeListener {
    /**
     * Start and end spacing in dp, converted to pixels in both branches of setGridRules; 0 by
     * default.
     */
    public int startSpacing = 0;
    public int endSpacing = 0;
    /**
     * Margins in dp; while both are -1, setGridRules uses spaceWidth for them instead.
     */
    private int startMargin = -1;
    private int endMargin = -1;
    private int columnCount = 1;
    private boolean fixedWidth = false;
    /**
     * Span counts for levels 2, 4 and 8 at indices 0, 1 and 2; all 0 until set.
     */
    private int[] horizontalColumns = new int[3];

    public VGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param startMargin 初始边距
     * @param endMargin 结束边距
     */
    public void setGridSpacing(int startMargin, int endMargin, boolean fixedWidth) {
        // These values take effect only when setGridRules next builds a decoration.
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.fixedWidth = fixedWidth;
    }
    
    /**
     * @param spacingType 间距类型，1/2/3 对应8dp 12dp 16dp
     * @param fixedWidth 是否固定宽度
     */
    public void applyColumnSpacingType(int spacingType, boolean fixedWidth) {
        // Example: type 2 stores 12 dp for both margins; any other type, such as 0, leaves the
        // margins unchanged.
        switch (spacingType) {
            case 1:
                setGridSpacing(8, 8, fixedWidth);
                break;
            case 2:
                setGridSpacing(12, 12, fixedWidth);
                break;
            case 3:
                setGridSpacing(16, 16, fixedWidth);
                break;
        }
    }
    @Override
    public void onBreakPointChange(GridOp newGridOp) {
        super.onBreakPointChange(newGridOp);
        // 横向网格时，根据断点级别选取对应的列数
        if (getLayoutManager() instanceof GridLayoutManager) {
            // Vertical grids and other layout managers get only the superclass handling.
            if (((GridLayoutManager) getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL) {
                VLogUtils.d("VGridRecyclerView","onBreakPointChange: level:"+newGridOp.getBreakPoint().getLevel());
                switch (newGridOp.getBreakPoint().getLevel()) {
                    case 2:
                        columnCount = horizontalColumns[0];
                        break;
                    case 4:
                        columnCount = horizontalColumns[1];
                        break;
                    case 8:
                        columnCount = horizontalColumns[2];
                        break;
                    default:
                        // Other levels return early and keep the current span count.
                        return;
                }
                // Skips unset entries of 0, since GridLayoutManager rejects a span count below 1.
                if (columnCount > 0) {
                    ((GridLayoutManager) getLayoutManager()).setSpanCount(columnCount);
                }
            }
        }
    }
    
    /**
     * 表格样式布局，用于等间距排版宫格中的内容，包括：初始边距和结束边距，间距等。
     * @param columnSpacingType 1/2/3 对应8dp 12dp 16dp；0：无额外的控制逻辑，用户可自行调整
     */
    public void setColumnSpacingType(int columnSpacingType) {
        applyColumnSpacingType(columnSpacingType, false);
    }

    /**
     * 移除已有的ItemDecoration，并按当前间距设置添加新的网格装饰
     *
     * @param spanCount 列数
     * @param spaceWidth 间距
     */
    @Override
    protected void setGridRules(int spanCount, int spaceWidth) {
        // Removes every decoration, not only earlier grid ones, so repeated calls never stack
        // spacing.
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        if (startMargin == -1 && endMargin == -1) {
            addItemDecoration(new GridItemDecoration(spanCount, VPixelUtils.dp2Px(getContext(), startSpacing), VPixelUtils.dp2Px(getContext(), endSpacing), spaceWidth, spaceWidth, fixedWidth));
        } else {
            addItemDecoration(new GridItemDecoration(spanCount, VPixelUtils.dp2Px(getContext(), startSpacing),VPixelUtils.dp2Px(getContext(), endSpacing), VPixelUtils.dp2Px(getContext(), startMargin), VPixelUtils.dp2Px(getContext(), endMargin), fixedWidth));
        }
    }

    /**
     * 当横屏切换的时候，列数的列表
     *  @param columns 列数的列表
     */
    public void setHorizontalColumn(int[] columns) {
        // Keeps the caller's array, not a copy; a level-8 change reads index 2.
        this.horizontalColumns = columns;
    }

    /**
     * 对于瀑布流来讲，改变内容宽度
     * @param padding dp值
     */
    public void setStaggeredGridPadding(int padding) {
        // Example: 16 dp at density 2 is 32 px, giving -16 px left and right; top and bottom
        // padding become 0.
        int margin = -(VPixelUtils.dp2Px(getContext(), padding) / 2);
        setPadding(margin,0,margin,0);
    }
}
