package com.android.notes.utils;

import com.android.notes.templet.TempletUtils;

/**
 * The editor's current theme: the skin background its templates are laid out on.
 */
public class ThemeSettings {
    private static final ThemeSettings INSTANCE = new ThemeSettings();

    private ThemeSettings() {
    }

    public static ThemeSettings getInstance() {
        return INSTANCE;
    }

    public Object getCurrentTheme() {
        return TempletUtils.getSkinBg();
    }
}
