package todosync;

/**
 * Told how a to-do sync ended: success, or the error code and message of the failure.
 */
public interface TodoSyncCallback {
    void onSuccess();

    void onFail(int errorCode, String message);
}
