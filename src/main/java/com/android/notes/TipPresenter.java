package com.android.notes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.Consumer;

/**
 * One-time tips of the editor, kept in the notes preferences by key: a tip is shown until it has
 * been seen once; showing it tells the caller whether it shows.
 */
public class TipPresenter {
    public static final String TIP_KEY = "camera_sensor_tip";
    private static final String PREFS = "notes_preferences";
    private final SharedPreferences preferences;

    public TipPresenter(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasTip(String key) {
        return TIP_KEY.equals(key);
    }

    public boolean shouldShow(String key) {
        return !preferences.getBoolean(key, false);
    }

    public void showTip(String key, Consumer<Boolean> onVisibilityChanged) {
        boolean show = shouldShow(key);
        preferences.edit().putBoolean(key, true).apply();
        onVisibilityChanged.accept(show);
    }
}
