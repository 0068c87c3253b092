package com.android.notes.widget;

/**
 * Counts the taps on an action and allows at most a fixed number of them until reset.
 */
public class NoteOperator {

    private final int limit;
    private int count;

    public NoteOperator(int limit) {
        this.limit = limit;
    }

    /** Counts a tap; false once the limit has been reached. */
    public boolean tryClick() {
        if (count >= limit) {
            return false;
        }
        count++;
        return true;
    }

    public void reset() {
        count = 0;
    }
}
