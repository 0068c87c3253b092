package com.android.notes.widget.common.pulltorefresh;

import android.view.View;

/**
 * Runs work once a view has been laid out.
 */
public final class ViewLayoutHelper {

    private ViewLayoutHelper() {
    }

    /** Runs the task after the view's next layout, once. */
    public static void runAfterLayout(View view, Runnable task) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                task.run();
            }
        });
        view.requestLayout();
    }
}
