package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's talkback callback: what is spoken for a value. */
public interface SeekBarTalkbackCallback {
    String getTalkbackText(int progress);
}
