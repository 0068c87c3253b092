/*
 * Helpers for the note cards: a title shortener, the thumbnail paths built from a note's content,
 * a check for missing content, and a thumbnail loader. loadThumbnail serves a bitmap from
 * BitmapCacheHelper when it can. Otherwise it starts a ThumbnailLoadTask on the thread pool, which
 * decodes the file in the background, stores the bitmap in the cache and hands it to the list item
 * on the UI thread. Stamped items get the bitmap through hideStamp, and the others through
 * setStampBitmap.
 */
package com.android.notes.notescard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.notes.NoteListItem;
import com.android.notes.NotesApplication;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.VcdAssistantUtils;

import java.io.File;
import java.io.FileInputStream;

public class NotesCardImageUtils {

    /**
     * Keeps the first 15 characters and adds an ellipsis only when there were more: 20 characters
     * give 15 plus "…", while exactly 15 stay as they are. The passed builder itself is rewritten
     * and returned.
     */
    public static StringBuilder ellipsizeTitle(StringBuilder notesTitle) {
        String ellipsizedTitle;
        int length = notesTitle.length() < 15 ?
                notesTitle.length() : 15;

        String title = notesTitle.toString().substring(0, length);
        ellipsizedTitle = notesTitle.length() > 15 ? title + "\u2026" : title;

        notesTitle.delete(0, notesTitle.length());
        notesTitle.append(ellipsizedTitle);
        return notesTitle;
    }

    public static String buildThumbPath(int id, String content) {
        FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
        // content must not be null. With limit 3, the picture name is the text between the first
        // two part markers. Id 7 and "a__END_OF_PART__p.jpg__END_OF_PART__b" give the picture
        // directory plus "/_thumb_7_p.jpg"; without a marker the path ends at "_thumb_7_".
        String[] split = content.split("__END_OF_PART__", 3);
        String path = fileUtils.getPicturePath(".vivoNotes") + "/_thumb_" + id + "_";
        return split.length > 1 ? path + split[1] : path;
    }

    public static String buildStampThumbPath(int id, String content) {
        FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
        String[] split = content.split("__END_OF_PART__", 3);
        // Same layout as buildThumbPath, with the _stamp_thumb_ prefix.
        String path = fileUtils.getPicturePath(".vivoNotes") + "/_stamp_thumb_" + id + "_";
        return split.length > 1 ? path + split[1] : path;
    }

    public static boolean hasContent(NotesCardBean contentItem) {
        if (contentItem.getNotesNewContent() == null) {
            // A bean with null content is reported and treated as having none.
            VcdAssistantUtils.reportError(203, "saveUpdateNotes delete!");
            return false;
        }
        return true;
    }

    public static void loadThumbnail(NoteListItem item, File file) {
        // A missing file still reaches the item, with a null bitmap and the file's path.
        if (!file.exists()) {
            if (item != null) {
                if (item.isStamped()) {
                    item.hideStamp(null, file.getAbsolutePath());
                } else {
                    item.setStampBitmap(null, file.getAbsolutePath(), false);
                }
            }
            return;
        } else {
            String path = file.getAbsolutePath();
            Bitmap bitmap = BitmapCacheHelper.getInstance(NotesApplication.getInstance()).getBitmap(path);
            if (bitmap != null) {
                if (item != null) {
                    if (item.isStamped()) {
                        item.hideStamp(bitmap, path);
                    } else {
                        item.setStampBitmap(bitmap, path, false);
                    }
                }
                return;
            } else {
                NotesCardImageUtils.ThumbnailLoadTask task = new NotesCardImageUtils.ThumbnailLoadTask(item, file);
                // THREAD_POOL_EXECUTOR lets several rows decode at once instead of queuing on
                // AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public static class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
        private File file = null;
        private NoteListItem item = null;
        private boolean isStamped;

        public ThumbnailLoadTask(NoteListItem item, File file) {
            this.item = item;
            this.file = file;
            isStamped = item != null && item.isStamped();
        }

        @Override
        protected Bitmap doInBackground(String... params1) {
            FileInputStream fs = null;
            Bitmap bitmap = null;
            // The file is checked again because it can be removed between scheduling and running.
            if (!file.exists()) {
                return null;
            }
            try {
                fs = new FileInputStream(file);
                // decodeStream returns null for data it cannot decode; that null is passed to the
                // cache and delivered like a bitmap.
                bitmap = BitmapFactory.decodeStream(fs);
                BitmapCacheHelper.getInstance(NotesApplication.getInstance())
                        .onBitmapLoaded(file.getAbsolutePath(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (item != null) {
                // The stamped state is read again here on the UI thread, so a row whose state
                // changed while decoding gets the current branch.
                if (item.isStamped()) {
                    item.hideStamp(result, file.getAbsolutePath());
                } else {
                    item.setStampBitmap(result, file.getAbsolutePath(), false);
                }
            }
            super.onPostExecute(result);
        }
    }
}
