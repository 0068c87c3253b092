/*
 * Runs one offline image request. The constructor copies the builder's inputs, and doWork has
 * dispatchRequest turn mApiType into a Request, which it hands to the matching RequestEngine
 * method. Types 1003, 1010 and 1011 send the image either as a duplicated descriptor of a
 * MemoryFile holding YUV or JPEG bytes, or as a file path after an optional crop and compression;
 * types 1027 to 1029 pass the bitmap and multi-params directly. Engine callbacks run
 * onRequestDone, which logs the cost and frees the temp file, memory file and descriptor, then
 * dispatchResult shapes the raw response for each type.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.ir.online.RequestEngine;
import com.vivo.aisdk.ir.service.OfflineIrManager;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineImageRequest extends ApiRequest {
    protected String imagePath;
    protected Bitmap bitmap;
    protected String extra;
    protected String compressedPath;
    /**
     * Set in the constructor to the OfflineIrManager singleton; doWork calls one of its methods
     * per api type.
     */
    protected RequestEngine requestEngine;
    /**
     * Holds the creation time until onRequestDone overwrites it with the elapsed milliseconds.
     */
    private long startTime;
    /**
     * Built by dispatchRequest and still null for unmatched types or a failed memory-file encode,
     * in which case doWork calls no engine method; also the target of notifyRequestCancel.
     */
    private Request request;
    /**
     * When non-null, a 1003 success has this value added to its JSON under the key imgId.
     */
    private String imgId;

    /**
     * Bounding box in pixels that the bitmap is fitted into before JPEG encoding on the
     * memory-file path.
     */
    private static final int MAX_SIZE = 600;
    /**
     * Height/width ratio above which a 1011 image is centre-cropped: a 1000x2000 image has ratio
     * 2.0 > 1.5 and is cut to 1000x1500.
     */
    private static final float RATIO_LIMIT = 1.5f;
    /**
     * Set once compressImage has written a new file, so releaseResources deletes compressedPath
     * even when it equals imagePath.
     */
    private boolean compressed;
    /**
     * True only for a bitmap decoded or cropped here; only then is it recycled, so a bitmap handed
     * in by the caller is not recycled by preprocessBitmap or compressImage.
     */
    private boolean bitmapOwned;

    /**
     * Chooses, for 1003/1010/1011, between sending a descriptor (true) and sending a file path
     * (false).
     */
    private boolean useMemoryFile;
    private int width;
    private int height;

    /**
     * When present it is written to the memory file as-is, and bitmap, rotation and MAX_SIZE are
     * not used.
     */
    private byte[] yuvData;
    private int rotation;
    /**
     * memoryFile and the descriptor dup'd from it stay open until releaseResources closes both.
     */
    private MemoryFile memoryFile;
    private ParcelFileDescriptor fileDescriptor;

    /**
     * Builds request for mApiType: arguments, timeout and, for image types, a callback that cleans
     * up first and then reports. It returns without building a request when the memory-file encode
     * fails.
     */
    private void dispatchRequest() {
        Object[] args = null;
        AISdkCallback<Object> callback = null;
        switch (mApiType) {
            case 1003:
            case 1010:
            case 1011:
                // On encode failure a 400 has already been reported inside encodeBitmapToMemory;
                // resources are freed and request stays null.
                if (useMemoryFile) {
                    if (!encodeBitmapToMemory()) {
                        releaseResources();
                        return;
                    }
                    // width and height come from the builder, not from the encoded image.
                    args = new Object[]{fileDescriptor, width, height};
                } else {
                    // Cropping runs before compression so that the cropped bitmap is what gets
                    // written to file.
                    preprocessBitmap();
                    compressImage();
                    args = new Object[]{compressedPath};
                }
                callback = new AISdkCallback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        onRequestDone(result);
                        dispatchResult(result);
                    }

                    @Override
                    public void onError(int code) {
                        onRequestDone(null);
                        // For 1011 an engine error still reaches the caller as a success,
                        // {"isDocument":"no"}, built from a null response.
                        if (mApiType == 1011) {
                            String rawResponse = buildClassifyResult(null);
                            notifySuccessCallback(rawResponse);
                        } else {
                            notifyErrorCallback(code);
                        }
                    }
                };
                request = new Request(callback, mTimeout, args);
                break;
            case 1006:
            case 1007:
                // 1006 and 1007 pass only extra, with no callback and a zero timeout; doWork
                // finishes them itself.
                request = new Request(null, 0L, new Object[]{extra});
                break;
            case 1008:
            case 1009:
                request = new Request(null, 0L);
                break;
            case 1027:
            case 1028:
            case 1029:
                // The bitmap goes to the engine uncompressed and unrotated, together with the
                // multi-params.
                args = new Object[]{bitmap, mMultiParams};
                callback = new AISdkCallback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        onRequestDone(result);
                        dispatchResult(result);
                    }

                    @Override
                    public void onError(int code) {
                        onRequestDone(null);
                        notifyErrorCallback(code);
                    }
                };
                request = new Request(callback, mTimeout, args);
                break;
            default:
                break;
        }
        // The shared request id lets engine-side handling match this request.
        if (request != null) {
            request.setRequestId(mRequestId);
        }
    }

    /**
     * Raw yuvData takes priority. Otherwise the bitmap is fitted into MAX_SIZE×MAX_SIZE, rotated
     * and JPEG-encoded at quality 100. do/while(false) lets each failed check break to the shared
     * 400 report. Returns whether the data was written to the memory file.
     */
    private boolean encodeBitmapToMemory() {
        boolean result = false;

        do {
            // 优先使用yuv数据
            if (yuvData != null) {
                // YUV bytes are written without resizing or rotating.
                result = writeToMemoryFile(yuvData);
                break;
            }

            if (bitmap == null) {
                break;
            }

            // without yuvData, use bitmap data
            Bitmap adjustedBitmap = ImageUtils.resizeAndRotate(bitmap, MAX_SIZE, MAX_SIZE, rotation);
            // A null or recycled result breaks out to the shared 400 report below.
            if (adjustedBitmap == null || adjustedBitmap.isRecycled()) {
                break;
            }

            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss to a minimum; the bytes are held in memory before
                // the copy into the memory file.
                adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();
                result = writeToMemoryFile(data);
            } catch (Exception e) {
                result = false;
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception e) {
                }
                // adjustedBitmap is recycled whether or not the write succeeded.
                if (!adjustedBitmap.isRecycled()) {
                    adjustedBitmap.recycle();
                }
            }
        } while (false);

        // Every failure above reaches this single report, so the caller gets exactly one 400.
        if (!result) {
            LogUtils.i(mLogTag, "Something error! plz check sdk inside!");
            notifyErrorCallback(400);
        }
        return result;
    }

    /**
     * Copies data into a new MemoryFile sized exactly data.length, gets its FileDescriptor through
     * reflection, and dups it into fileDescriptor for the engine. Any exception is printed and
     * false returned; memoryFile may already be set then, and releaseResources closes it.
     */
    private boolean writeToMemoryFile(byte[] data) {
        LogUtils.d(mLogTag, "yuv size = " + data.length);
        try {
            memoryFile = new MemoryFile("aiSdk-mf", data.length);
            memoryFile.writeBytes(data, 0, 0, data.length);

            Method getFileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            FileDescriptor descriptor = (FileDescriptor) getFileDescriptorMethod.invoke(memoryFile);
            // The dup is a separate descriptor, so it and memoryFile each need closing in
            // releaseResources.
            fileDescriptor = ParcelFileDescriptor.dup(descriptor);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For 1011 only, crops a tall image to RATIO_LIMIT. It returns early, unchanged, on a recycled
     * bitmap, an empty path, a missing file or a failed decode.
     */
    private void preprocessBitmap() {
        // only image classify is preprocessed
        if (mApiType != 1011) {
            return;
        }

        long startTime = System.currentTimeMillis();
        // if bitmap is null, read the image size from image path
        float ratio;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return;
            }
            ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
        } else {
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image bounds, so no pixels are decoded just to get the ratio.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            ratio = 1.0f * options.outHeight / options.outWidth;
        }
        LogUtils.d(mLogTag, "preprocess image, ratio = " + ratio);

        // Example: 1080x2400 gives ratio 2.22 > 1.5, so newHeight = 1620, offsetY = (2400-1620)/2
        // = 390, and rows 390 to 2009 are kept.
        if (ratio > RATIO_LIMIT) {
            // With a path available the full image is decoded from it even if a bitmap was given,
            // replacing bitmap for the crop.
            if (!TextUtils.isEmpty(imagePath)) {
                bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    return;
                }
                bitmapOwned = true;
            }

            float newWidth = bitmap.getWidth();
            float newHeight = bitmap.getWidth() * RATIO_LIMIT;
            float offsetY = (bitmap.getHeight() - newHeight) / 2;

            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, (int) offsetY, (int) newWidth, (int) newHeight);
            // The old bitmap is recycled only if it was created here and the crop did not return
            // the same object.
            if (bitmapOwned && newBitmap != null && newBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = newBitmap;
            bitmapOwned = true;
        }

        LogUtils.d(mLogTag, "preprocess cost = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Turns bitmap into a compressed file and records its path, or uses imagePath directly when
     * there is no bitmap.
     */
    private void compressImage() {
        long startTime = System.currentTimeMillis();

        if (bitmap != null) {
            // The optimizePic flag turns on only when the service version is 210900 or higher.
            boolean optimizePic = SdkGlobalHolder.getInstance().getServiceVersion() >= 210900;
            compressedPath = ImageUtils.compressImage(mParams, bitmap, null, optimizePic);
            compressed = true;
            // An owned bitmap is no longer needed once its pixels are on disk.
            if (bitmapOwned && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            // No new file is made, so compressed stays false and releaseResources leaves the
            // caller's file in place.
            compressedPath = imagePath;
        }
        File file = new File(compressedPath);
        LogUtils.d("file exist = " + file.exists());
        LogUtils.d(mLogTag, "compress file path = " + compressedPath + " cost = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Converts startTime into elapsed time, then frees resources unless handleResult claims the
     * data.
     */
    private void onRequestDone(Object data) {
        // Relies on startTime still holding the creation time.
        startTime = System.currentTimeMillis() - startTime;
        LogUtils.d(mLogTag, "Type = " + mApiType + " compress file path = " + compressedPath + " cost = " + startTime);
        boolean handled = handleResult(data);
        if (!handled) {
            releaseResources();
        }
    }

    /**
     * Deletes compressedPath when it differs from imagePath or was written here; a content URI is
     * also deleted through the ContentResolver. Then it closes the memory file and descriptor.
     */
    private void releaseResources() {
        if (compressedPath != null && (!compressedPath.equals(imagePath) || compressed)) {
            File compressImage = new File(compressedPath);
            if (compressImage.exists()) {
                compressImage.delete();
            }
            if (compressedPath.startsWith("content")) {
                FbeCompat.getGlobalContext().getContentResolver().delete(Uri.parse(compressedPath), null, null);
            }
        }
        // memoryFile is closed only when the memory-file path was chosen.
        if (useMemoryFile && memoryFile != null) {
            memoryFile.close();
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling the field makes a second call skip closing the descriptor.
            fileDescriptor = null;
        }
    }

    @SuppressWarnings("unused")
    private boolean handleResult(Object data) {
        return false;
    }

    /**
     * Delivers the engine result in each type's format; a result that is not a String is treated
     * as a null response for the string types.
     */
    private void dispatchResult(Object rawData) {
        String rawResponse = rawData instanceof String ? (String) rawData : null;
        switch (mApiType) {
            case 1003:
                if (imgId != null) {
                    JSONObject object = null;
                    try {
                        // A null response gets an empty object. On a parse failure object stays
                        // null and the raw string is sent unchanged.
                        object = rawResponse == null ? new JSONObject() : new JSONObject(rawResponse);
                        object.put("imgId", imgId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifySuccessCallback(object != null ? object.toString() : rawResponse);
                } else {
                    // An empty 1003 result becomes "{}".
                    notifySuccessCallback(rawResponse == null ? "{}" : rawResponse);
                }
                break;

            case 1010:
                // An empty 1010 result becomes "[]".
                notifySuccessCallback(rawResponse == null ? "[]" : rawResponse);
                break;

            case 1011:
                notifySuccessCallback(buildClassifyResult(rawResponse));
                break;

            case 1027:
                notifySuccessCallback(rawResponse);
                break;

            case 1028:
            case 1029:
                // A 1028/1029 result that is not a Bitmap produces no callback.
                if (rawData instanceof Bitmap) {
                    notifySuccessCallback((Bitmap) rawData);
                }
                break;

            case 1006:
            case 1007:
            case 1008:
            case 1009:
                // 1006 to 1009 report nothing here; they never get a callback.
                break;
            default:
                break;
        }
    }

    /**
     * Gives {"isDocument":"yes"} only for a JSON array of exactly one element whose label matches
     * and whose confidence is at least the ConfigManager threshold. Example: one element with
     * confidence 0.9 against 0.8 gives yes; two elements give no.
     */
    private String buildClassifyResult(String rawResponse) {
        JSONObject object = new JSONObject();
        String isDocument = "no";
        try {
            if (rawResponse != null) {
                JSONArray array = new JSONArray(rawResponse);
                if (array.length() == 1) {
                    JSONObject result = array.getJSONObject(0);
                    String name = result.optString("label");
                    // A missing confidence yields NaN, which fails the comparison, giving no.
                    double confidence = result.optDouble("confidence");
                    if ("文档".equals(name) && confidence >= ConfigManager.getInstance().getDocumentConfidence()) {
                        isDocument = "yes";
                    }
                }
            }
            object.put("isDocument", isDocument);
        } catch (Exception e) {
            LogUtils.d(mLogTag, "onResponse parse imageClassify error!");
            e.printStackTrace();
        }
        return object.toString();
    }

    protected OfflineImageRequest(ImageRequestBuilder builder) {
        super(builder);
        this.imagePath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.yuvData = builder.yuvData;
        this.extra = builder.extra;
        this.rotation = builder.rotation;
        // width and height are used only as arguments on the memory-file path.
        this.width = builder.width;
        this.height = builder.height;
        this.useMemoryFile = builder.useMemoryFile;
        requestEngine = OfflineIrManager.getInstance();
        // Cost is measured from construction, not from doWork.
        startTime = System.currentTimeMillis();
    }

    /**
     * Builds the request and hands it to the engine. Exceptions are only logged and never reach
     * the caller's callback.
     */
    @Override
    protected void doWork() throws Exception {
        try {
            dispatchRequest();
            if (request == null) {
                return;
            }
            switch (mApiType) {
                case 1003:
                    requestEngine.requestApi1003(request);
                    break;

                case 1006:
                    requestEngine.requestApi1006(request);
                    break;

                case 1007:
                    requestEngine.requestApi1007(request);
                    break;

                case 1008:
                    requestEngine.requestApi1008(request);
                    break;

                case 1009:
                    requestEngine.requestApi1009(request);
                    break;

                case 1010:
                // 1010 and 1011 use the same engine call; they differ only in how dispatchResult
                // shapes the reply.
                case 1011:
                    requestEngine.classifyImage(request);
                    break;

                case 1027:
                    requestEngine.requestApi1027(request);
                    break;

                case 1028:
                    requestEngine.requestApi1028(request);
                    break;

                case 1029:
                    requestEngine.requestApi1029(request);
                    break;
                default:
                    break;
            }
        } catch (PendingException e) {
            LogUtils.i(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.i(mLogTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            LogUtils.i(mLogTag, "server error = " + e);
        } catch (Exception e) {
            LogUtils.i(mLogTag, "unexpected error = " + e);
        } finally {
            // Instant types have no callback, so they finish here whatever happened.
            if (isInstantType()) {
                notifyFinish();
            }
        }
    }

    private boolean isInstantType() {
        switch (mApiType) {
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                return true;
            default:
                return false;
        }
    }

    /**
     * Frees resources on timeout either way, and reports 402 only when checkContinue still allows
     * a report.
     */
    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            onRequestDone(null);
            return;
        }
        LogUtils.i(mLogTag, "on offline request timeout");
        onRequestDone(null);
        notifyErrorCallback(402);
    }

    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        LogUtils.i(mLogTag, "onFinished");
    }
}
