/*
 * A static registry of cleanup callbacks. Each distinct non-null runnable is stored once, and
 * release runs them under the class lock in the order they were added.
 */
package cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches that are dropped when the last activity is destroyed.
 */
public final class CacheCleaner {
    private static final List<Runnable> CLEANERS = new ArrayList<>();

    private CacheCleaner() {
    }

    public static synchronized void add(Runnable cleaner) {
        if (cleaner != null && !CLEANERS.contains(cleaner)) {
            CLEANERS.add(cleaner);
        }
    }

    public static synchronized void release() {
        // Iterating a copy lets a cleaner call add during release without a
        // ConcurrentModificationException. The list is never cleared, so every cleaner runs again
        // on each release.
        for (Runnable cleaner : new ArrayList<>(CLEANERS)) {
            cleaner.run();
        }
    }
}
