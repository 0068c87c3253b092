package widget;

import android.graphics.Rect;

/**
 * Where the input box scrolls to keep its caret in sight: its own scroll and the rect its parents
 * bring on screen.
 */
public class ScrollTarget {
    public int scrollX;
    public int scrollY;
    public final Rect targetRect = new Rect();
}
