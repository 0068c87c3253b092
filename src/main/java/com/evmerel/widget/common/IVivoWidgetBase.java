package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * What a launcher widget's root view answers to: the launcher hands it its widget id, colour and
 * state changes and commands, and asks it for its deep-shortcut data.
 */
public interface IVivoWidgetBase {

    void updateWidgetId(int widgetId);

    String getWidgetDeepShortcutsData();

    void onWidgetColorChange(String colorKey, Bundle bundle);

    void onWidgetStateChange(int state, Bundle bundle);

    default void onCommandToWidgetExtra(int command, Bundle bundle) {
    }
}
