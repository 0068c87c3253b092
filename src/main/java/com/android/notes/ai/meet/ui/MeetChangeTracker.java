package com.android.notes.ai.meet.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import meetdata.MeetContentItem;

/**
 * The items of a meeting record edited since it was loaded, by their position (the last edit of
 * an item wins).
 */
public class MeetChangeTracker {
    private final Map<Integer, MeetContentItem> changed = new TreeMap<>();

    public synchronized void markChanged(int position, MeetContentItem item) {
        changed.put(position, item);
    }

    /** The edited items in list order; empty when nothing was edited. */
    public synchronized List<MeetContentItem> getChangedItems() {
        return new ArrayList<>(changed.values());
    }

    /** Forgets the edits, e.g. before the record is loaded again. */
    public synchronized void reset() {
        changed.clear();
    }
}
