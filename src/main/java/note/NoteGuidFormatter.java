package note;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers note guids already formatted for display; cleared when the last screen is gone.
 */
public final class NoteGuidFormatter {
    private static final NoteGuidFormatter INSTANCE = new NoteGuidFormatter();
    private final ConcurrentHashMap<String, String> formatted = new ConcurrentHashMap<>();

    private NoteGuidFormatter() {
    }

    public static NoteGuidFormatter getInstance() {
        return INSTANCE;
    }

    public String format(String guid) {
        if (guid == null) {
            return "";
        }
        return formatted.computeIfAbsent(guid, g -> g.replace("-", "").toLowerCase());
    }

    public void clear() {
        formatted.clear();
    }
}
