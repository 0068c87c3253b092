package com.android.notes.utils;

/**
 * The home screen's watch on its large-screen layout ({@link ModalStateMonitor}) under the names
 * it calls.
 */
public class LayoutChangeHelper extends ModalStateMonitor {

    public void setOnLayoutChangedListener(OnStateChangeListener listener) {
        setListener(listener);
    }

    public void onConfigurationChanged() {
        refresh();
    }
}
