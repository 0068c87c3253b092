/*
 * Reads and writes rows of the notes' resources table through the application's ContentResolver.
 * Both lookups go through one query helper that maps the first matching row's five columns into an
 * AttachmentBean. Insert and update share one ContentValues builder filled from a cloud note's
 * resource entry, stamped with the current time and a dirty flag of 0.
 */
package resourcedb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.android.notes.cloudsync.data.GetSingleNoteInformation;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.utils.AppContextHolder;

/** The attachments of the notes as the resources table keeps them (VivoNotesContract.Resources). */
public final class ResourceDbHelper {
    private static final ResourceDbHelper INSTANCE = new ResourceDbHelper();
    /**
     * first reads these columns by position 0 to 4, so their order here must match.
     */
    private static final String[] COLUMNS = {"name", "guid", "resource_key", "update_time", "download_status"};

    public static ResourceDbHelper getInstance() {
        return INSTANCE;
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getContext().getContentResolver();
    }

    /**
     * Null when the provider returns no cursor or no row; with several matches only the first in
     * the provider's order is used. The try-with-resources closes the cursor on every path.
     */
    private static AttachmentBean first(String selection, String[] args) {
        try (Cursor cursor = resolver().query(VivoNotesContract.Resources.CONTENT_URI, COLUMNS, selection, args, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            AttachmentBean bean = new AttachmentBean();
            bean.setName(cursor.getString(0));
            bean.setGuid(cursor.getString(1));
            bean.setResourceKey(cursor.getString(2));
            bean.setUpdateTime(cursor.getLong(3));
            bean.setDownloadStatus(cursor.getInt(4));
            return bean;
        }
    }

    /** The resource of that guid and account id. */
    public AttachmentBean queryResource(String guid, String auid) {
        // String.valueOf keeps the argument array free of nulls: a null guid becomes the text
        // "null" and matches only that.
        return first("guid = ? AND auid = ?", new String[]{String.valueOf(guid), String.valueOf(auid)});
    }

    /** The note's resource of that mime type. */
    public AttachmentBean queryNoteResource(String noteGuid, String mime) {
        return first("note_guid = ? AND mime = ?", new String[]{String.valueOf(noteGuid), mime});
    }

    private static ContentValues values(GetSingleNoteInformation.DataBean.ResourcesBean resource) {
        ContentValues values = new ContentValues();
        values.put("note_guid", resource.getNoteGuid());
        values.put("guid", resource.getGuid());
        values.put("auid", resource.getAuid());
        values.put("name", resource.getName());
        values.put("mime", resource.getMime());
        values.put("resource_key", resource.getResourceKey());
        // The local time of this write, not a time taken from the cloud entry.
        values.put("update_time", System.currentTimeMillis());
        values.put("dirty", 0);
        return values;
    }

    public void insertResource(GetSingleNoteInformation.DataBean.ResourcesBean resource) {
        resolver().insert(VivoNotesContract.Resources.CONTENT_URI, values(resource));
    }

    /** The stored row takes the cloud's values. */
    public void updateResource(GetSingleNoteInformation.DataBean.ResourcesBean resource, AttachmentBean stored) {
        // Matches by the stored row's guid, so every row with that guid takes all these values,
        // note_guid and auid included.
        resolver().update(VivoNotesContract.Resources.CONTENT_URI, values(resource), "guid = ?",
                new String[]{String.valueOf(stored.getGuid())});
    }
}
