/*
 * Spaces grid cells by adapter position: each column's share of the column gap is split between
 * its left and right, so every cell gives up the same width, and every row after the first gets
 * the row gap on top.
 */
package com.vivo.penengine.common.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mRowSpacing;
    private final int mColumnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.mSpanCount = spanCount;
        this.mRowSpacing = rowSpacing;
        this.mColumnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;

        // With 3 spans and a gap of 30, columns get left/right of 0/20, 10/10 and 20/0, so
        // neighbours add up to 30 and each cell gives up 20.
        outRect.left = column * mColumnSpacing / mSpanCount;
        outRect.right = mColumnSpacing - (column + 1) * mColumnSpacing / mSpanCount;

        if (position >= mSpanCount) {
            outRect.top = mRowSpacing;
        }
    }
}
