package cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.SyncProtocolUtils;

/**
 * The cloud side of a handwritten note's row: whether this version can show the note (a note from a
 * newer version names the version it needs in its sync protocol) and its removal from the cloud.
 */
public class DbHelper {
    private static final String TAG = "DbHelper";
    private static final DbHelper INSTANCE = new DbHelper();

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return NotesBaseApplication.getInstance();
    }

    /** The format version the note's row asks for; 0 for a row without one or no row. */
    public int getSupportPreviewVersion(String guid) {
        try (Cursor cursor = context().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"sync_protocol_version"}, "guid=?", new String[]{guid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "getSupportPreviewVersion " + e);
        }
        return 0;
    }

    public boolean isSupportPreview(String guid) {
        return SyncProtocolUtils.isSupported(getSupportPreviewVersion(guid));
    }

    /** Marks a note deleted for good so that the next sync removes it from the cloud as well. */
    public void deleteFromCloud(String guid) {
        ContentValues values = new ContentValues();
        values.put("dirty", 2);
        values.put("curtimemillis", System.currentTimeMillis());
        context().getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "guid=?", new String[]{guid});
    }
}
