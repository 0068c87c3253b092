package viewsize;

import android.view.View;

import java.util.List;

/**
 * A view that reports its parts for size adaptation: each part view, with its width and height
 * in dp, in three parallel lists.
 */
public interface ViewSizeCollector {

    void collectViewSizes(List views, List widths, List heights, View owner);

    /** Common steps of a collection. */
    final class Defaults {
        private Defaults() {
        }

        /** Ends a collection with the owner view itself and its size in dp. */
        @SuppressWarnings("unchecked")
        public static void complete(List views, List widths, List heights, View owner) {
            if (owner == null) {
                return;
            }
            float density = owner.getResources().getDisplayMetrics().density;
            views.add(owner);
            widths.add(Math.round(owner.getWidth() / density));
            heights.add(Math.round(owner.getHeight() / density));
        }
    }
}
