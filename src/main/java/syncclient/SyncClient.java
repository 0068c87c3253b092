package syncclient;

import com.android.notes.utils.StaticUtils;

import sync.SyncCallback;

/**
 * Asks for a sync of the notes with the cloud: the sync is marked due (the cloud app runs it when it
 * next syncs) and the caller hears at once that the request is in, so nothing is left waiting when
 * a page releases the client.
 */
public class SyncClient {
    private static final SyncClient INSTANCE = new SyncClient();

    public static SyncClient getInstance() {
        return INSTANCE;
    }

    public void requestSync(SyncCallback callback) {
        StaticUtils.triggerSync(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Requests are answered at once, so there is nothing to drop. */
    public void release() {
    }
}
