package com.android.notes.span.adjust;

import java.util.HashMap;
import java.util.Map;

/**
 * The running numbering of numbered spans, by span class: each new numbered paragraph takes the
 * next number, and an editor opening a note starts again from the first.
 */
public final class AdjustSpanRegistry {
    private static final Map<Class, Index> INDEXES = new HashMap<>();

    /** The numbering of one span class. */
    public static class Index {
        private int next = 1;

        public void resetIndex() {
            next = 1;
        }
    }

    private AdjustSpanRegistry() {
    }

    public static synchronized Index get(Class spanClass) {
        Index index = INDEXES.get(spanClass);
        if (index == null) {
            index = new Index();
            INDEXES.put(spanClass, index);
        }
        return index;
    }
}
