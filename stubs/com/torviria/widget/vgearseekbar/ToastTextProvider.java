package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's toast text: the label shown for a value. */
public interface ToastTextProvider {
    String getText(int value);

    default String getText(int value, int index) {
        return getText(value);
    }
}
