package editcache;

import editor.EditorCache;

/**
 * The drafts kept while notes are edited; the tablet editor drops them when it resets its panels.
 */
public final class EditCacheManager {
    private EditCacheManager() {
    }

    public static void clear() {
        EditorCache.clear();
    }
}
