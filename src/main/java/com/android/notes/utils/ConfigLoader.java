package com.android.notes.utils;

import com.android.notes.NotesApplication;

/**
 * The paragraph style settings (divider, symbol and font style) saved in the notes preferences,
 * read once and kept.
 */
public final class ConfigLoader {
    private static final String KEY = "style_configs";
    private static StyleConfigUtils.Configs sConfigs;

    private ConfigLoader() {
    }

    public static synchronized boolean isLoaded() {
        return sConfigs != null;
    }

    public static synchronized void load() {
        sConfigs = StyleConfigUtils.parseConfigs(NotesUtils.getPreferences(NotesApplication.getAppContext(),
                "notes_preferences").getString(KEY, null));
    }

    public static synchronized StyleConfigUtils.Configs getConfigs() {
        if (sConfigs == null) {
            load();
        }
        return sConfigs;
    }
}
