package com.android.notes;

import android.content.Context;

/**
 * The application class the manifest names. The implementation is NotesBaseApplication; this
 * class keeps the older names its callers use.
 */
public class NotesApplication extends NotesBaseApplication {

    public static Context getAppContext() {
        NotesApplication application = getInstance();
        return application == null ? null : application.getApplicationContext();
    }

    public String getUseThaiCalendarValue() {
        return getUseThaiCalendarSetting();
    }

    public static boolean isFloatingFlag() {
        return isFloating();
    }
}
