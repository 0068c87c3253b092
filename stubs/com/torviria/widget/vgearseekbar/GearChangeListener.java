package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's change listener of its inner bar. */
public interface GearChangeListener {
    void onProgressChanged(VBaseSeekbar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(VBaseSeekbar seekBar);

    void onStopTrackingTouch(VBaseSeekbar seekBar);
}
