package canvas;

import android.graphics.RectF;

/**
 * The handwritten page's canvas extent, shared by the page's template views: the part of an
 * unbounded canvas that may be shown and the part that holds the content. Nothing narrows them
 * yet, so both stand for the whole canvas and the template views clip to their own visible area.
 */
public final class CanvasScaleManager {
    private static final CanvasScaleManager INSTANCE = new CanvasScaleManager();

    private final RectF visibleRect = new RectF(-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    private final RectF contentRect = new RectF(visibleRect);

    private CanvasScaleManager() {
    }

    public static CanvasScaleManager getInstance() {
        return INSTANCE;
    }

    public RectF getVisibleRect() {
        return visibleRect;
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
