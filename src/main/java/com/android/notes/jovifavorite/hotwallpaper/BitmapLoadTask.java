/*
 * Fetches a picture for a file path the subclass chooses, on whatever thread calls run. run checks
 * the file at getImagePath. When that file is missing or isFileUsable rejects it, and a URL is
 * given, download streams the HTTP response into the file and deletes it on failure. Any file that
 * then exists is decoded with a power-of-two sample size based on the requested width and height.
 * It is rotated by the angle when that is non-zero and passed to onBitmapLoaded; null is passed
 * when no file exists.
 */
package com.android.notes.jovifavorite.hotwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.android.notes.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a picture on a pool thread: from the file at getImagePath when it is usable, else
 * downloaded from the URL into that file first. The picture is decoded about the target size,
 * turned by the angle and handed to onBitmapLoaded (null when there is none).
 */
public abstract class BitmapLoadTask implements Runnable {
    private static final String TAG = "BitmapLoadTask";
    /**
     * One client is shared by every task, so OkHttp's connection pool and threads are reused
     * across downloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final Context context;
    private final String url;
    private final float angle;
    private final int width;
    private final int height;

    public BitmapLoadTask(Context context, String url, float angle, int width, int height) {
        this.context = context;
        this.url = url;
        this.angle = angle;
        this.width = width;
        this.height = height;
    }

    protected abstract String getImagePath();

    protected abstract boolean isFileUsable(File file);

    /** Returns true when the bitmap was taken. */
    protected abstract boolean onBitmapLoaded(Bitmap bitmap);

    @Override
    public void run() {
        File file = new File(getImagePath());
        if (!(file.exists() && isFileUsable(file)) && !TextUtils.isEmpty(url)) {
            download(file);
        }
        // A failed download leaves no file, so the subclass gets null. An unusable file with no
        // URL is still decoded as it is.
        onBitmapLoaded(file.exists() ? decode(file) : null);
    }

    private void download(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // On a non-success status nothing is written, so an existing file is left as it was.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.d(TAG, "<download> " + url + " failed: " + e);
            // A partly written file would pass the exists check on the next run, so it is removed.
            file.delete();
        }
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // The sample doubles while one more halving still covers the target on both axes. A
        // 4000x3000 picture for 1000x700 gets 4 (1000x750), since 8 would give 500x375. A zero
        // width or height keeps the full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || angle == 0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Rotation produces a new bitmap with filtering on, sized to fit the turned picture.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
