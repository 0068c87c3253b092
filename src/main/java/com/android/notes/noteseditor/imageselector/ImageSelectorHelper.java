/*
 * Queries MediaStore for recent images on a pool thread and hands the resulting content Uris to a
 * callback. loadImages only forwards to loadImagesAsync, which runs queryImageUris, logs each Uri
 * and then calls the callback. The callback runs inside the Runnable given to
 * ThreadPoolUtils.execute, not on the caller's stack, so a caller that updates views has to post
 * back to the main thread itself.
 */
package com.android.notes.noteseditor.imageselector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.notes.utils.Logger;
import com.android.notes.utils.ThreadPoolUtils;

import java.util.ArrayList;

public class ImageSelectorHelper {

    public interface ImageLoadCallback {
        void onFinish(ArrayList<Uri> imageList);
    }


    public static void loadImages(Context context, ImageLoadCallback callback) {
        loadImagesAsync(context, callback);
    }
    // 带线程的加载图片
    private static void loadImagesAsync(Context context, ImageLoadCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Never null; a failed query yields an empty or partial list.
                ArrayList<Uri> list = queryImageUris(context);
                for (int i = 0; i < list.size(); i++) {
                    Logger.d("ImageSelectorHelper", "loadImageThread["+i+"]: " + list.get(i));
                }
                // A null callback means the query runs and is only logged.
                if (callback != null) {
                    callback.onFinish(list);
                }
            }
        });
    }

    private static ArrayList<Uri> queryImageUris(Context context) {
        // Asks for at most 22 rows through a limit query parameter. With the adapter's two
        // non-image cells, 22 images exactly fill its 24-cell cap.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "22").build();
        String[] requireColumns = new String[] {
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE };

        // Rows with size 0 or less are excluded; newest additions come first.
        String selection = MediaStore.Images.Media.SIZE + ">0";
        String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";

        ArrayList<Uri> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A null cursor skips the loop and returns an empty list.
            cursor = context.getContentResolver().query(uri, requireColumns, selection, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String date = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));

                    // Each result is the external images Uri with the row id appended, e.g. id 42
                    // gives that Uri followed by /42.
                    list.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build());

                }
            }
        } catch (Exception e) {
            // Any exception is logged and whatever rows were read so far are still returned. The
            // finally block closes the cursor in every case.
            Logger.e("ImageSelectorHelper", "<loadImageFromMediaStore> Exception: ", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
