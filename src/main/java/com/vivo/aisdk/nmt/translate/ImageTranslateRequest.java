/*
 * Runs an image translation: the source image, either a Bitmap or a file path chosen by the
 * builder, is re-encoded through ImageUtils.compress into a file, and its original and compressed
 * sizes are recorded in compressInfo. Only API type 2105 then builds a Request around that file
 * and hands it to the shared online engine. The engine answers through a callback that rewrites
 * the text JSON with the recorded sizes and delivers it on the response handler's looper.
 * createRequest must run before the engine call and before any response, because it sets both the
 * compressed path and the sizes the response step reads. The compressed file is deleted when a
 * response arrives and again on finish, but never when it is the caller's own path.
 */
package com.vivo.aisdk.nmt.translate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.model.CompressPicInfo;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.nmt.bean.ImgTranTextResult;
import com.vivo.aisdk.nmt.engine.StreamRequestHandler;
import com.vivo.aisdk.nmt.service.OnlineNmt;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.MapUtils;
import com.vivo.aisdk.support.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTranslateRequest extends ApiRequest {

    /**
     * Built in createRequest only for API type 2105; for other types it stays null, and
     * notifyRequestCancel checks for that.
     */
    private Request request;

    /**
     * Shared OnlineNmt instance, fixed at construction; doWork sends the request through its
     * process method.
     */
    private StreamRequestHandler executor;

    /**
     * Only one of imagePath and bitmap is set, according to builder.fromFile; compressImage uses
     * imagePath == null to pick the Bitmap branch.
     */
    private String imagePath;
    private Bitmap bitmap;
    private int imageType;

    private String compressedPath; // 压缩图的地址
    /**
     * Original and compressed width and height, filled in by compressImage and later combined with
     * the server's text JSON in fillTextJson.
     */
    private CompressPicInfo compressInfo;

    /**
     * Holds the start timestamp until logCost, which overwrites it with the elapsed milliseconds.
     */
    private long startTime;

    /**
     * Called by the builder after validate, so fromFile already records whether a usable bitmap
     * was supplied.
     */
    protected ImageTranslateRequest(ImageTranslateRequestBuilder builder) {
        super(builder);

        imageType = builder.imageType;
        if (builder.fromFile) {
            imagePath = builder.imagePath;
        } else {
            bitmap = builder.bitmap;
        }

        executor = OnlineNmt.getInstance();
    }

    /**
     * Timestamps and compresses the image for every API type, but builds the engine Request only
     * for type 2105. The callback sends success to handleResponse and passes engine error codes
     * straight to notifyErrorCallback.
     */
    private void createRequest() {
        startTime = System.currentTimeMillis();

        compressImage();

        if (mApiType == 2105) {
            AISdkCallback callback = new AISdkCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse(response);
                }

                @Override
                public void onError(int errorCode) {
                    notifyErrorCallback(errorCode);
                }
            };

            // The request carries the compressed file's path rather than the original, so the
            // engine receives the re-encoded image.
            request = new Request(callback, mTimeout, compressedPath, imageType, mParams);
            request.setRequestId(mRequestId);
        }
    }

    /**
     * Takes the size bound and quality from the inner params. An absent key gives 600 and 80, and
     * a value that is present goes through parse2Int with the same fallbacks.
     */
    private void compressImage() {
        long s = System.currentTimeMillis();

        String compressSizeStr = MapUtils.get(mParams, "_AISDK_INNER_compressSize", null);
        int compressSize = (compressSizeStr != null) ?
                StringUtils.parse2Int(compressSizeStr, 600)
                : 600;

        String compressQualityStr = MapUtils.get(mParams, "_AISDK_INNER_compressQuality", null);
        int compressQuality = (compressQualityStr != null) ?
                StringUtils.parse2Int(compressQualityStr, 80)
                : 80;

        LogUtils.d(mLogTag, "compressSize = " + compressSize + ", compressQuality = " + compressQuality);

        compressInfo = new CompressPicInfo();
        // A recycled bitmap can't be read, so the path becomes the marker "INVALID_PARAMS" and the
        // method returns before any size is read. The request is still built with that marker.
        if (imagePath == null) {
            if (bitmap.isRecycled()) {
                compressedPath = "INVALID_PARAMS";
                return;
            }
            compressInfo.oriH = bitmap.getHeight();
            compressInfo.oriW = bitmap.getWidth();
            compressedPath = ImageUtils.compress(bitmap, compressSize, compressSize, compressQuality, 0, false);
        } else {
            // inJustDecodeBounds decodes only the header, so the original size is read without
            // loading the pixels into memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            compressInfo.oriH = options.outHeight;
            compressInfo.oriW = options.outWidth;
            compressedPath = ImageUtils.compress(imagePath, compressSize, compressSize, compressQuality, false);
        }

        // Reads the sizes back from the file that was actually written, so compressH and compressW
        // reflect the real output and not the 600 bound that was requested.
        BitmapFactory.Options mOption = new BitmapFactory.Options();
        mOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressedPath, mOption);
        compressInfo.compressH = mOption.outHeight;
        compressInfo.compressW = mOption.outWidth;

        long e = System.currentTimeMillis();
        LogUtils.d(mLogTag, "compress Time = " + (e - s) + ", compressPicInfo = " + compressInfo);
    }

    /**
     * Turns startTime into an elapsed duration, logs it with the compressed path, and then removes
     * the compressed file. It is reached through onFinish.
     */
    private void logCost() {
        long now = System.currentTimeMillis();
        startTime = now - startTime;
        LogUtils.d(mLogTag, "Type = " + mApiType +
                " cost = " + startTime +
                ", mCompressImage = " + compressedPath);

        deleteCompressedFile();
    }

    /**
     * Skips deletion when compression returned the caller's own imagePath, so an input file is
     * never removed. Calling it twice does nothing extra because the file's existence is checked
     * first.
     */
    private void deleteCompressedFile() {
        if (compressedPath != null && !compressedPath.equals(imagePath)) {
            File file = new File(compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * createRequest runs outside the try, so anything it throws propagates from doWork. A
     * PendingException is only logged, while the other three caught kinds are reported as error
     * 500.
     */
    @Override
    protected void doWork() throws Exception {
        createRequest();

        try {
            if (mApiType == 2105) {
                executor.process(request);
            }
        } catch (PendingException e) {
            LogUtils.i(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.i(mLogTag, "sdkInner error = " + e);
            notifyErrorCallback(500);
        } catch (ServerErrorException e) {
            LogUtils.i(mLogTag, "server error = " + e);
            notifyErrorCallback(500);
        } catch (Exception e) {
            LogUtils.i(mLogTag, "unexpected error = " + e);
            e.printStackTrace();
            notifyErrorCallback(500);
        }
    }

    /**
     * Deletes the compressed file before anything else, then accepts only an ImgTranResult. Any
     * other response type is reported as error 500.
     */
    private void handleResponse(Object response) {
        LogUtils.d("onResponse " + response);
        if (mApiType == 2105) {
            deleteCompressedFile();

            if (response instanceof ImgTranResult) {
                ImgTranResult imgTranResult = (ImgTranResult) response;

                fillTextJson(imgTranResult);

                dispatchResult(response);
            } else {
                LogUtils.i("result not ImgTranResult notify error!");
                notifyErrorCallback(500);
            }
        }
    }

    /**
     * Replaces textJson with ImgTranTextResult's serialization, built from the parsed JSON and
     * compressInfo. A null or empty string is left as it is, and a JSON parse failure keeps the
     * original string.
     */
    private void fillTextJson(ImgTranResult imgTranResult) {
        String json = imgTranResult.textJson;
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            ImgTranTextResult textResult = new ImgTranTextResult(jsonObject, compressInfo);
            json = textResult.toJSONString();

            imgTranResult.textJson = json;
        } catch (JSONException e) {
            LogUtils.e(mLogTag, "convert to json error " + e.getMessage());
        }
    }

    /**
     * When the response handler and the request thread share a looper, result code 200 is
     * delivered directly. Otherwise it is posted, and checkContinue is checked again on arrival
     * because the request may have stopped in the meantime.
     */
    private void dispatchResult(final Object result) {
        if (!checkContinue()) {
            return;
        }

        if (mResponseHandler.getLooper() == mRequestThread.getLooper()) {
            mCallback.onAiResult(200, mApiType, result);
            notifyFinish();
        } else {
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!checkContinue()) {
                        return;
                    }
                    mCallback.onAiResult(200, mApiType, result);
                    notifyFinish();
                }
            });
        }
    }

    /**
     * Reports error 402 only while checkContinue still allows delivery.
     */
    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(402);
    }

    /**
     * Forwards cancellation to the engine request, and does nothing if createRequest never built
     * one.
     */
    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }


    /**
     * Also deletes the compressed file, through logCost.
     */
    @Override
    protected void onFinish() {
        logCost();

        LogUtils.i(mLogTag, "onFinished");
    }

}
