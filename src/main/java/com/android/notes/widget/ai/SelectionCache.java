package com.android.notes.widget.ai;

import java.util.HashMap;
import java.util.Map;

/**
 * Each note's unfinished instruction in the AI creation panel, kept while the app runs so the
 * panel shows it again when it reopens on that note. A note with none gets an empty selection;
 * nothing in the phone editor keeps one yet (its sheet gives the panel no note id).
 */
public class SelectionCache {
    private static final SelectionCache INSTANCE = new SelectionCache();
    private final Map<Long, SavedSelection> selections = new HashMap<>();

    public static SelectionCache getInstance() {
        return INSTANCE;
    }

    public synchronized SavedSelection get(long noteId) {
        SavedSelection saved = selections.get(noteId);
        return saved != null ? saved : new SavedSelection("", "");
    }
}
