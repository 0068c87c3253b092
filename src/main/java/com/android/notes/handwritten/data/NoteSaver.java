/*
 * Stores a handwritten note in two places: files in the note's folder (strokes, PNG thumbnails,
 * full PDF page images and the records the store classes write), and rows in the notes and
 * resources tables. Record and row writes hold one static lock, so saves of different pages do not
 * interleave. updatePageRecord writes the page record, then the note record, then the note row,
 * then the page's two resource rows, because the resource rows need the row's id. A new bean gets
 * its row inserted on its first save and updated on later ones.
 */
package com.android.notes.handwritten.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import handwritingstore.FileConstants;
import handwritingstore.HandwrittenNoteStore;
import handwritingstore.HandwrittenPageStore;

/**
 * Keeps a handwritten note: its page drawings, page thumbnails and records in the note's folder,
 * and its row in the notes table with one resource row per page drawing and per page thumbnail.
 */
public class NoteSaver {
    private static final String TAG = "NoteSaver";
    /** Page saves run on a pool: one at a time may write a note's records and rows. */
    private static final Object LOCK = new Object();
    private final Context context;

    public NoteSaver(Context context) {
        // Keeps the application context, so a saver that outlives an activity does not hold on to
        // it.
        this.context = context.getApplicationContext();
    }

    /** The file that holds a page's strokes. */
    public static String getPageDataPath(String noteGuid, String pageGuid) {
        // Strokes, thumbnails and PDF page images sit in sibling folders of the note's folder; the
        // last two share the file name pageGuid.png.
        return new File(new File(FileConstants.getNotePath(noteGuid), "pages"), pageGuid + ".doodle").getAbsolutePath();
    }

    /** The PNG thumbnail of a page. */
    public static String getThumbnailPath(String noteGuid, String pageGuid) {
        return new File(new File(FileConstants.getNotePath(noteGuid), "thumbnails"), pageGuid + ".png").getAbsolutePath();
    }

    /** The full-size image of a page imported from a PDF, shown under its strokes. */
    public static String getPdfPagePath(String noteGuid, String pageGuid) {
        return new File(new File(FileConstants.getNotePath(noteGuid), "pdf"), pageGuid + ".png").getAbsolutePath();
    }

    public void removeThumbnail(String noteGuid, String pageGuid, Bitmap old) {
        // The cached bitmap is dropped first; a missing file is fine, and a failed delete is only
        // logged.
        HandwrittenCacheManager.removeThumbnail(pageGuid);
        File file = new File(getThumbnailPath(noteGuid, pageGuid));
        if (file.exists() && !file.delete()) {
            LogUtils2.w(TAG, "removeThumbnail: could not delete " + file);
        }
    }

