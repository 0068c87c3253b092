/*
 * Loads an image file from disk as a bitmap sized to the layout's default width and rotated by its
 * EXIF orientation, then stores it in the shared GalleryBitmapCache under the image path. The
 * loader can run as a Runnable on a worker or be called directly through loadIntoCache; both go
 * through loadBitmap. loadBitmap first tries a thumbnail path derived from the original and falls
 * back to the full file when no thumbnail decodes or the thumbnail is too tall. decodeBitmap reads
 * the bounds, picks a sample size, rotates and scales, and keeps only the top part of images
 * taller than maxLongShotHeight.
 */
package com.android.notes.insertbmpplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.vcd.DataReporter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AsyncBitmapLoader implements Runnable{

    protected final String TAG = "NotesAsyncLoadBitmap";
    private Context context;
    /**
     * 缩放后的图片高度
     */
    private int scaledHeight;

    /**
     * Built on the main looper, so its messages are handled on the UI thread whatever thread posts
     * them.
     */
    private Handler handler =new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10000 && msg.obj instanceof String) {
                String path = (String) msg.obj;
                if (TextUtils.isEmpty(path)) {
                    return;
                }

            }
        }
    };

    private GalleryBitmapCache cache;
    private String imagePath;
    private String key;
    /**
     * Reset at the start of each loadBitmap call and set when decodeBitmap crops a tall image,
     * even if that crop ran out of memory.
     */
    private boolean usedFallback = false;

    /**
     * The stored context is the one loadBitmap passes to computeLayoutSizes and the one used to
     * regenerate thumbnails; the context argument of loadBitmap is not used for either.
     */
    public AsyncBitmapLoader(Context c, String path, String key) {
        NoteLog.verboseIfEnabled(TAG,"NotesAsyncLoadBitmap: " );
        context = c;
        cache = GalleryBitmapCache.getInstance(); // 初始化单例
        imagePath = path;
        this.key = key;
    }

    /**
     * Runs on whatever thread executes this Runnable and caches the result under imagePath;
     * nothing is cached when decoding yields null.
     */
    public void run() {
        NoteLog.verboseIfEnabled(TAG,"run: " );
        Bitmap b = loadBitmap(context,imagePath);
        String imgPath = imagePath;
        if(b != null && cache != null) {
            cache.addBitmap(imgPath, b);
        }
    }


    public void loadIntoCache() {
        NoteLog.verboseIfEnabled(TAG,"initCacheBitmap: " );
        Bitmap b = loadBitmap(context,imagePath);
        if (b != null && cache != null) {
            cache.addBitmap(imagePath, b);
        }
    }

    /**
     * 从sdcard中查找图片
     * @param context
     * @param path
     * 图片路径
     * @return
     */
    public Bitmap loadBitmap(Context context, String path) {
        // Cleared first so the flag reflects only this call.
        usedFallback = false;
        // A null, empty or whitespace-only path yields null before any file access.
        if(path == null || path.trim().equals("")) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // For example, "/n/img_gallery.jpg" becomes "/n/img_gallery_thumb.jpg". A path containing
        // "camara" but not "_camara" stays unchanged, and a path with neither marker is decoded as
        // is.
        String thumbPath = path;
        if (thumbPath.contains("_gallery")) {
            thumbPath = thumbPath.replace("_gallery", "_gallery_thumb");
        } else if (thumbPath.contains("camara")) {
            thumbPath = thumbPath.replace("_camara", "_camara_thumb");
        }
        StaticUtils.computeLayoutSizes(this.context);
        Bitmap smallbitmap = decodeBitmap(null, thumbPath);
        Bitmap thumbPathbitmap = null;
        Bitmap thumbPathbitmap1 = null;
        // A missing thumbnail or one at least maxLongShotHeight tall sends decoding back to the
        // full-size file by undoing the suffix. smallbitmap is passed along, so it is returned if
        // the full file cannot be opened.
        if (smallbitmap == null || smallbitmap.getHeight() >= StaticUtils.maxLongShotHeight) { //判断是否是长截图
            if (thumbPath.contains("_gallery")) {
                String thumbPath1 = thumbPath.replace("_gallery_thumb", "_gallery");
                NoteLog.d(TAG, "gallery,the thumbPath is " + thumbPath1);
                thumbPathbitmap1 = decodeBitmap(smallbitmap, thumbPath1);
                return thumbPathbitmap1;
            } else if (thumbPath.contains("camara")) {
                String thumbPath1 = thumbPath.replace("_camara_thumb", "_camara");
                NoteLog.d(TAG, "camara,the thumbPath is " + thumbPath1);
                thumbPathbitmap = decodeBitmap(smallbitmap, thumbPath1);
                return thumbPathbitmap;
            }
        }
        // Reached when the thumbnail is usable or the path has neither marker, in which case this
        // may be null.
        return smallbitmap;
    }

    /**
     * The bitmap argument is returned only when an exception is thrown before the bounds pass
     * replaces it.
     */
    private Bitmap decodeBitmap(Bitmap bitmap, String path){
        FileInputStream is = null;
        try {
            Matrix m = new Matrix();
            int degree = 0;
            ExifInterface je = new ExifInterface(path);
            int attribute = je.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
            // Flip and transpose orientations fall into the default case and are not rotated.
            switch(attribute) {
                case ExifInterface.ORIENTATION_ROTATE_180:  degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_90:  degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: degree = 0; break;
            }
            is = new FileInputStream(path);
            FileDescriptor fileDescriptor = is.getFD();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight and returns null, so bitmap is
            // null until the real decode.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            float defaultWidth = 0;
            int bitmapHeight = 0;
            float scale=0;
            defaultWidth = StaticUtils.getDefaultWidth(path);
            // Wide images are subsampled. For example, outWidth 3000 with defaultWidth 1000 gives
            // inSampleSize 3. The decoder may round that down to 2, giving a width of 1500, so the
            // later scale of 1000/1500 finishes the shrink.
            if (options.outWidth >= defaultWidth){
                options.inSampleSize = (int)Math.ceil((float)options.outWidth/defaultWidth);
                scaledHeight = options.outHeight / options.inSampleSize;
                // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                if (bitmap == null) {
                    is.close();
                    NoteLog.verboseIfEnabled(TAG,"the create bitmap is null,we return");
                    return null;
                }
                scale = defaultWidth/bitmap.getWidth();
                // After a 90 or 270 degree rotation the decoded height becomes the displayed
                // width, so the scale is taken from it.
                if (degree ==90 || degree==270){
                    scale = defaultWidth/bitmap.getHeight();
                }
                m.setRotate(degree);
                // This branch only ever shrinks; a scale of 1 or more leaves the size unchanged.
                if (scale<1) {
                    m.postScale(scale,scale);
                }
                bitmap =  Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                scaledHeight = bitmap.getHeight();
                if (scaledHeight > StaticUtils.maxLongShotHeight){
                    // 长图只保留顶部部分
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), StaticUtils.maxLongShotHeight);
                    } catch (OutOfMemoryError e) {
                        NoteLog.errorWithTrace(TAG,"--- createBitmap OutOfMemoryError !---",e);
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("errortype", "6");
                            DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                                    Long.toString(System.currentTimeMillis()), "0", params);
                        } catch (Exception e1) {
                            NoteLog.error(TAG, e1.getMessage());
                        }
                    }
                    usedFallback = true;
                }
                NoteLog.verboseIfEnabled(TAG,"narrow the picture "+bitmap.getWidth() + "*****" + bitmap.getHeight());
            } else{
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                if (bitmap == null) {
                    is.close();
                    NoteLog.verboseIfEnabled(TAG,"the create bitmap is null,we return");
                    return null;
                }
                m = new Matrix();
                scale = defaultWidth/bitmap.getWidth();
                if (degree ==90 || degree==270){
                    scale = defaultWidth/bitmap.getHeight();
                }
                // The height after rotation and scaling is predicted before allocating, so
                // over-tall images can be cropped right after the transform.
                bitmapHeight = (int) (((degree == 90 || degree == 270) ? bitmap.getWidth() : bitmap.getHeight()) *scale);
                m.setRotate(degree);
                m.postScale(scale,scale);
                if (bitmapHeight > StaticUtils.maxLongShotHeight){
                    try {
                        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                        bitmap =  Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(),StaticUtils.maxLongShotHeight);
                    } catch (OutOfMemoryError e) {
                        NoteLog.errorWithTrace(TAG,"--- OutOfMemoryError !---",e);
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("errortype", "6");
                            DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                                    Long.toString(System.currentTimeMillis()), "0", params);
                        } catch (Exception e1) {
                            NoteLog.error(TAG, e1.getMessage());
                        }
                    }
                    usedFallback = true;
                } else {
                    bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                }
                NoteLog.verboseIfEnabled(TAG,"in the large method,the width and height is " + bitmap.getWidth() + "***" + bitmap.getHeight());
            }
        } catch (FileNotFoundException e) {
            NoteLog.d(TAG, "---createBitmap NOTFIND gallery_thumb---");
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    StaticUtils.createAllThumbnails(context, imagePath);
                }
            });
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG,"---createBitmap FAILED---",e);
        } catch (OutOfMemoryError e) {
            NoteLog.errorWithTrace(TAG,"---OutOfMemoryError !---",e);
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "6");
                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                        Long.toString(System.currentTimeMillis()), "0", params);
            } catch (Exception e1) {
                NoteLog.error(TAG, e1.getMessage());
            }
        } finally {
            // Also runs after the early null returns, which already closed the stream; closing a
            // FileInputStream a second time has no effect.
            if( is != null ) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
