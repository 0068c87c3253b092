package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's older bar: only its listener type is named. */
public final class VigourSeekbar {
    private VigourSeekbar() {
    }

    public interface OnSeekBarChangeListener {
    }
}
