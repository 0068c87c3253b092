package com.torviria.widget.vgearseekbar;

/**
 * Stand-in for the vendor seek bar library's progress setter: a progress within the bar's range
 * is taken when it differs from the current one.
 */
public interface ProgressSetter {
    int getProgress();

    int getMin();

    int getMax();

    void setProgress(int progress);

    default boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        int value = Math.max(getMin(), Math.min(getMax(), progress));
        if (value == getProgress()) {
            return false;
        }
        setProgress(value);
        return true;
    }
}
