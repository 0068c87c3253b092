package com.android.notes.utils;

/**
 * Folder names keep no emoji: the same as {@link StorageManager2#substringBeforeEmoji} (null when
 * the name is fine, else the part before the first emoji).
 */
public class TextValidator {

    public static String filterInvalidChars(String text) {
        if (text == null) {
            return null;
        }
        return StorageManager2.substringBeforeEmoji(text);
    }
}
