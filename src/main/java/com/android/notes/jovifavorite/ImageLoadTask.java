package com.android.notes.jovifavorite;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.notes.jovifavorite.hotwallpaper.BitmapLoadTask;

import java.io.File;

/**
 * Loads the latest favourite's picture for the favourites panel (downloaded into the app's cache
 * first) at the panel's picture size, and shows it there.
 */
class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final JoviFavoriteLayout layout;

    ImageLoadTask(JoviFavoriteLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls.length > 0 ? urls[0] : null;
        if (url == null) {
            return null;
        }
        File cache = new File(layout.mContext.getCacheDir(), "jovifavorite" + File.separator
                + url.replaceAll("[^A-Za-z0-9._-]+", "_"));
        boolean[] loaded = {false};
        new BitmapLoadTask(layout.mContext, url, 0f, 0, 0) {
            @Override
            protected String getImagePath() {
                return cache.getPath();
            }

            @Override
            protected boolean isFileUsable(File file) {
                return file.length() > 0;
            }

            @Override
            protected boolean onBitmapLoaded(Bitmap bitmap) {
                // only the cached file is wanted here; the panel decodes it at its own size
                loaded[0] = bitmap != null;
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return loaded[0];
            }
        }.run();
        return !loaded[0] ? null
                : layout.decodeSampledBitmap(cache.getPath(), layout.expandedWidthPx, layout.expandedHeightPx);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (layout.cachedBitmap != null && layout.cachedBitmap != bitmap) {
            layout.cachedBitmap.recycle();
        }
        layout.cachedBitmap = bitmap;
        layout.recentImageView.setImageBitmap(bitmap);
    }
}
