package editor;

import java.util.HashMap;
import java.util.Map;

/**
 * Drafts kept for documents being edited, by path; a closed documents tab drops them.
 */
public final class EditorCache {
    private static final Map<String, Object> CACHE = new HashMap<>();

    private EditorCache() {
    }

    public static synchronized void put(String path, Object draft) {
        CACHE.put(path, draft);
    }

    public static synchronized Object get(String path) {
        return CACHE.get(path);
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
