package com.google.android.material.snackbar;

/**
 * Stand-in for the vendor fork's transient bottom bar base (an addition to the material
 * library); its behavior is the served library's bottom-bar behavior.
 */
public abstract class VBaseTransientBottomBarInternal {

    public static class Behavior extends BaseTransientBottomBar.Behavior {
    }
}
