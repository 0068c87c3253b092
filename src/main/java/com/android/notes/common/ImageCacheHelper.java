package com.android.notes.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for what a note holds besides its words.
 */
public class ImageCacheHelper {
    /**
     * Characters that are written into a note but do not count as its text when a long note is
     * split: line breaks, the object replacement character that stands under a picture, and
     * zero-width marks.
     */
    private static final List<String> IGNORE_COUNT = Collections.unmodifiableList(Arrays.asList(
            "\n", "\r", "\uFFFC", "\u200B", "\u200C", "\u200D", "\uFEFF"));

    public static List<String> getIgnoreCountList() {
        return IGNORE_COUNT;
    }
}
