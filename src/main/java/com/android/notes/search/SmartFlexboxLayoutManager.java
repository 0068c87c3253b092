/*
 * Lays out search items in left-aligned rows that share one horizontal gap. onMeasure measures
 * each item's width, greedily packs items into rows of at most ten whose gaps stay at least
 * minSpacing, and records each row's size plus the smallest gap that any multi-item row needs.
 * onLayoutChildren then places all items from those recorded row sizes, so it relies on onMeasure
 * having run first for the current data. Scrolling is disabled in both directions and all items
 * are laid out in one pass.
 */
package com.android.notes.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于FlexboxLayoutManager的布局管理器
 * 动态计算ITEM之间的间距
 */
public class SmartFlexboxLayoutManager extends FlexboxLayoutManager {
    /**
     * Upper bound on how many items findBestRow tries to fit into one row.
     */
    private static final int MAX_ITEMS_PER_ROW = 10;

    private final int minSpacing;
    private final int maxSpacing;
    private final int verticalSpacing;
    /**
     * Item counts per row, in order; rebuilt on every measure and read by onLayoutChildren.
     */
    private final List rowSizes;
    /**
     * Gap applied between neighbours in every row; it starts at maxSpacing and only shrinks during
     * computeRows.
     */
    private int currentSpacing;

    private static class RowCandidate {
        int count;
        int spacing;
        RowCandidate(int count, int spacing) { this.count = count; this.spacing = spacing; }
    }

    public SmartFlexboxLayoutManager(Context context, int minSpacing, int maxSpacing, int verticalSpacing) {
        super(context);
        LogUtils2.debug("SmartFlexboxLayoutManager", "minSpacingPx =" + minSpacing
                + " , maxSpacingPx=" + maxSpacing + " , vSpacingPx = " + verticalSpacing);
        this.minSpacing = minSpacing;
        this.maxSpacing = maxSpacing;
        this.currentSpacing = maxSpacing;
        this.verticalSpacing = verticalSpacing;
        this.rowSizes = new ArrayList();
        setJustifyContent(0);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Any exception from the flexbox base state is caught and replaced by an empty state with
        // zero anchor values.
        try {
            return super.onSaveInstanceState();
        } catch (Exception e) {
            LogUtils2.debug("SmartFlexboxLayoutManager", "onSaveInstanceState NPE caught, returning base state");
            return new SavedState();
        }
    }

    /**
     * 空白实现，用于在发生空指针时返回一个基本的Parcelable。
     */
    private static class SavedState implements Parcelable {
        private int anchorPosition;
        private int anchorOffset;

        SavedState() {}

        private SavedState(Parcel in) {
            anchorPosition = in.readInt();
            anchorOffset = in.readInt();
        }

        @Override
        public String toString() {
            return "SavedState{" +
                    "mAnchorPosition=" + anchorPosition +
                    ", mAnchorOffset=" + anchorOffset +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(anchorPosition);
            dest.writeInt(anchorOffset);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
            int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        // With no items, the row data and gap are reset so that a later layout does not use stale
        // rows.
        if (state.getItemCount() == 0) {
            rowSizes.clear();
            currentSpacing = maxSpacing;
            return;
        }
        // The width is resolved from the measure spec against the current and minimum width, then
        // horizontal padding is removed.
        int availableWidth = RecyclerView.LayoutManager.chooseSize(widthSpec, this.getWidth(), this.getMinimumWidth()) - this.getPaddingLeft() - this.getPaddingRight();
        int[] itemWidths = measureItemWidths(recycler, state);
        rowSizes.clear();
        // The gap is reset before computeRows so that it can only be lowered from the maximum.
        currentSpacing = maxSpacing;
        computeRows(itemWidths, availableWidth);
    }

    private int[] measureItemWidths(RecyclerView.Recycler recycler, RecyclerView.State state) {
        List widthList = new ArrayList();
        int itemCount = Math.min(state.getItemCount(), getItemCount());
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            // Each view is created, measured with no used space and recycled straight away, only
            // to read its decorated width.
            measureChild(child, 0, 0);
            widthList.add(getDecoratedMeasuredWidth(child));
            recycler.recycleView(child);
        }
        int[] widths = new int[widthList.size()];
        for (int i = 0; i < widthList.size(); i++) {
            widths[i] = (Integer) widthList.get(i);
        }
        return widths;
    }

    /**
     * Rows are filled greedily from left to right. A one-item row has no gap, so its spacing does
     * not lower currentSpacing.
     */
    private void computeRows(int[] widths, int availableWidth) {
        int n = widths.length;
        int i = 0;
        while (i < n) {
            RowCandidate best = findBestRow(widths, i, availableWidth);
            rowSizes.add(best.count);
            // Only rows with two or more items can lower the shared gap. Example: width 300, min
            // 10, max 40, and a final row of two 140px items leaves 20px, so every row is then
            // laid out with a 20px gap.
            if (best.count > 1) currentSpacing = Math.min(currentSpacing, best.spacing);
            i += best.count;
        }
    }

