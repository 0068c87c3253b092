package com.android.notes.utils;

import android.text.format.DateUtils;

/**
 * The editor's look by skin (see {@link SkinUtils}): which skins are dark, the panel, text and
 * hint colours of a skin, and the note states its title bar shows.
 */
public class ListenerUtils {

    /** A dark skin, drawn with light text (boat, cat and vase, and the old white one at night). */
    public static boolean isDarkSkin(int skinId) {
        return SkinUtils.isSpecialSkin(skinId);
    }

    public static boolean isNightSkin(int skinId) {
        return SkinUtils.isSpecialSkin(skinId);
    }

    public static boolean isNightStyle(int style) {
        return SkinUtils.isSpecialSkin(style);
    }

    /** The note has no skin of its own. */
    public static boolean isDefaultSkin(int skinId) {
        return skinId == 0;
    }

    /** The panels of the editor take the skin's popup colour. */
    public static int getSkinColor(int skinId) {
        return SkinUtils.getPopWindowBgColor(skinId);
    }

    public static int getBackgroundColor(int skinId) {
        return SkinUtils.getPopWindowBgColor(skinId);
    }

    public static int getBgColor(int skinId) {
        return SkinUtils.getPopWindowBgColor(skinId);
    }

    public static int getContentColor(int skinId) {
        return SkinUtils.getTextColor(skinId);
    }

    public static int getTitleColor(int skinId) {
        return SkinUtils.getTextColor(skinId);
    }

    /** The colour of the date and time under the title. */
    public static int getInfoColor(int skinId) {
        return SkinUtils.getHintColor(skinId);
    }

    /** The title bar's dark mode state: 1 dark. */
    public static boolean isDarkMode(int darkModeState) {
        return darkModeState == 1;
    }

    /** A note's encrypt flag: 1 encrypted. */
    public static boolean isEncrypted(int encryptFlag) {
        return encryptFlag == 1;
    }

    /** The time a deleted note was deleted, as its subtitle shows it. */
    public static String formatTime(long time) {
        return DateUtils.formatDateTime(ApplicationUtils.getApplication(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }
}
