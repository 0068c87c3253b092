package com.android.notes.utils;

import java.util.Locale;

/**
 * Language facts for laying out counts: whether numbers stand apart from words with spaces (not in
 * Chinese, Japanese, Korean and Thai, which write without spaces).
 */
public class SystemUtils {

    public static boolean needsSpacing() {
        String language = Locale.getDefault().getLanguage();
        return !("zh".equals(language) || "ja".equals(language) || "ko".equals(language) || "th".equals(language));
    }
}
