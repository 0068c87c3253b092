package com.android.notes.jovifavorite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the favourites panel keeps between starts: whether its folded icon is shown, whether new
 * favourites are waiting (the icon's red dot), and the state of its weekly-notification box.
 */
public final class FavoriteConfig {
    private static final String PREFS = "jovi_favorite";
    private static final String KEY_ICON_VISIBLE = "icon_visible";
    private static final String KEY_NEW_FLAG = "new_flag";

    private static volatile FavoriteConfig sInstance;
    private final Context context;

    private FavoriteConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FavoriteConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FavoriteConfig.class) {
                if (sInstance == null) {
                    sInstance = new FavoriteConfig(context);
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setIconVisible(boolean visible) {
        prefs().edit().putBoolean(KEY_ICON_VISIBLE, visible).apply();
    }

    /** New favourites came since the panel was last open. */
    public boolean hasRedDot() {
        return prefs().getBoolean(KEY_NEW_FLAG, false);
    }

    public void setNewFlag(boolean hasNew) {
        prefs().edit().putBoolean(KEY_NEW_FLAG, hasNew).apply();
    }

    /** The weekly favourites notification is on. */
    public boolean isFavoriteChecked() {
        return FavoriteManager.getInstance(context).isWeeklyNotificationEnabled();
    }
}
