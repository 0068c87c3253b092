package com.android.notes.utils;

/**
 * Whether an AI painting of the doodle page is running.
 */
public class AiPaintStatusUtils {
    private static volatile boolean sPainting;

    public static void setAiPaintStatus(boolean painting) {
        sPainting = painting;
    }

    public static boolean isAiPainting() {
        return sPainting;
    }
}
