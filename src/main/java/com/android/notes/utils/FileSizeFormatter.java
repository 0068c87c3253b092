package com.android.notes.utils;

import android.content.Context;
import android.text.format.Formatter;

/**
 * An attachment's size for display: the size itself ("3.2 MB") and the range it falls in
 * ("1 MB – 10 MB"), as the attachment list groups by it.
 */
public class FileSizeFormatter {
    private static final long KB = 1000L;
    private static final long MB = KB * 1000L;
    private static final long[] BOUNDS = {0L, 100L * KB, MB, 10L * MB, 100L * MB, 1000L * MB};

    private static volatile FileSizeFormatter instance;

    private FileSizeFormatter() {
    }

    public static FileSizeFormatter getInstance(Context context) {
        if (instance == null) {
            synchronized (FileSizeFormatter.class) {
                if (instance == null) {
                    instance = new FileSizeFormatter();
                }
            }
        }
        return instance;
    }

    public String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, Math.max(0L, size));
    }

    /** "lower – upper" of the bucket the size falls in; above the last bound "> bound". */
    public String formatSizeRange(Context context, long size) {
        for (int i = 1; i < BOUNDS.length; i++) {
            if (size < BOUNDS[i]) {
                return Formatter.formatShortFileSize(context, BOUNDS[i - 1]) + " – "
                        + Formatter.formatShortFileSize(context, BOUNDS[i]);
            }
        }
        return "> " + Formatter.formatShortFileSize(context, BOUNDS[BOUNDS.length - 1]);
    }
}
