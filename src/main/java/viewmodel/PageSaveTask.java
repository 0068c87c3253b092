/*
 * Each change runs on the main thread, since PageEvents.setValue goes through LiveData.setValue,
 * and its result is set on a PageEvents value, so a page that starts observing later gets no
 * result caused earlier. Title and encryption changes update the note's row by guid through the
 * content resolver.
 */
package viewmodel;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.android.notes.NoteDeleteHelper;
import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.utils.LogUtils2;

import editresult.PageEditEvent;
import handwritingstore.HandwrittenNoteStore;
import notestore.ThumbnailManager;

/**
 * Changes a handwritten note from its preview: its title, its encryption and its deletion. The
 * changed bean goes to getNoteUpdate(), the deletion's result to getDeleteNote().
 */
public class PageSaveTask extends ViewModel {
    private static final String TAG = "PageSaveTask";
    private final PageEvents<PageEditEvent> noteUpdate = new PageEvents<>();
    private final PageEvents<Boolean> deleteNote = new PageEvents<>();

    public LiveData<PageEditEvent> getNoteUpdate() {
        return noteUpdate;
    }

    public LiveData<Boolean> getDeleteNote() {
        return deleteNote;
    }

    /** Stores the bean's title in the note's row and its record. */
    public void saveNote(NoteHandwrittenBean bean) {
        // A null title becomes an empty string, so note_title and content_no_tag both get the same
        // non-null text.
        String title = bean.getTitle() == null ? "" : bean.getTitle();
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("content_no_tag", title);
        values.put("dirty", 1);
        values.put("curtimemillis", System.currentTimeMillis());
        boolean success = updateRow(bean, values);
        // The record is rewritten even when the row update failed; with no note for the guid, only
        // the row changes.
        HandwrittenNote note = ThumbnailManager.getInstance().getNote(bean.getGuid());
        if (note != null) {
            note.setTitle(title);
            try {
                new HandwrittenNoteStore(bean.getGuid()).write(note);
            } catch (Exception e) {
                LogUtils2.error(TAG, "saveNote " + e);
                // success ends true only when the row matched and either the write succeeded or no
                // record existed.
                success = false;
            }
        }
        noteUpdate.setValue(new PageEditEvent(success, bean));
    }

    /** Encrypts the note, or decrypts an encrypted one. */
    public void toggleEncryption(NoteHandwrittenBean bean) {
        // The bean is changed only after the row update matched, so on failure the event carries
        // the bean unchanged.
        boolean encrypted = !bean.isEncrypted();
        ContentValues values = new ContentValues();
        values.put("isEncrypted", encrypted ? 1 : 0);
        values.put("dirty", 1);
        if (updateRow(bean, values)) {
            bean.setEncrypted(encrypted);
            noteUpdate.setValue(new PageEditEvent(true, bean));
        } else {
            noteUpdate.setValue(new PageEditEvent(false, bean));
        }
    }

    public void deleteNote(NoteHandwrittenBean bean) {
        deleteNote.setValue(NoteDeleteHelper.deleteNote(NotesBaseApplication.getInstance(), bean.getGuid(), bean.getId()));
    }

    private boolean updateRow(NoteHandwrittenBean bean, ContentValues values) {
        // A null or empty guid fails without a query; otherwise success means at least one row
        // matched guid=?.
        if (TextUtils.isEmpty(bean.getGuid())) {
            return false;
        }
        return NotesBaseApplication.getInstance().getContentResolver().update(VivoNotesContract.Note.CONTENT_URI,
                values, "guid=?", new String[]{bean.getGuid()}) > 0;
    }
}
