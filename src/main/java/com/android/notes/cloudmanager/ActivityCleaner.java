package com.android.notes.cloudmanager;

/** What a closed cloud page leaves behind: the answers of its cloud requests are dropped. */
final class ActivityCleaner {

    private ActivityCleaner() {
    }

    static void clear() {
        EditorStateManager.getInstance().release();
    }
}
