package com.android.notes.utils;

/**
 * Whether a line break is needed before (first) and after (second) a styled title: a
 * {@link Triple} under the name the font style code uses.
 */
public class TitleResult extends Triple<Object, Object, Object> {

    public TitleResult(Object first, Object second, Object third) {
        super(first, second, third);
    }
}
