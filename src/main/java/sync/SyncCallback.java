package sync;

/**
 * The outcome of a sync of the notes or to-dos with the cloud.
 */
public interface SyncCallback {

    void onSuccess();

    void onFail(int errorCode, String errorMessage);

    /** The progress of a running sync (0 to 100). */
    default void onProgress(int progress) {
    }
}
