package com.android.notes.utils;

/**
 * Characters a file name may not hold (path separators, wildcards, quotes, pipes, control
 * characters), and the dots and spaces a name may not end with.
 */
public class IllegalNameUtils {
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    private static boolean isIllegal(char c) {
        return c < 0x20 || c == 0x7f || ILLEGAL_CHARS.indexOf(c) >= 0;
    }

    public static int firstIllegalIndex(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (isIllegal(name.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int lastIllegalIndex(String name) {
        for (int i = name.length() - 1; i >= 0; i--) {
            if (isIllegal(name.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the name ends with a dot or a space, which file systems drop or refuse. */
    public static boolean hasIllegalEnd(String name) {
        if (name.isEmpty()) {
            return false;
        }
        char last = name.charAt(name.length() - 1);
        return last == '.' || last == ' ';
    }

    public static String removeIllegalSuffix(String name) {
        int end = name.length();
        while (end > 0 && (name.charAt(end - 1) == '.' || name.charAt(end - 1) == ' ')) {
            end--;
        }
        return name.substring(0, end);
    }
}
