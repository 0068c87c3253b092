/*
 * A single shared instance keeps a list of listeners. It registers its content observer on the
 * to-do uri when the first listener arrives and unregisters it when the last one leaves, so
 * nothing is watched while no one listens.
 */
package observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners on the main thread when the stored to-dos change. It watches
 * content://com.provider.notes/todo while it has listeners.
 */
public class DataChangeNotifier {

    public interface Listener {
        void onDataChanged(String reason);

        void onDataCleared(String reason);
    }

    private static final DataChangeNotifier sInstance = new DataChangeNotifier();

    private final List<Listener> listeners = new ArrayList<>();
    /**
     * A handler on the main looper makes onChange, and so every listener call, run on the main
     * thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Iterating a copy lets a listener add or remove itself during the callback without a
            // ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDataChanged(uri == null ? "todo" : uri.toString());
            }
        }
    };

    public static DataChangeNotifier getInstance() {
        return sInstance;
    }

    public void addListener(Listener listener) {
        // Ignoring a listener that is already in the list keeps the size check below true only for
        // the first listener.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            AppContextHolder.getContext().getContentResolver()
                    .registerContentObserver(VivoNotesContract.ToDo.CONTENT_URI, true, observer);
        }
    }

    public void removeListener(Listener listener) {
        // remove returns false for a listener that is not in the list, so such a call never
        // unregisters the observer.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            AppContextHolder.getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }
}
