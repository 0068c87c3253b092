/*
 * Shrinks images to fit a target width and height, encodes a Bitmap to PNG or JPEG bytes, and
 * grabs a frame from a video file. The Bitmap overload of decodeImage scales exactly while keeping
 * the aspect ratio. The path overload instead relies on options whose outWidth and outHeight were
 * already filled, for example by a bounds-only decode, and picks a sample size from them.
 * bitmapToByte consumes its Bitmap by recycling it. Both thumbnail methods ask
 * MediaMetadataRetriever for a frame, one through reflection, and return null on failure after
 * releasing the retriever.
 */
package com.vivo.disk.um.uploadlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.vivo.disk.commonlib.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * 压缩图像
     *
     * @param originalBitmap 原bitmap
     * @param width          压缩后的宽度
     * @param height         压缩后的高度
     * @return 压缩后的bitmap
     */
    public static Bitmap decodeImage(Bitmap originalBitmap, int width, int height) {
        if (originalBitmap == null) {
            UmLog.w(TAG, "originalBitmap is null");
            return null;
        }
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        // An image that already fits inside the target box is returned as the same object, not a
        // copy; with a target side of 0 this only happens when the original side is also 0.
        if (originalWidth <= width && originalHeight <= height) {
            return originalBitmap;
        }

        // A zero side means no target, so the original size is used, and the aspect step below
        // leaves it at about the original size.
        if (width == 0 || height == 0) {
            width = originalWidth;
            height = originalHeight;
        }

        // widthScale is the target aspect ratio and heightScale the original one; the side that
        // would overflow is recomputed from the other. Example: 4000x3000 into 1000x1000 gives 1.0
        // < 1.333, so height = (int)(1000 / 1.333) = 750 and the result is 1000x750; into
        // 2000x1000 it gives 2.0 >= 1.333, so width = (int)(1000 * 1.333) = 1333.
        float widthScale = width * 1.0f / height;
        float heightScale = originalWidth * 1.0f / originalHeight;

        if (widthScale >= heightScale) {
            width = (int) (height * heightScale);
        } else {
            height = (int) (width / heightScale);
        }

        return Bitmap.createScaledBitmap(originalBitmap, width, height, true);
    }

    /**
     * 根据图片选项压缩图像
     *
     * @param path    图片路径
     * @param options 原Option
     * @param width   压缩后的宽度
     * @param height  压缩后的高度
     * @return 压缩后的bitmap
     */
    public static Bitmap decodeImage(String path, BitmapFactory.Options options, int width,
            int height) {
        if (options == null) {
            UmLog.w(TAG, "originalBitmap is null");
            return null;
        }
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        // When the bounds already fit, the file is decoded at full size with default options.
        if (originalWidth <= width && originalHeight <= height) {
            return BitmapFactory.decodeFile(path);
        }

        if (width == 0 || height == 0) {
            width = originalWidth;
            height = originalHeight;
        }

        BitmapFactory.Options newOptions = new BitmapFactory.Options();
        newOptions.inJustDecodeBounds = false;

        // Both ratios use int division, so they are truncated, and the larger one wins so the
        // decoded image fits both limits. Example: 4000x3000 into 1000x1000 gives 4 and 3, so
        // inSampleSize is 4. The decoder subsamples, so the result is only near the target size
        // rather than scaled to it exactly.
        int widthSimpleSize = (int) Math.floor(originalWidth / width);
        int heightSimpleSize = (int) Math.floor(originalHeight / height);

        newOptions.inSampleSize = Math.max(widthSimpleSize, heightSimpleSize);

        return BitmapFactory.decodeFile(path, newOptions);
    }

    public static byte[] bitmapToByte(String mimeType, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            UmLog.w(TAG, "bitmapToByte bitmap is null");
            return null;
        }
        // A quality of 0 selects the default of 70; other values are passed to compress unchanged.
        if (quality == 0) {
            quality = 70;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG and GIF inputs are both encoded as PNG, which ignores quality; every other mime
        // type, including null, becomes JPEG.
        if ("image/png".equals(mimeType) || "image/gif"
                .equals(mimeType)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        try {
            return baos.toByteArray();
        } catch (Exception e) {
            UmLog.w(TAG, "bitmapToByte toByteArray error", e);
            return null;
        } finally {
            // The bitmap is recycled whether or not the bytes were produced, so callers must not
            // draw or reuse it afterwards.
            try {
                bitmap.recycle();
                CloseUtils.close(baos);
            } catch (Exception e) {
                UmLog.w(TAG, "bitmapToByte recycle error", e);
            }
        }
    }

    /**
     * type is passed as the time argument of getFrameAtTime(long), in microseconds. Any reflection
     * or retriever failure is logged and yields null.
     */
    public static Bitmap createVideoThumbnail(String filePath, long type) {

        Class<?> mediaMetadataRetrieverClass = null;
        Object mediaMetadataRetrieverInstance = null;

        try {
            mediaMetadataRetrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            mediaMetadataRetrieverInstance = mediaMetadataRetrieverClass.newInstance();
            Method mSetDataSource = mediaMetadataRetrieverClass.getMethod(
                    "setDataSource",
                    String.class);
            mSetDataSource.invoke(mediaMetadataRetrieverInstance, filePath);

            Method mGetFrameAtTime = mediaMetadataRetrieverClass.getMethod(
                    "getFrameAtTime", new Class[]{
                            long.class});
            return (Bitmap) mGetFrameAtTime.invoke(mediaMetadataRetrieverInstance, type);
        } catch (RuntimeException
                | InstantiationException
                | InvocationTargetException | ClassNotFoundException
                | NoSuchMethodException | IllegalAccessException ex) {
            UmLog.e(TAG, "createVideoThumbnail", ex);
        } finally {
            try {
                // release is called only when an instance was created, which also means the class
                // lookup succeeded.
                if (mediaMetadataRetrieverInstance != null) {
                    Method mRelease = mediaMetadataRetrieverClass.getMethod("release");
                    mRelease.invoke(mediaMetadataRetrieverInstance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught failure, since a successful frame returns above.
        UmLog.i(TAG, "createvideothumb use vlc");
        return null;
    }

    public static Bitmap getVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            // Any exception from setting the source or reading the frame is logged and frame stays
            // null; release runs either way.
            retriever.setDataSource(filePath);

            frame = retriever.getFrameAtTime();
        } catch (Exception e) {
            UmLog.w(TAG, "retriever getVideoThumbnail error : " + filePath, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                UmLog.w(TAG, "retriever release error", e);
            }
        }

        return frame;
    }
}
