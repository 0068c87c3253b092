/*
 * Draws a pinned section header over the list after the rows are drawn. The adapter is found
 * directly or inside the HeaderViewListAdapter that ListView wraps around it once header views are
 * added. Each draw takes the first visible data row and asks the adapter for that row's header
 * view, reusing the last view while the header type stays the same. The view is measured to the
 * list's inner width and drawn at the top padding. When the next row is a header nearer the top
 * than the pinned header's height, the pinned one is shifted up by the overlap.
 */
package com.android.notes.widget.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list whose section header stays pinned at the top while the section scrolls under it. The
 * adapter says which rows are headers and gives the header view of any row's section; the next
 * section's header pushes the pinned one up as it arrives. collapseHeader() hides the pinned
 * header (while searching), expandHeader() shows it again.
 */
public class PinnedHeaderListView extends DragSortListView {

    public interface PinnedHeaderAdapter {
        boolean isHeaderPosition(int position);

        int getHeaderType(int position);

        int getHeaderIndex(int position);

        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    private View headerView;
    /**
     * -1 matches no type, so the first draw always asks the adapter for a fresh view.
     */
    private int headerType = -1;
    private boolean headerCollapsed;
    private int headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void collapseHeader() {
        headerCollapsed = true;
        invalidate();
    }

    public void expandHeader() {
        headerCollapsed = false;
        invalidate();
    }

    private PinnedHeaderAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the pinned header is painted over them.
        super.dispatchDraw(canvas);
        PinnedHeaderAdapter adapter = pinnedAdapter();
        // The list's own header views are not counted; while one of them is the first row, the
        // value is negative and nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (headerCollapsed || adapter == null || first < 0 || getChildCount() == 0) {
            return;
        }
        int type = adapter.getHeaderType(first);
        if (headerView == null || type != headerType) {
            // When the type changes, the adapter gets no convertView and builds a view for the new
            // type.
            headerView = adapter.getHeaderView(first, type == headerType ? headerView : null, this);
            headerType = type;
        } else {
            headerView = adapter.getHeaderView(first, headerView, this);
        }
        if (headerView == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exact inner width and unspecified height; the view is laid out at the origin and placed
        // by translating the canvas.
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = headerView.getMeasuredHeight();
        headerView.layout(0, 0, width, h);
        headerOffset = 0;
        if (adapter.isHeaderPosition(first + 1) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < h) {
                // For example, a header 60px high with the next header's top at 40px gives an
                // offset of -20, pushing the pinned header up by 20px.
                headerOffset = nextTop - h;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
        headerView.draw(canvas);
        canvas.restore();
    }
}
