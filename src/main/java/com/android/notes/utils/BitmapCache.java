/*
 * Decodes image files into bitmaps that are downsampled, rotated by their EXIF orientation and
 * scaled to the share preview width, and keeps them in one shared cache of soft references keyed
 * by path. loadBitmap first asks getCachedBitmap, then calls decodeFile, may fall back to the file
 * without the _thumb suffix, and optionally resizes for small-picture mode. It then hands the
 * result to the transformer with this cache as the BitmapCallback. onBitmapLoaded stores entries
 * and first drops those whose bitmaps the garbage collector has cleared. decodeFile writes
 * StaticUtils.ratioShareToEdit, which loadBitmap reads right after it for the long-image height
 * limit.
 */
package com.android.notes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.insertbmpplus.BitmapCallback;
import com.android.notes.insertbmpplus.BitmapTransformer;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.vcd.DataReporter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class BitmapCache implements BitmapCallback {
    private final String TAG = "BitmapCache";
    /**
     * Single shared cache, created on the first getInstance call and then reused.
     */
    private static BitmapCache instance;
    /**
     * Soft references let the system reclaim cached bitmaps under memory pressure, so a present
     * key can still yield a null bitmap.
     */
    private Hashtable<String, SoftBitmapRef> cacheMap;
    /**
     * The collector enqueues each SoftBitmapRef here once its bitmap is cleared; purgeCleared
     * drains it.
     */
    private ReferenceQueue<Bitmap> referenceQueue;
    private BitmapTransformer transformer;
    /**
     * Stays in effect for every later loadBitmap call until it is set again.
     */
    private boolean isSmallPic;

    private BitmapCache() {
        transformer = new BitmapTransformer();
        cacheMap = new Hashtable<>();
        referenceQueue = new ReferenceQueue<>();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap) {
        // Purging only happens here, so stale entries are removed each time a new bitmap is
        // stored.
        purgeCleared();
        SoftBitmapRef ref = new SoftBitmapRef(bitmap, referenceQueue, key);
        cacheMap.put(key, ref);
    }

    /**
     * Keeps the key so a reference polled from the queue can be matched back to its map entry.
     */
    private class SoftBitmapRef extends SoftReference<Bitmap> {
        private String key = null;

        SoftBitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
            super(bmp, q);
            this.key = key;
        }
    }

    public void setIsSmallPic(boolean isSmallPic) {
        Logger.debug(TAG, "<setIsSmallPic> isSmall: " + isSmallPic);
        this.isSmallPic = isSmallPic;
    }

    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap == null) {
            // bitmap is always null here; decodeFile only uses that argument as its return holder.
            bitmap = decodeFile(bitmap, path);
            boolean isNeedCache = true;
            if (bitmap != null) {
                // The limit uses the ratioShareToEdit that decodeFile has just set. For example,
                // maxLongShotHeight 10000 and ratio 0.5 give a limit of 4999, so a thumb that tall
                // is neither transformed nor cached, and any stale entry for it is dropped.
                if (path.contains("_thumb")) {
                    // 转码后的高度达到长图上限时，不做变换也不缓存
                    if (bitmap.getHeight() >= ((int) (StaticUtils.maxLongShotHeight * StaticUtils.ratioShareToEdit) - 1)) {
                        isNeedCache = false;
                        cacheMap.remove(path);
                    }
                }
            }
            // 加载失败或高度达到长图上限时，改为加载去掉_thumb后缀的图
            if (bitmap == null || bitmap.getHeight() >= ((int) (StaticUtils.maxLongShotHeight * StaticUtils.ratioShareToEdit) - 1)) {
                // A path without the thumb suffix is left unchanged by replace, so the same file
                // is decoded again. The "camara" test matches anywhere in the path, but only
                // "_camara_thumb" is rewritten.
                if (path.contains("_gallery")) {
                    String thumbPath = path.replace("_gallery_thumb", "_gallery");
                    Logger.debug(TAG, "gallery,the thumbPath is " + thumbPath);
                    bitmap = decodeFile(bitmap, thumbPath);
                } else if (path.contains("camara")) {
                    String thumbPath = path.replace("_camara_thumb", "_camara");
                    Logger.debug(TAG, "camara,the thumbPath is " + thumbPath);
                    bitmap = decodeFile(bitmap, thumbPath);
                }
            }
            if (bitmap != null) {
                float radius = BitmapTransformer.defaultRadius;
                if (isSmallPic) {
                    int bitmapHeight = EmptyNotesImageSpan.smallImageWidth;
                    // Keeps the aspect ratio at a fixed height. A 400x200 bitmap with
                    // smallImageWidth 100 gets width 200, which is then clamped between minWidth
                    // and sharePreviewWidth; clamping makes the two scale factors differ and
                    // distorts the image.
                    int bitmapWidth = bitmapHeight * bitmap.getWidth() / bitmap.getHeight();
                    if (bitmapWidth > StaticUtils.sharePreviewWidth) {
                        bitmapWidth = (int) StaticUtils.sharePreviewWidth;
                    } else if (bitmapWidth < EmptyNotesImageSpan.minWidth) {
                        bitmapWidth = EmptyNotesImageSpan.minWidth;
                    }
                    Matrix matrixRatio = new Matrix();
                    float widthRatio = bitmapWidth * 1.0f / bitmap.getWidth();
                    float heightRatio = bitmapHeight * 1.0f / bitmap.getHeight();
                    matrixRatio.postScale(widthRatio, heightRatio);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixRatio, true);
                    // The corner radius shrinks in proportion to the width, so a width of half the
                    // preview width gives half the default radius.
                    radius = BitmapTransformer.defaultRadius * (float) bitmapWidth / StaticUtils.sharePreviewWidth;
                }
                if (isNeedCache) {
                    // The bitmap is only returned, not transformed or cached, when the long-thumb
                    // limit was hit.
                    bitmap = transformer.transformAndCache(bitmap, path, radius, this);
                }
            }
        }
        return bitmap;
    }

    public Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;
        // Null, empty or blank keys never hit the cache.
        if (key == null || key.trim().equals("") || TextUtils.isEmpty(key)) {
            return null;
        }
        // Normalizes both forms to the thumb key: "a_gallery.jpg" and "a_gallery_thumb.jpg" both
        // become "a_gallery_thumb.jpg", so either path finds the same entry.
        if (key.contains("_gallery")) {
            key = key.replace("_gallery_thumb", "_gallery").replace("_gallery", "_gallery_thumb");
        } else if (key.contains("camara")) {
            key = key.replace("_camara_thumb", "_camara").replace("_camara", "_camara_thumb");
        }
        if (cacheMap == null) {
            cacheMap = new Hashtable<>();
        } else {
            if (cacheMap.containsKey(key)) {
                SoftBitmapRef ref = cacheMap.get(key);
                // A cleared soft reference returns null here, which makes loadBitmap decode the
                // file again.
                bitmap = ref.get();
            }
        }
        return bitmap;
    }

    /**
     * Returns null if the file can't be opened or decoded. If building the scaled bitmap runs out
     * of memory, it returns the sampled bitmap without rotation or scaling.
     */
    private Bitmap decodeFile(Bitmap bitmap, String imagePath) {
        BitmapFactory.Options opts;
        FileInputStream fs = null;
        try {
            int rotation = 0;
            ExifInterface exif = new ExifInterface(imagePath);
            // EXIF orientations 3, 6 and 8 mean a rotation of 180, 90 and 270 degrees; any other
            // value, including the mirrored ones, leaves the image unrotated.
            int byteOrder = exif.getAttributeInt("Orientation", 0);
            switch (byteOrder) {
                case 3:
                    rotation = 180;
                    break;
                case 6:
                    rotation = 90;
                    break;
                case 8:
                    rotation = 270;
                    break;
            }
            FileDescriptor fd = null;
            fs = new FileInputStream(imagePath);
            fd = fs.getFD();
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            /**
             * 首次用来取得bitmap的宽高，以便于求压缩比例
             */
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            // Integer division: an outWidth of 3000 with a preview width of 1000 samples by 3. An
            // image narrower than the preview gives 0, which the decoder treats as 1.
            opts.inSampleSize = opts.outWidth / (int) StaticUtils.sharePreviewWidth;// 这里按照定好的sharePreviewWidth为基准继续压缩
            Logger.debug(TAG, "the sampleSize is " + opts.inSampleSize);
            // RGB_565 uses two bytes per pixel instead of four and drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            if (bitmap == null) {
                fs.close();
                Logger.debug(TAG, "the create bitmap is null,we return");
                return bitmap;
            }
            Logger.debug(TAG, "the shareBitmapWidth and shareBitmapHeight is "
                            + bitmap.getWidth() + "@@@" + bitmap.getHeight());
            // Scales the sampled width exactly to the preview width: 750 pixels against 1000 gives
            // about 1.333. The global ratio is stored before the rotation adjustment, so it always
            // follows the unrotated width.
            float percent = StaticUtils.sharePreviewWidth / bitmap.getWidth();
            StaticUtils.ratioShareToEdit = percent;
            // A quarter turn makes the current height the final width, so the scale is taken from
            // the height instead.
            if (rotation == 90 || rotation == 270) {
                percent = StaticUtils.sharePreviewWidth / bitmap.getHeight();
            }
            Logger.debug(TAG, "the accurateScale is " + percent);
            Matrix matrix = new Matrix();
            Logger.debug(TAG, "the rotate is " + rotation);
            // Rotation is applied before the uniform scale; createBitmap shifts the result so the
            // rotated image fits its bounds.
            matrix.setRotate(rotation);
            matrix.postScale(percent, percent);
            // 按缩放比例和旋转角度生成新图
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Logger.errorWithTrace(TAG, "--- OutOfMemoryError !---", e);
                fs.close();
                try {
                    Map<String, String> singleEvent = new HashMap<String, String>();
                    singleEvent.put("errortype", "6");
                    DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                            System.currentTimeMillis() + "", "0", singleEvent);
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getMessage());
                }
                return bitmap;
            }
            Logger.debug(TAG, "after ShareBitmap the width and height is "
                    + bitmap.getWidth() + "****" + bitmap.getHeight()
                    + "  size is " + bitmap.getByteCount() / 1024 + " KB");
            // Closing again in finally is harmless for a stream that is already closed.
            fs.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Logger.errorWithTrace(TAG, "--- FileNotFoundException!---", e);
            return bitmap;
        } catch (IOException e) {
            Logger.errorWithTrace(TAG, "--- IOException!---", e);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.errorWithTrace(TAG, "--- OutOfMemoryError!---", e);
            try {
                Map<String, String> singleEvent = new HashMap<String, String>();
                singleEvent.put("errortype", "6");
                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                        System.currentTimeMillis() + "", "0", singleEvent);
            } catch (Exception ex) {
                Logger.error(TAG, ex.getMessage());
            }
            return bitmap;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void purgeCleared() {
        SoftBitmapRef ref;
        // Drains every reference the collector has enqueued so far, without blocking.
        while ((ref = (SoftBitmapRef) referenceQueue.poll()) != null) {
            // only while the key still maps to this cleared reference
            cacheMap.remove(ref.key, ref);
        }
    }

    public void clear() {
        // References still waiting in the queue stay there; when purged later, their conditional
        // remove finds no matching entry and does nothing.
        cacheMap.clear();
    }

    public void remove(String key) {
        try {
            if (null != cacheMap) {
                // The key is removed exactly as given, without the thumb normalization that
                // getCachedBitmap applies.
                cacheMap.remove(key);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "HASHREF REMOVE FAILED!");
        }
    }
}
