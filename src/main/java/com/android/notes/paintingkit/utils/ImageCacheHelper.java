package com.android.notes.paintingkit.utils;

/**
 * The state the kit's icon cache is in: 0 idle, 2 while the easy picker shows and its icons should
 * stay cached.
 */
public final class ImageCacheHelper {
    private static volatile int state;

    private ImageCacheHelper() {
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
}
