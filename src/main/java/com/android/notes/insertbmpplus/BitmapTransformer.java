package com.android.notes.insertbmpplus;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * How the note's pictures are drawn: the corner radius of a picture shown at its default width
 * (callers scale it to the picture's drawn width), and the editor mode the pictures are shown in
 * (view or edit), which the picture spans read when they draw.
 */
public class BitmapTransformer {

    /** corner radius, in px, of a picture drawn at its default width */
    public static float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f,
            Resources.getSystem().getDisplayMetrics());

    private static volatile String currentMode;

    /** The editor's mode changed (EditorActions view, edit or add). */
    public static void updateCurrentMode(String mode) {
        currentMode = mode;
    }

    public static String getCurrentMode() {
        return currentMode;
    }
}
