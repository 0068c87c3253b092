/*
 * Checks that the bitmap cache answers a thumbnail key with the loaded full picture, even when the
 * thumbnail itself was loaded. Once the full picture is removed, the thumbnail lookup returns
 * null.
 */
package com.android.notes.insertbmpplus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5 pictures: a thumbnail is served from its full-size picture once that is loaded. */
@RunWith(RobolectricTestRunner.class)
public class HalfBitmapCacheTest {

    @Test
    public void thumbnailFallsBackToTheLoadedFullPicture() {
        HalfBitmapCache cache = HalfBitmapCache.getInstance();
        // The cache is a shared instance, so entries from other tests are cleared first.
        cache.clearAllCache();
        Bitmap full = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        assertNull(cache.getBitmap("p_thumb.jpg"));
        cache.onBitmapLoaded("p.jpg", full);
        cache.onBitmapLoaded("p_thumb.jpg", thumb);

        // assertSame requires the very full-size object, not the loaded thumbnail.
        assertSame(full, cache.getBitmap("p_thumb.jpg"));

        cache.removeBitmap("p.jpg");
        assertNull(cache.getBitmap("p_thumb.jpg"));
    }
}
