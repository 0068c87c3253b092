/*
 * Copies each page image file into a new MediaStore image entry under Pictures/Notes, one entry
 * per path. It shows a single toast when any page failed, and the pages after a failed one are
 * still tried.
 */
package com.android.notes.handwritten.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Exports page images of a handwritten note into the shared pictures collection
 * (Pictures/Notes).
 */
public class PageExportUtils {
    private static final String TAG = "PageExportUtils";
    private static final String EXPORT_DIR = Environment.DIRECTORY_PICTURES + "/Notes";

    private PageExportUtils() {
    }

    public static void export(Activity activity, String guid, String imagePath, String noteType) {
        export(activity, guid, Collections.singletonList(imagePath), noteType);
    }

    public static void export(Activity activity, String guid, List<String> imagePaths, String noteType) {
        // Nothing happens, not even the toast, when there is no activity or
        // CollectionUtils2.isEmpty reports no paths.
        if (activity == null || CollectionUtils2.isEmpty(imagePaths)) {
            return;
        }
        LogUtils2.debug(TAG, "export " + imagePaths.size() + " pages of " + guid + ", type " + noteType);
        ContentResolver resolver = activity.getContentResolver();
        boolean failed = false;
        for (String path : imagePaths) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // Only a path ending in .jpg is labelled image/jpeg; any other, e.g. page1.webp, is
            // labelled image/png.
            values.put(MediaStore.Images.Media.MIME_TYPE, path.endsWith(".jpg") ? "image/jpeg" : "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, EXPORT_DIR);
            Uri uri = null;
            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // No entry was created, so there is nothing to remove; the page counts as failed
                // and the loop moves on.
                if (uri == null) {
                    failed = true;
                    continue;
                }
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "export " + path + " failed: " + e);
                // An entry inserted before the copy failed is deleted, so no partial image is left
                // in the collection.
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                failed = true;
            }
        }
        // One toast for the whole batch, however many pages failed; success shows nothing.
        if (failed) {
            Toast.makeText(activity, R.string.handwritten_export_fail_prompt, Toast.LENGTH_SHORT).show();
        }
    }
}
