package com.torviria.widget.toolbar;

/**
 * Stand-in for the widget SDK's toolbar style reader: the window background colour that a search
 * result page under this toolbar uses.
 */
public final class NoteSpanParser {
    private NoteSpanParser() {
    }

    public static int getWindowBgColorResId(VToolbar toolbar) {
        return android.R.color.background_light;
    }
}
