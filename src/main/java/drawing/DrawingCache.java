package drawing;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps of the note's drawings, by path, kept while the editor is open and dropped when it closes.
 */
public final class DrawingCache {
    private static final Map<String, Bitmap> CACHE = new HashMap<>();

    private DrawingCache() {
    }

    /** Drops every cached drawing. */
    public static synchronized void clear() {
        CACHE.clear();
    }
}
