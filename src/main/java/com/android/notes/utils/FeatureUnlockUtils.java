package com.android.notes.utils;

/**
 * The editor's usage reports ({@link StatisticsUtils}) with the page they come from: the page type
 * the editor shows, the page an insert menu was opened from, and the hidden debug entry unlocked
 * from the dialog title.
 */
public class FeatureUnlockUtils extends StatisticsUtils {
    private static volatile String sPageType = "";
    private static volatile String sPageSource = "";
    private static volatile boolean sMenuClicked;
    private static volatile boolean sUnlocked;

    /** The hidden debug entry was unlocked. */
    public static void unlock() {
        sUnlocked = true;
    }

    public static boolean isUnlocked() {
        return sUnlocked;
    }

    public static void updatePageType(int pageType) {
        sPageType = String.valueOf(pageType);
    }

    public static String getPageType() {
        return sPageType;
    }

    public static String getCurrentPageType() {
        return sPageType;
    }

    /** The page the insert menu was opened from. */
    public static void setPageSource(String pageSource) {
        sPageSource = pageSource == null ? "" : pageSource;
    }

    public static void markMenuClicked() {
        sMenuClicked = true;
    }

    /**
     * The page an insert came from: the menu's page when the insert menu was used, else the page
     * shown. Each insert reads it once.
     */
    public static String getInsertFrom() {
        String from = sMenuClicked ? sPageSource : sPageType;
        sMenuClicked = false;
        return from;
    }

    public static void reportClick(String eventId, boolean delay) {
        reportClickEvent(eventId, delay);
    }

    /** The editor was left: its note, "1" when by switching page, and whether it was edited or changed. */
    public static void reportExit(String noteId, String exitType, boolean edited, boolean changed) {
        reportEvent("note_exit", false, "note_id", noteId, "exit_type", exitType, "edited", edited ? "1" : "0",
                "changed", changed ? "1" : "0");
    }
}
