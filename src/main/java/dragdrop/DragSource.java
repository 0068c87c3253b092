package dragdrop;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * A style button that can be dragged onto the text: the span it applies, the shadow it drags,
 * and the calls of the drag that it hears. A view implements it, so getTag/setTag are the view's.
 */
public interface DragSource {

    /** A new span of the button's style. */
    Object buildSpan();

    /** The kind of style (divider, symbol, template, font ...) the button stands for. */
    int getType();

    Drawable getShadow();

    int getViewId();

    void updateSelection(Point start, Point end);

    void onDragStart();

    void onDragDrop(boolean handled);

    void setOnStyleDragListener(StyleDragListener listener);

    Object getTag();

    void setTag(Object tag);

    /** The span that a drop applies. */
    default Object getStyle() {
        return buildSpan();
    }

    /**
     * The size of the drag shadow (the shadow drawable's own size) and the point under the
     * finger, its centre.
     */
    default void measureShadow(Point shadowSize, Point touchPoint) {
        Drawable shadow = getShadow();
        int width = shadow == null ? 0 : Math.max(shadow.getIntrinsicWidth(), 0);
        int height = shadow == null ? 0 : Math.max(shadow.getIntrinsicHeight(), 0);
        shadowSize.set(width, height);
        touchPoint.set(width / 2, height / 2);
    }
}
