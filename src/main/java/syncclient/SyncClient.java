package syncclient;

import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

import sync.SyncCallback;

/**
 * Asks for a sync of the notes with the cloud (the cloud app runs it when it next syncs) and tells
 * the caller the request is in; release drops callbacks of a page that goes away.
 */
public class SyncClient {
    private static final SyncClient INSTANCE = new SyncClient();

    private final List<SyncCallback> callbacks = new ArrayList<>();

    public static SyncClient getInstance() {
        return INSTANCE;
    }

    public void requestSync(SyncCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        StaticUtils.triggerSync(null);
        List<SyncCallback> waiting;
        synchronized (callbacks) {
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (SyncCallback each : waiting) {
            each.onSuccess();
        }
    }

    public void release() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }
}
