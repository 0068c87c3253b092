package tasks;

/**
 * How sending one note item to the other space went.
 */
public class TaskResult {
    private final boolean success;
    private final String key;
    private final String message;

    public TaskResult(boolean success, String key, String message) {
        this.success = success;
        this.key = key;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
