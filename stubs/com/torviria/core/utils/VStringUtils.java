package com.torviria.core.utils;

import android.text.TextUtils;

/** Stand-in for the widget SDK's string helper. */
public class VStringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0 || "null".contentEquals(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String getObjectSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    public static boolean hasNumber(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The first run of digits in the text, or "" when there is none. */
    public static String getFirstNumber(CharSequence text) {
        if (text == null) {
            return "";
        }
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            boolean digit = Character.isDigit(text.charAt(i));
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                return text.subSequence(start, i).toString();
            }
        }
        return start < 0 ? "" : text.subSequence(start, text.length()).toString();
    }

    /** The first number followed by a percent sign ("50%"), or "" when there is none. */
    public static String getFirstNumberPercentNumberString(CharSequence text) {
        if (text == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?\\s?%").matcher(text);
        return m.find() ? m.group() : "";
    }

    public static boolean safeUnboxBoolean(Object value, boolean defaultValue) {
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
