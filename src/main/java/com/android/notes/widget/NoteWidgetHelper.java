package com.android.notes.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * The editor's panels that are laid into its content row while shown: a hidden panel is taken out
 * of the row. sNeedRefresh tells the split screen to lay the editor out again.
 */
public final class NoteWidgetHelper {
    public static boolean sNeedRefresh;
    private static final NoteWidgetHelper INSTANCE = new NoteWidgetHelper();

    private NoteWidgetHelper() {
    }

    public static NoteWidgetHelper getInstance() {
        return INSTANCE;
    }

    public void detachPanel(View panel, View contentRow) {
        if (panel != null && contentRow instanceof ViewGroup && panel.getParent() == contentRow) {
            ((ViewGroup) contentRow).removeView(panel);
        }
    }
}