    /**
     * Returns how many items starting at start form the next row, and the gap they would have,
     * capped at maxSpacing.
     */
    private RowCandidate findBestRow(int[] widths, int start, int availableWidth) {
        int n = widths.length;
        int remaining = n - start;
        int maxTest = Math.min(MAX_ITEMS_PER_ROW, remaining);
        int rowWidth = 0;
        for (int count = 1; count <= maxTest; count++) {
            int idx = start + count;
            if (idx - 1 >= n) {
                int spacing = count > 1 ? Math.min(maxSpacing, (availableWidth - rowWidth) / (count - 1)) : 0;
                return new RowCandidate(count, spacing);
            }
            rowWidth += widths[idx - 1];
            // Stop once the row plus its minimum gaps overflows, backing off to the previous
            // count, or keeping a single oversized item with gap 0. Example: width 300, min 10,
            // max 40, widths 100,100,100: the third item needs 320, so the row holds two items
            // with gap min(40, 100) = 40.
            if (rowWidth + minSpacing * (count - 1) > availableWidth) {
                int prevCount = Math.max(1, count - 1);
                int prevWidth = rowWidth - widths[idx - 1];
                int spacing = prevCount > 1 ? Math.min(maxSpacing, (availableWidth - prevWidth) / (prevCount - 1)) : 0;
                return new RowCandidate(prevCount, spacing);
            }
            // The gap the row would have if it ended here; for one item it is simply the leftover
            // width.
            int currSpacing = count > 1 ? (availableWidth - rowWidth) / (count - 1) : availableWidth - rowWidth;
            // Before the cap is reached, the row keeps growing, subject to the back-off test
            // below.
            if (count < maxTest && idx < n) {
                int nextSpacing = count > 0 ? (availableWidth - (rowWidth + widths[idx])) / count : (availableWidth - (rowWidth + widths[idx]));
                boolean currOk = currSpacing >= minSpacing && currSpacing <= maxSpacing;
                boolean currOverMin = currSpacing >= minSpacing;
                boolean nextOverMax = nextSpacing > maxSpacing;
                if (!currOk && !currOverMin && nextOverMax) {
                    int prevCount = Math.max(1, count - 1);
                    int prevWidth = rowWidth - widths[idx - 1];
                    int spacing = prevCount > 1 ? Math.min(maxSpacing, (availableWidth - prevWidth) / (prevCount - 1)) : 0;
                    return new RowCandidate(prevCount, spacing);
                }
                continue;
            }
            if (currSpacing >= minSpacing && currSpacing <= maxSpacing)
                return new RowCandidate(count, currSpacing);
            // At the cap, a gap below the minimum drops the last item and recomputes the gap on
            // the shorter row, while a gap above the maximum keeps all items with the gap capped
            // at maxSpacing.
            if (currSpacing < minSpacing) {
                int prevCount = Math.max(1, count - 1);
                int prevWidth = rowWidth - widths[idx - 1];
                int spacing = prevCount > 1 ? Math.min(maxSpacing, (availableWidth - prevWidth) / (prevCount - 1)) : 0;
                return new RowCandidate(prevCount, spacing);
            } else {
                return new RowCandidate(count, Math.min(maxSpacing, currSpacing));
            }
        }
        int fallbackCount = Math.min(maxTest, remaining);
        int fallbackWidth = 0;
        for (int idx = 0; idx < fallbackCount; idx++) {
            fallbackWidth += widths[start + idx];
        }
        int spacing = fallbackCount > 1 ? Math.min(maxSpacing, (availableWidth - fallbackWidth) / (fallbackCount - 1)) : 0;
        return new RowCandidate(fallbackCount, spacing);
    }

    @Override
    public boolean canScrollVertically() {
        // Both scroll directions are off, so onLayoutChildren places every item at once rather
        // than only those inside a viewport.
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // During pre-layout the currently attached views are kept, and no new layout is done.
        if (state.isPreLayout()) return;
        // All views are scrapped and re-added on each pass, and their positions come purely from
        // rowSizes and currentSpacing.
        detachAndScrapAttachedViews(recycler);
        int startY = getPaddingTop();
        int startX = getPaddingLeft();
        int pos = 0;
        for (int r = 0; r < rowSizes.size(); r++) {
            int rowSize = (Integer) rowSizes.get(r);
            int spacing = currentSpacing;
            int currentX = getPaddingLeft();
            int rowHeight = 0;
            // The pos bound stops placement if rowSizes covers more items than the adapter now
            // has.
            for (int c = 0; c < rowSize && pos < getItemCount(); c++) {
                View view = recycler.getViewForPosition(pos);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int width = getDecoratedMeasuredWidth(view);
                int height = getDecoratedMeasuredHeight(view);
                rowHeight = Math.max(rowHeight, height);
                int left = currentX;
                int top = startY;
                int right = left + width;
                int bottom = top + height;
                layoutDecorated(view, left, top, right, bottom);
                // The same gap follows every item, so rows stay left-aligned and any spare width
                // remains at the right end.
                currentX += width + spacing;
                pos++;
            }
            // Each row is as tall as its tallest item, and verticalSpacing separates consecutive
            // rows.
            startY += rowHeight + verticalSpacing;
        }
    }
}
