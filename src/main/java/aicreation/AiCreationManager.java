package aicreation;

import java.util.UUID;

/**
 * Starts an AI creation from a toolbar: each start is a new task (its id goes with the reports of
 * that creation) handed to the note screen that listens.
 */
public class AiCreationManager {
    private static volatile AiCreationManager sInstance;

    /** The note screen that opens the creation panel. */
    public interface OnAiCreationListener {
        /** A creation was asked for; from names where (1: the editor's toolbar). */
        void onStartCreation(int from);
    }

    /** One run of the AI creation. */
    public static class CreationTask {
        private final String id;
        private final int from;
        private final long startTime;

        CreationTask(String id, int from, long startTime) {
            this.id = id;
            this.from = from;
            this.startTime = startTime;
        }

        public String getId() {
            return id;
        }

        public int getFrom() {
            return from;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    private OnAiCreationListener listener;
    private CreationTask currentTask;

    private AiCreationManager() {
    }

    public static AiCreationManager getInstance() {
        if (sInstance == null) {
            synchronized (AiCreationManager.class) {
                if (sInstance == null) {
                    sInstance = new AiCreationManager();
                }
            }
        }
        return sInstance;
    }

    public OnAiCreationListener getOnAiCreationListener() {
        return listener;
    }

    public void setOnAiCreationListener(OnAiCreationListener listener) {
        this.listener = listener;
    }

    /** The running task; null before the first creation. */
    public CreationTask getCurrentTask() {
        return currentTask;
    }

    /** Starts a new task and tells the listening screen (nothing opens without one). */
    public void startCreation(int from) {
        currentTask = new CreationTask(UUID.randomUUID().toString(), from, System.currentTimeMillis());
        OnAiCreationListener l = listener;
        if (l != null) {
            l.onStartCreation(from);
        }
    }
}
