package spanapi;

import android.graphics.Rect;

/**
 * A span that knows where it was last drawn, the part of it that reacts when active, where its
 * baseline sits, and the area a touch on it counts in.
 */
public interface SpanGeometry {

    Rect getRealBounds();

    /** The area drawn as active (selected); by default where the span was drawn. */
    default Rect getActiveBounds() {
        return getRealBounds();
    }

    /** Where the baseline sits in the span's height, from the top (0) to the bottom (1). */
    default float getBaselineRatio() {
        return 1.0f;
    }

    /** The area a touch on the span counts in, widened by the margin. */
    default Rect getTouchBounds(int margin) {
        Rect bounds = new Rect(getRealBounds());
        bounds.inset(-margin, -margin);
        return bounds;
    }
}
