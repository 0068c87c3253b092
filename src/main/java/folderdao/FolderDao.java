package folderdao;

import android.database.Cursor;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.sidebar.NotesFolderEntity;

/**
 * Reads folders from the folder table.
 */
public class FolderDao {
    private static final FolderDao INSTANCE = new FolderDao();

    public static FolderDao getInstance() {
        return INSTANCE;
    }

    /** The folder with the id, or null when there is none. */
    public NotesFolderEntity getFolderById(long folderId) {
        try (Cursor cursor = NotesApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Folder.CONTENT_URI, NotesFolderEntity.getFolderColumns(), "_id=?", new String[]{String.valueOf(folderId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new NotesFolderEntity(cursor, false);
            }
        }
        return null;
    }
}
