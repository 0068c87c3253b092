/*
 * Turns any change under the notes content URI into a cloud sync request through one shared
 * observer. register and unregister are synchronized and keyed on the stored application context,
 * so repeated register calls add the observer once and unregister without a prior register does
 * nothing.
 */
package sync;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.db.VivoNotesContract;

/**
 * While NotesInsertService runs, notes other apps insert are handed to the cloud sync: a change of
 * the notes table triggers a sync.
 */
public class SyncController {
    private static final SyncController INSTANCE = new SyncController();

    private Context context;
    /**
     * Callbacks run on the main thread; selfChange and uri are ignored, so each notification
     * triggers a sync.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            SyncUtils.triggerSync();
        }
    };

    public static SyncController getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        // Passing true also reports changes to URIs below the notes URI.
        this.context.getContentResolver().registerContentObserver(VivoNotesContract.CONTENT_URI, true, observer);
    }

    public synchronized void unregister() {
        if (context == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(observer);
        context = null;
    }
}
