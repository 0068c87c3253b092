package support;

import android.graphics.Rect;

/**
 * Where the result text asks to be scrolled to: the caret's x, its line's top and bottom, the
 * scroll target and the rect its parents bring on screen.
 */
public class AnimViewBean {
    public final Rect rect = new Rect();
    public int x;
    public int top;
    public int bottom;
    public int scrollX;
    public int scrollY;

    public void update(int x, int top, int bottom, int scrollX, int scrollY, Rect target) {
        this.x = x;
        this.top = top;
        this.bottom = bottom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        rect.set(target);
    }
}
