package com.vivo.aisdk.support;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Stand-in for the AI SDK's text tests of a word: punctuation only, an e-mail address, a web
 * address, one emoji; whether a JSON text holds nothing.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Non-empty text made only of punctuation marks. */
    public static boolean isPunctuation(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            switch (Character.getType(cp)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                    break;
                default:
                    return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    /** One emoji: a single symbol code point outside the basic plane, or one with its modifiers. */
    public static boolean isSingleEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int cp = text.codePointAt(0);
        if (Character.getType(cp) != Character.OTHER_SYMBOL && Character.getType(cp) != Character.SURROGATE) {
            return false;
        }
        for (int i = Character.charCount(cp); i < text.length(); ) {
            int next = text.codePointAt(i);
            boolean modifier = next == 0xFE0F || next == 0x200D || (next >= 0x1F3FB && next <= 0x1F3FF)
                    || Character.getType(next) == Character.OTHER_SYMBOL && text.codePointBefore(i) == 0x200D;
            if (!modifier) {
                return false;
            }
            i += Character.charCount(next);
        }
        return true;
    }

    /** Empty text, or a JSON object or array with no entries. */
    public static boolean isEmptyJSON(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        String trimmed = json.trim();
        return "{}".equals(trimmed) || "[]".equals(trimmed) || "null".equals(trimmed);
    }
}
