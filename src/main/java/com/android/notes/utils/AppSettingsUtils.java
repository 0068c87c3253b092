package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app-wide settings state and helpers under this name: the same statics as
 * {@link DisplayUtils} (night mode, the overseas build, dp conversions, version codes), plus the
 * pen and writing-assistant switches the application hands to the pen engine at start.
 */
public class AppSettingsUtils extends DisplayUtils {
    private static final String PREFS = "note_file";

    private AppSettingsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return ApplicationUtils.getApplicationContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether a stylus is connected, as the system publishes it. */
    public static boolean getStylusConnectState(Context context) {
        return Settings.Global.getInt(ApplicationUtils.getApplicationContext(context).getContentResolver(),
                "stylus_connect_state", 0) == 1;
    }

    /** How a formula's result is inserted into the drawing (1, the engine's default, unless set). */
    public static int getAiCalculationInsertMode(Context context) {
        return prefs(context).getInt("ai_calculation_insert_mode", 1);
    }

    /** The Chinese handwriting correction switch (on unless turned off). */
    public static boolean getCharacterForgettingState() {
        return prefs(null).getBoolean("character_forgetting_state", true);
    }

    /** The Chinese handwriting suggestion switch (on unless turned off). */
    public static boolean getCharacterAssociationState() {
        return prefs(null).getBoolean("character_association_state", true);
    }

    /** Notes the time a file of the notes was last taken in, under its name. */
    public static void recordFileAccess(String fileName) {
        if (fileName == null) {
            return;
        }
        prefs(null).edit().putLong("file_access_" + fileName, System.currentTimeMillis()).apply();
    }

    /** The English writing assistant switch (on unless turned off). */
    public static boolean getEnglishAssistantState() {
        return prefs(null).getBoolean("english_assistant_state", true);
    }
}
