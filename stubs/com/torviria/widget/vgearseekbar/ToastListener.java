package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's toast text listener: the label shown for a value. */
public interface ToastListener {
    String getText(int value);
}
