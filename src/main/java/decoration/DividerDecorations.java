/*
 * Builds a list decoration from sizes given in dp, each turned into pixels once, when it is set on
 * the builder. At layout time the decoration gives every item the same four side offsets, then
 * adds the edge padding before the first item and the spacing or edge padding after each item,
 * along the list's direction. The outer Builder sets only the four sides, so spacing and edge
 * padding stay 0 through it.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item spacing of a list, given in dp: space on each side of every item, space between two
 * neighbouring items, and padding before the first and after the last item (along the list's
 * orientation).
 */
public class DividerDecorations {

    /**
     * All sizes are in pixels by the time they get here.
     */
    static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final int spacing;
        private final int edgePadding;

        SpacingDecoration(int left, int top, int right, int bottom, int spacing, int edgePadding) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.spacing = spacing;
            this.edgePadding = edgePadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the base sides first, and only the offset along the list grows
            // below.
            outRect.set(left, top, right, bottom);
            int position = parent.getChildAdapterPosition(view);
            // An item with no adapter position, such as one being removed, keeps just the base
            // sides.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The count comes from the layout state, so the last item is judged against the count
            // now being laid out.
            int count = state.getItemCount();
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            // Only a horizontal LinearLayoutManager, grid managers included since they extend it,
            // lays the extra space out left and right; any other manager gets it top and bottom.
            boolean horizontal = manager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
            int before = position == 0 ? edgePadding : 0;
            // With 3 items, edge padding 16px and spacing 8px: item 0 gets 16 before and 8 after,
            // item 1 gets 0 and 8, item 2 gets 0 and 16; a single item gets 16 on both ends.
            int after = position == count - 1 ? edgePadding : spacing;
            if (horizontal) {
                outRect.left += before;
                outRect.right += after;
            } else {
                outRect.top += before;
                outRect.bottom += after;
            }
        }
    }

    public static class DividerItemDecorationBuilder {
        /**
         * Read once, so the sizes follow the density the context had when the builder was made.
         */
        private final float density;
        private int left;
        private int top;
        private int right;
        private int bottom;
        private int spacing;
        private int edgePadding;

        public DividerItemDecorationBuilder(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        private int px(int dp) {
            // Rounds to the nearest pixel; at density 2.75, 3dp is 8.25 and becomes 8px.
            return Math.round(dp * density);
        }

        public DividerItemDecorationBuilder setSpacing(int dp) {
            spacing = px(dp);
            return this;
        }

        public DividerItemDecorationBuilder setEdgePadding(int dp) {
            edgePadding = px(dp);
            return this;
        }

        public DividerItemDecorationBuilder setLeftSpacing(int dp) {
            left = px(dp);
            return this;
        }

        public DividerItemDecorationBuilder setTopSpacing(int dp) {
            top = px(dp);
            return this;
        }

        public DividerItemDecorationBuilder setRightSpacing(int dp) {
            right = px(dp);
            return this;
        }

        public DividerItemDecorationBuilder setBottomSpacing(int dp) {
            bottom = px(dp);
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            // Any size never set stays 0, adding no space.
            return new SpacingDecoration(left, top, right, bottom, spacing, edgePadding);
        }
    }

    /**
     * Reaches only the four sides of the inner builder, so a decoration built here has no spacing
     * between items and no edge padding.
     */
    public static class Builder {
        private final DividerItemDecorationBuilder builder;

        public Builder(Context context) {
            builder = new DividerItemDecorationBuilder(context);
        }

        public Builder setLeftSpace(int dp) {
            builder.setLeftSpacing(dp);
            return this;
        }

        public Builder setTopSpace(int dp) {
            builder.setTopSpacing(dp);
            return this;
        }

        public Builder setRightSpace(int dp) {
            builder.setRightSpacing(dp);
            return this;
        }

        public Builder setBottomSpace(int dp) {
            builder.setBottomSpacing(dp);
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            return builder.build();
        }
    }
}
