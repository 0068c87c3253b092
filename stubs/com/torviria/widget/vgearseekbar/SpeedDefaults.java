package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's change listener of the compat bar. */
public interface SpeedDefaults {
    void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(VProgressSeekbarCompat seekBar);

    void onStopTrackingTouch(VProgressSeekbarCompat seekBar);
}
