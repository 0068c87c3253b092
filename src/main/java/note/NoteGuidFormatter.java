package note;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

    /** A note's modified time as the PC shows it. */
    public String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
