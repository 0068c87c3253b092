package check;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.utils.LogUtils2;

import handwritingstore.HandwrittenNoteStore;

/**
 * Whether a page of a stored note may be taken as it is: the note is stored, holds the page, and
 * no PDF is being imported into it.
 */
public class PageEditChecker {
    private final String noteGuid;
    private final HandwrittenPage page;

    public PageEditChecker(String noteGuid, HandwrittenPage page) {
        this.noteGuid = noteGuid;
        this.page = page;
    }

    public boolean check() {
        try {
            HandwrittenNote note = (HandwrittenNote) new HandwrittenNoteStore(noteGuid).read();
            return note != null && !note.isImportingPdf() && note.getPages().contains(page.getGuid());
        } catch (Exception e) {
            LogUtils2.w("PageEditChecker", "check " + noteGuid + ": " + e);
            return false;
        }
    }
}
