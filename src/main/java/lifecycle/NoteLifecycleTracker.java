package lifecycle;

import android.os.SystemClock;

/**
 * When the note on screen was opened, for the time spent in it.
 */
public final class NoteLifecycleTracker {
    private static final NoteLifecycleTracker INSTANCE = new NoteLifecycleTracker();
    private long startTime;

    private NoteLifecycleTracker() {
    }

    public static NoteLifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void onNoteStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime() {
        return startTime;
    }
}
