/*
 * Holds one eagerly created session whose start time and id are fixed by the first init call;
 * later calls to init change nothing, and the getters return null and 0 until init has run.
 */
package session;

import android.content.Context;

/**
 * One session per process start: its start time and id, read by the reports.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile long startTime;
    private volatile String sessionId;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (sessionId != null) {
            return;
        }
        startTime = System.currentTimeMillis();
        // The id is the start time written in hexadecimal, so a start time of 255 ms would give
        // "ff".
        sessionId = Long.toHexString(startTime);
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }
}
