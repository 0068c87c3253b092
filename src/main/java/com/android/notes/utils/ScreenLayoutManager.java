package com.android.notes.utils;

import android.app.Activity;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * The editor's screen: the activity it lays out in and its screen mode (-1 until one is set).
 * The editor's text keeps to the screen's width, less its margins.
 */
public final class ScreenLayoutManager {
    private static final ScreenLayoutManager INSTANCE = new ScreenLayoutManager();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private int screenMode = -1;

    private ScreenLayoutManager() {
    }

    public static ScreenLayoutManager getInstance() {
        return INSTANCE;
    }

    public void attachActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    public int getScreenMode() {
        return screenMode;
    }

    /** Caps the edit text's width at the attached activity's window width. */
    public static void adjustEditorWidth(EditText editText) {
        Activity host = INSTANCE.activity.get();
        if (host == null || editText == null) {
            return;
        }
        int width = host.getWindow().getDecorView().getWidth();
        if (width > 0) {
            editText.setMaxWidth(width);
        }
    }
}
