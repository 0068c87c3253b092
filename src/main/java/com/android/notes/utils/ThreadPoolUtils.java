package com.android.notes.utils;

/**
 * The app's thread pools under this name: the same pools and task types as {@link TaskRunner}
 * (execute, executeTask, BackgroundTask, TaskListener, ResultCallback ...), plus the members only
 * these callers use.
 */
public class ThreadPoolUtils extends TaskRunner {

    public static void executeTask(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Receives whether a background job succeeded.
     */
    public interface Callback {
        void showResult(Boolean success);
    }
}
