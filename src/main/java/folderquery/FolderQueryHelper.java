package folderquery;

import android.database.Cursor;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.sidebar.NotesFolderEntity;

/**
 * Looks folders up in the provider's folder table.
 */
public class FolderQueryHelper {

    /**
     * The folder named name, or null. The folder table keeps no parent link for the folders
     * created here, so the name is looked up among all folders (parentId names the folder the
     * caller means to create it under).
     */
    public static NotesFolderEntity queryFolderByName(String name, long parentId) {
        try (Cursor cursor = NotesBaseApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Folder.CONTENT_URI, NotesFolderEntity.FOLDER_COLUMNS,
                VivoNotesContract.Folder.FOLDERNAME + "=?", new String[] {name}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new NotesFolderEntity(cursor, false);
            }
        }
        return null;
    }

    /** One past the highest folder order in use (0 for no folders). */
    public static double queryNextItemOrder() {
        try (Cursor cursor = NotesBaseApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Folder.CONTENT_URI, new String[] {VivoNotesContract.Folder.ITEM_ORDER},
                null, null, VivoNotesContract.Folder.ITEM_ORDER + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getDouble(0) + 1;
            }
        }
        return 0;
    }
}
