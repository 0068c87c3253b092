package com.android.notes.utils;

/**
 * The line height of the note's text, in pixels, that pictures and record cards line up with.
 */
public final class LineHeightHelper {
    private static int sLineHeight;

    private LineHeightHelper() {
    }

    public static void setLineHeight(int lineHeight) {
        sLineHeight = lineHeight;
    }

    public static int getLineHeight() {
        return sLineHeight;
    }
}
