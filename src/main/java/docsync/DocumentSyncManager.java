package docsync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the documents tab in step with the documents on the device: a check (on a file change,
 * a sync broadcast or the tab showing) ends in onDocumentSyncEnd for every listener, which then
 * reads the documents again. Checks asked for while one is pending are merged into it.
 */
public final class DocumentSyncManager {
    /** The type a local check ends with. */
    public static final int TYPE_LOCAL = 0;

    /** Told when a document check has ended. */
    public interface SyncListener {
        void onDocumentSyncEnd(int type);
    }

    private static final DocumentSyncManager INSTANCE = new DocumentSyncManager();
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending;

    private DocumentSyncManager() {
    }

    public static DocumentSyncManager getInstance() {
        return INSTANCE;
    }

    public void addSyncListener(SyncListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSyncListener(SyncListener listener) {
        listeners.remove(listener);
    }

    public void checkSync(Context context) {
        if (pending) {
            return;
        }
        pending = true;
        handler.post(() -> {
            pending = false;
            for (SyncListener listener : listeners) {
                listener.onDocumentSyncEnd(TYPE_LOCAL);
            }
        });
    }
}
