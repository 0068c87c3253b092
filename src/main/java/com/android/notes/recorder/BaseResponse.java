package com.android.notes.recorder;

/**
 * Text helpers for the record link info.
 */
public final class BaseResponse {

    private BaseResponse() {
    }

    /** Drops the suffix from the end of the builder when it ends with it. */
    public static void removeSuffix(StringBuilder builder, String suffix) {
        if (builder != null && suffix != null && !suffix.isEmpty()
                && builder.length() >= suffix.length()
                && builder.lastIndexOf(suffix) == builder.length() - suffix.length()) {
            builder.setLength(builder.length() - suffix.length());
        }
    }
}