    /**
     * Writes a page's thumbnail; a PDF page's bitmap is the whole page: it is kept as the page's
     * image and the thumbnail is its quarter-size copy.
     */
    public boolean saveThumbnailFile(String noteGuid, HandwrittenPage page, Bitmap bitmap, boolean isPdfPage) {
        if (bitmap == null || page == null) {
            return false;
        }
        if (isPdfPage) {
            // When the full image cannot be written, no thumbnail is made either.
            if (!writePng(bitmap, new File(getPdfPagePath(noteGuid, page.getGuid())))) {
                return false;
            }
            // A quarter of each side, at least 1 pixel: 2000 by 2800 becomes 500 by 700, and a 3
            // pixel side becomes 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4), Math.max(1, bitmap.getHeight() / 4), true);
        }
        if (!writePng(bitmap, new File(getThumbnailPath(noteGuid, page.getGuid())))) {
            return false;
        }
        // The cache gets the bitmap that was written, which for a PDF page is the scaled copy.
        HandwrittenCacheManager.putThumbnail(page.getGuid(), bitmap);
        return true;
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                // A failed compress takes the same path as an I/O error, so the partly written
                // file is deleted either way.
                throw new IOException("compress failed");
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "saveThumbnailFile " + file, e);
            file.delete();
            return false;
        }
        return true;
    }

    /** Writes the note record and the note's row. */
    public boolean saveNoteRecord(NoteHandwrittenBean bean, HandwrittenNote note) {
        synchronized (LOCK) {
            try {
                // Set before the record is written, so the stored record carries the new time.
                note.setUpdateTime(System.currentTimeMillis());
                new HandwrittenNoteStore(note.getGuid()).write(note);
                // False when the row could be neither updated nor inserted.
                return saveNoteRow(bean, note) >= 0;
            } catch (Exception e) {
                LogUtils2.e(TAG, "saveNoteRecord " + note.getGuid(), e);
                return false;
            }
        }
    }

    /** Removes a page from the note: its guid from the note record, its resource rows and its files. */
    public void deletePage(NoteHandwrittenBean bean, HandwrittenNote note, int pageIndex, String pageGuid) {
        synchronized (LOCK) {
            // The page list holds guids; saveNoteRecord below writes the record with the page
            // gone.
            note.getPages().remove(pageGuid);
            // Matches the page's rows of every resource type, both data and thumbnail.
            context.getContentResolver().delete(VivoNotesContract.Resources.CONTENT_URI, "note_guid=? AND guid=?",
                    new String[]{note.getGuid(), pageGuid});
            // Each file is deleted whether or not it exists; a missing one is simply passed over.
            new File(getPageDataPath(note.getGuid(), pageGuid)).delete();
            new File(getThumbnailPath(note.getGuid(), pageGuid)).delete();
            new File(getPdfPagePath(note.getGuid(), pageGuid)).delete();
            HandwrittenCacheManager.removeThumbnail(pageGuid);
        }
        // Writes the shorter page list and the row's new page count; saveNoteRecord takes the lock
        // itself.
        saveNoteRecord(bean, note);
    }

    /**
     * Writes the page record and the note record, then the note's row and the page's resource
     * rows. A new bean gets the id of the row inserted for it.
     */
    public boolean updatePageRecord(NoteHandwrittenBean bean, HandwrittenNote note, HandwrittenPage page, int pageIndex) {
        synchronized (LOCK) {
            return writePageRecord(bean, note, page, pageIndex);
        }
    }

    private boolean writePageRecord(NoteHandwrittenBean bean, HandwrittenNote note, HandwrittenPage page, int pageIndex) {
        try {
            String dataName = new File(getPageDataPath(note.getGuid(), page.getGuid())).getName();
            // A page with no data entries gets one naming its stroke file, by file name only,
            // before its record is written.
            if (page.getDataList().isEmpty()) {
                HandwrittenDataBean data = new HandwrittenDataBean();
                data.setData(dataName);
                page.getDataList().add(data);
            }
            new HandwrittenPageStore(note.getGuid(), page.getGuid()).write(page);
            note.setUpdateTime(System.currentTimeMillis());
            new HandwrittenNoteStore(note.getGuid()).write(note);
            // The row must exist before the resources, which store its id; on -1 no resource row
            // is written.
            long noteId = saveNoteRow(bean, note);
            if (noteId < 0) {
                return false;
            }
            // Both resource rows store the full file path as name and the page index as sort.
            saveResource(note.getGuid(), noteId, page.getGuid(), VivoNotesContract.Resources.HANDWRITTEN_TYPE,
                    getPageDataPath(note.getGuid(), page.getGuid()), pageIndex);
            saveResource(note.getGuid(), noteId, page.getGuid(), VivoNotesContract.Resources.HANDWRITTEN_THUMBNAIL_TYPE,
                    getThumbnailPath(note.getGuid(), page.getGuid()), pageIndex);
            return true;
        } catch (Exception e) {
            LogUtils2.e(TAG, "updatePageRecord " + page.getGuid(), e);
            return false;
        }
    }

    private long saveNoteRow(NoteHandwrittenBean bean, HandwrittenNote note) {
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        // The note's own title wins over the bean's, and when both are missing the columns get an
        // empty string.
        String title = TextUtils.isEmpty(note.getTitle()) ? bean.getTitle() : note.getTitle();
        ContentValues values = new ContentValues();
        values.put("note_title", title == null ? "" : title);
        // The page count as text, for example "3" for a note of three pages.
        values.put("content_digest", note.getPages().size() + "");
        values.put("content_no_tag", title == null ? "" : title);
        values.put("guid", note.getGuid());
        values.put("curtimemillis", now);
        values.put("dirty", 1);
        // A new bean carries a random id until its row is inserted; a stored note's id is its row id.
        if (!bean.isNewFlag() && !TextUtils.isEmpty(bean.getId()) && TextUtils.isDigitsOnly(bean.getId())) {
            long id = Long.parseLong(bean.getId());
            resolver.update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), values, null, null);
            return id;
        }
        // These columns are set only on insert; an update leaves them as they were.
        values.put("content", "");
        values.put("new_content", "");
        values.put("createtime", note.getCreateTime());
        values.put("date", now + "");
        if (!TextUtils.isEmpty(bean.getFolderID())) {
            // The folder id must be numeric; when it is empty, the column is not set at all.
            values.put("folderID", Integer.parseInt(bean.getFolderID()));
        }
        Uri uri = resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        long id = ContentUris.parseId(uri);
        // The bean now holds the row id and the note's guid and is no longer new, so its next save
        // takes the update path.
        bean.setId(String.valueOf(id));
        bean.setGuid(note.getGuid());
        bean.setNewFlag(false);
        return id;
    }

    private void saveResource(String noteGuid, long noteId, String pageGuid, int type, String path, int sort) {
        ContentResolver resolver = context.getContentResolver();
        // Any earlier row for this note, page and type is deleted first, so repeated saves keep
        // one row each.
        resolver.delete(VivoNotesContract.Resources.CONTENT_URI, "note_guid=? AND guid=? AND resource_type=?",
                new String[]{noteGuid, pageGuid, String.valueOf(type)});
        ContentValues values = new ContentValues();
        values.put("note_guid", noteGuid);
        values.put("note_id", noteId);
        values.put("guid", pageGuid);
        values.put("name", path);
        values.put("resource_type", type);
        values.put("sort", sort);
        // Thumbnails are marked PNG, the stroke file raw bytes.
        values.put("mime", type == VivoNotesContract.Resources.HANDWRITTEN_THUMBNAIL_TYPE ? "image/png" : "application/octet-stream");
        // File.length gives 0 for a file that does not exist.
        values.put("resource_size", new File(path).length());
        values.put("create_time", System.currentTimeMillis());
        values.put("update_time", System.currentTimeMillis());
        resolver.insert(VivoNotesContract.Resources.CONTENT_URI, values);
    }
}
