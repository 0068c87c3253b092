package document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import clouddata.DocumentDataSource;

/** How many documents the user has (valid and not deleted); 0 when the documents cannot be read. */
public class ContentCounter {

    public static int getDocumentCount(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                DocumentDataSource.getValidSelection() + " and delete_state = ?", new String[]{"1"}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            return 0;
        }
    }
}
