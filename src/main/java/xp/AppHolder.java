package xp;

import android.view.View;

import com.torviria.widget.scrollbar.FastScrollController;

/**
 * Runs once the instruction list is laid out: fits the fast scroll bar between the list's paddings.
 */
public class AppHolder implements Runnable {
    private final View view;
    private final FastScrollController controller;

    public AppHolder(View view, FastScrollController controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setTrackOffsets(view.getPaddingTop(), view.getPaddingBottom());
        controller.updateScrollBar();
    }
}
