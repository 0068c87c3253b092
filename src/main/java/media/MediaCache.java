package media;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Files the editor copied in from other apps' uris, by uri; dropped when a new editing session starts.
 */
public final class MediaCache {
    private static final Map<Uri, String> COPIES = new HashMap<>();

    private MediaCache() {
    }

    public static synchronized void clear() {
        COPIES.clear();
    }
}
