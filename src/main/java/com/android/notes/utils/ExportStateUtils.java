package com.android.notes.utils;

/**
 * Which edition of the app runs: the full version (the user agreed to the full service on first
 * run), the lite (basic, offline) version, and the overseas build.
 */
public class ExportStateUtils {

    public static boolean isFullVersion() {
        return PrivacyUtils.isFullMode(ApplicationUtils.getApplication());
    }

    public static boolean isLiteVersion() {
        return PrivacyUtils.isBasicMode(ApplicationUtils.getApplication());
    }

    /** The overseas (export) build. */
    public static boolean isExporting() {
        return DisplayUtils.isExportProject();
    }
}
