package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of page previews: the outer edges get the same gap as the
 * space between columns, and items that span every column (headers, footers) get none. Pages of a
 * landscape note (orientation 1) and small screens use the narrower gap.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final int topOffset;
    private final Rect edges;

    public GridSpacingItemDecoration(Context context, int spanCount, int orientation, boolean smallScreen,
                                     int topOffset, Rect edges) {
        this.spanCount = spanCount;
        float density = context.getResources().getDisplayMetrics().density;
        this.spacing = (int) ((smallScreen || orientation == 1 ? 8 : 12) * density);
        this.topOffset = topOffset;
        this.edges = edges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanSize = 1;
        int column = position % spanCount;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            spanSize = lookup.getSpanSize(position);
            column = lookup.getSpanIndex(position, spanCount);
        }
        if (spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int left = edges != null ? edges.left : spacing;
        int right = edges != null ? edges.right : spacing;
        // Each column gives up an equal share so that all cells keep one width.
        outRect.left = left - column * left / spanCount;
        outRect.right = (column + 1) * right / spanCount;
        outRect.top = position - column < spanCount ? (edges != null ? edges.top : spacing) + topOffset : spacing;
        outRect.bottom = 0;
    }
}
