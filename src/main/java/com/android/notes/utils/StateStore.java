package com.android.notes.utils;

/**
 * Process-wide device states that other parts read without listening: the fold state (1 unfolded,
 * 0 folded, as {@link NoteDeviceStateManager} mirrors it).
 */
public class StateStore {
    private static final StateStore INSTANCE = new StateStore();

    private volatile int foldState;

    private StateStore() {
    }

    public static StateStore getInstance() {
        return INSTANCE;
    }

    public void setFoldState(int foldState) {
        this.foldState = foldState;
    }

    public int getFoldState() {
        return foldState;
    }
}
