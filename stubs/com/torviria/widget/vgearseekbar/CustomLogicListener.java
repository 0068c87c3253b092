package com.torviria.widget.vgearseekbar;

/** Stand-in for the vendor seek bar library's hook for an app's own touch handling. */
public interface CustomLogicListener {
}
