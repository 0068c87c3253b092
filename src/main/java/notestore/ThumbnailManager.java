package notestore;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.utils.LogUtils2;

import handwritingstore.HandwrittenNoteStore;

/** Reads the stored record of a handwritten note for the screens that show its pages. */
public class ThumbnailManager {
    private static final ThumbnailManager INSTANCE = new ThumbnailManager();

    public static ThumbnailManager getInstance() {
        return INSTANCE;
    }

    /** The note's stored record; null for a guid that has none. */
    public HandwrittenNote getNote(String noteGuid) {
        try {
            return (HandwrittenNote) new HandwrittenNoteStore(noteGuid).read();
        } catch (Exception e) {
            LogUtils2.error("ThumbnailManager", "getNote " + noteGuid + ": " + e);
            return null;
        }
    }
}
