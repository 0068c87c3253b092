package spanapi;

import android.graphics.Rect;

/**
 * A span that knows where it was last drawn.
 */
public interface SpanGeometry {

    Rect getRealBounds();
}
