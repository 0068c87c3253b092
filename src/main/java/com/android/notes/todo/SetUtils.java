/*
 * Builds a read-only set from its arguments; duplicates collapse to one element, and add or remove
 * throws UnsupportedOperationException.
 */
package com.android.notes.todo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Small set helpers.
 */
public class SetUtils {
    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(items)));
    }
}
