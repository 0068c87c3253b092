package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executors of the app's background tasks: documents load one after another on their own
 * thread, so a newer load always ends after an older one.
 */
public final class TaskExecutors {
    public static final Executor DOCUMENT_EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutors() {
    }
}
