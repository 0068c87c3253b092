package agent;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

/**
 * Registers the application's settings observers. A settings uri the device does not offer is
 * skipped instead of failing the start.
 */
public final class ObserverRegistrar {
    private static final String TAG = "ObserverRegistrar";
    private static final ObserverRegistrar INSTANCE = new ObserverRegistrar();

    private ObserverRegistrar() {
    }

    public static ObserverRegistrar getInstance() {
        return INSTANCE;
    }

    public void register(ContentResolver resolver, Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        if (resolver == null || uri == null || observer == null) {
            return;
        }
        try {
            resolver.registerContentObserver(uri, notifyForDescendants, observer);
        } catch (SecurityException e) {
            Log.w(TAG, "register " + uri + " failed: " + e.getMessage());
        }
    }
}
