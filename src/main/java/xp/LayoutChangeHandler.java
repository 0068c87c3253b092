/*
 * A layout listener that passes on to the fast-scroll controller only those layout passes that
 * change the view's size.
 */
package xp;

import android.view.View;

import com.torviria.widget.scrollbar.FastScrollController;

/**
 * Redraws the instruction list's fast scroll bar whenever the list's size changes.
 */
public class LayoutChangeHandler implements View.OnLayoutChangeListener {
    private final View view;
    private final FastScrollController controller;

    public LayoutChangeHandler(View view, FastScrollController controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Sizes are compared, not edges. A move from left 0, right 100 to left 10, right 110 keeps
        // the width at 100, so it skips the update.
        if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
            controller.updateScrollBar();
        }
    }
}
