package docutil;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import docstore.DocumentRepository;
import model.DocumentItem;

/**
 * The documents MediaStore holds on the device: files with a document's extension (pdf, Word,
 * Excel, PowerPoint, text), newest first. The star flags come from the app's own store.
 */
public class DocumentQuery {
    /** The extensions that make a file a document. */
    public static final String[] EXTENSIONS = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"};

    private final int flags;

    private DocumentQuery(int flags) {
        this.flags = flags;
    }

    /** A query of every document; flags is reserved for narrower queries (0 for all). */
    public static DocumentQuery create(int flags) {
        return new DocumentQuery(flags);
    }

    public List<DocumentItem> query(ContentResolver resolver) {
        List<DocumentItem> result = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED};
        StringBuilder selection = new StringBuilder();
        String[] args = new String[EXTENSIONS.length];
        for (int i = 0; i < EXTENSIONS.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            args[i] = "%." + EXTENSIONS[i];
        }
        try (Cursor cursor = resolver.query(uri, projection, selection.toString(), args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                String name = cursor.getString(2);
                if (name == null && path != null) {
                    name = path.substring(path.lastIndexOf('/') + 1);
                }
                long id = cursor.getLong(0);
                result.add(new DocumentItem(id, path, name, cursor.getLong(3), cursor.getLong(4) * 1000L,
                        cursor.getLong(5) * 1000L, DocumentRepository.getInstance().isStarred(path) ? 1 : 0));
            }
        }
        return result;
    }
}
