package com.android.notes.utils;

/**
 * Whether the to-do page is laid out expanded (an unfolded foldable's large screen), and a
 * listener told when that changes. update() reads the screen again after a configuration change.
 */
public class LayoutState {

    public interface OnChangedListener {
        void onChanged(boolean expanded);
    }

    private boolean expanded;
    private OnChangedListener listener;

    public LayoutState() {
        expanded = readExpanded();
    }

    private static boolean readExpanded() {
        return DeviceUtils3.isFoldable() && DeviceUtils3.isUnfolded(ApplicationUtils.getApplication());
    }

    public Boolean isExpanded() {
        return expanded;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void update() {
        boolean now = readExpanded();
        if (now != expanded) {
            expanded = now;
            if (listener != null) {
                listener.onChanged(now);
            }
        }
    }
}
