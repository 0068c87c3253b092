/*
 * Runs one online image request: it compresses the input image to a file, assembles the arguments
 * for the API type, and calls the matching IrApi method on the OnlineIrClient instance. doWork
 * calls prepareInput, which runs compressInput and wraps the arguments with a callback in a
 * Request, and then dispatches on mApiType. Results come back through that callback to
 * handleResult, which converts them per type and notifies the caller. onFinish logs the elapsed
 * time and deletes the compressed file.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.online.IrApi;
import com.vivo.aisdk.ir.online.OnlineIrClient;
import com.vivo.aisdk.ir.vision.RecConfig;
import com.vivo.aisdk.ir.config.model.PreClassConfig;
import com.vivo.aisdk.model.CompressPicInfo;
import com.vivo.aisdk.model.PicRecommendResult;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 压缩Task的封装,根据压缩完成后的结果,来发起实际的请求
 */
public class ImageCompressRequest extends ApiRequest {

    /**
     * Taken from OnlineIrClient.getInstance() in the constructor; every requestType call in doWork
     * goes through it.
     */
    protected IrApi executor;
    /**
     * 原始图片
     */
    protected String originalPath;

    protected Bitmap bitmap;

    /**
     * 经过压缩后的图片
     */
    protected String compressedPath;

    /**
     * Holds the creation time in ms; reportCost overwrites it with the elapsed time.
     */
    private long startTime;
    private String extra;
    /**
     * Built in prepareInput and null until doWork runs, which is why notifyRequestCancel checks
     * it.
     */
    private Request request;
    /**
     * Holds the original and compressed dimensions. It is set only when compressInput actually
     * compresses, and stays null for the types that skip compression and for a recycled bitmap.
     */
    private CompressPicInfo picInfo;
    private int rotation;

    protected ImageCompressRequest(BitmapRequestBuilder builder) {
        super(builder);
        this.originalPath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.extra = builder.extra;
        executor = OnlineIrClient.getInstance();
        startTime = System.currentTimeMillis();
    }

    /**
     * 压缩输入图片, 并按接口类型构建请求参数
     */
    private void prepareInput() {
        compressInput();

        // The argument layout depends on mApiType. Types 1013 and 1023 send only params, and most
        // types send the compressed path and params. 1017 also sends picInfo, 1022 sends extra,
        // and 1024 sends mMultiParams. Type 99 and unknown types leave args null.
        Object[] args = null;
        switch (mApiType) {
            case 1013:
            case 1023:
                args = new Object[]{mParams};
                break;
            case 1005:
            case 1901:
            case 1014:
            case 1015:
            case 1016:
            case 1019:
            case 1020:
            case 1021:
            case 1025:
            case 1026:
                args = new Object[]{compressedPath, mParams};
                break;
            case 1017:
                args = new Object[]{compressedPath, picInfo, mParams};
                break;
            case 1022:
                args = new Object[]{extra, mParams};
                break;
            case 1024:
                args = new Object[]{mMultiParams};
                break;
            case 99:
                break;
            default:
                break;
        }
        // Both callbacks check checkContinue() first and drop the outcome if it returns false. A
        // success goes through handleResult; an error is passed on with its code.
        request = new Request(new AISdkCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (!checkContinue()) {
                    return;
                }
                handleResult(data);
            }

            @Override
            public void onError(int errorCode) {
                if (!checkContinue()) {
                    return;
                }
                notifyErrorCallback(errorCode);
            }
        }, mTimeout, args);
        request.setRequestId(mRequestId);
    }

    private void compressInput() {
        // Types 99, 1013, 1022, 1023 and 1024 send no image file, so compression is skipped and
        // compressedPath is the empty string.
        switch (mApiType) {
            case 99:
            case 1013:
            case 1022:
            case 1023:
            case 1024:
                compressedPath = "";
                break;
            default:
                int height;
                int width;
                int compressedHeight;
                int compressedWidth;
                if (bitmap != null) {
                    // A recycled bitmap cannot be read, so compressedPath becomes the marker
                    // INVALID_PARAMS and picInfo stays null. The request is still dispatched with
                    // that path.
                    if (bitmap.isRecycled()) {
                        compressedPath = "INVALID_PARAMS";
                        return;
                    }
                    height = bitmap.getHeight();
                    width = bitmap.getWidth();
                    if (mParams != null) {
                        // Rotation comes from the rotation param, defaults to 0, and is read only
                        // on the Bitmap branch.
                        rotation = Utils.parse2Int(mParams.get("rotation"), 0);
                    }
                    compressedPath = ImageUtils.compressImage(mParams, bitmap, null);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                    // and does not allocate pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(compressedPath, options);
                    // When rotation is not a multiple of 180, the decoded sides are swapped. With
                    // rotation 90 and an 800x600 file, compressedWidth is 600 and compressedHeight
                    // is 800; with 0 or 180 they stay 800x600.
                    if (rotation % 180 == 0) {
                        compressedHeight = options.outHeight;
                        compressedWidth = options.outWidth;
                    } else {
                        compressedHeight = options.outWidth;
                        compressedWidth = options.outHeight;
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The original size is read from the file header before compressing. This
                    // branch does not read rotation.
                    BitmapFactory.decodeFile(originalPath, options);
                    height = options.outHeight;
                    width = options.outWidth;
                    compressedPath = ImageUtils.compressImage(mParams, null, originalPath);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(compressedPath, options2);
                    compressedHeight = options2.outHeight;
                    compressedWidth = options2.outWidth;
                }
                picInfo = new CompressPicInfo(width, height, compressedWidth, compressedHeight);
                LogUtils.d(mLogTag, "compress file path = " + compressedPath + ", compressPicInfo = " + picInfo);
        }
    }

    private void deleteCompressed() {
        // Nothing is deleted when compression produced no path, or when it returned the caller's
        // own path string, so the caller's input file is not removed here.
        if (compressedPath == null || compressedPath.equals(originalPath)) {
            return;
        }
        File file = new File(compressedPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 服务端返回的结果, 数据同步
     */
    private void handleResult(Object data) {
        // For every type, a null result is reported as success with the empty JSON object "{}".
        if (data == null) {
            notifySuccessCallback("{}");
            return;
        }
        switch (mApiType) {
            case 99:
                // Type 99 carries configuration. The document confidence is stored when it is
                // non-zero, and the preClass-to-requestMode list is stored as a map when it is
                // non-empty; a later duplicate preClass overwrites an earlier one. Upload mode and
                // nlpOrder are stored unconditionally, but the sync time is updated only when one
                // of the first two was stored. The caller gets "{}" in every case.
                if (data instanceof RecConfig) {
                    RecConfig config = (RecConfig) data;
                    List<PreClassConfig> modes = config.getConfigs();
                    boolean needUpdateTime = false;
                    if (config.getDocumentConfidence() != 0){
                        ConfigManager.getInstance().updateDocumentConfidence(config.getDocumentConfidence());
                        needUpdateTime = true;
                    }
                    if (modes != null && modes.size() != 0) {
                        Map<Integer, Integer> modeMap = new HashMap<>();
                        for (PreClassConfig jsonMode : modes) {
                            modeMap.put(jsonMode.getPreClass(), jsonMode.getRequestMode());
                        }
                        ConfigManager.getInstance().updateRequestModesMap(modeMap);
                        needUpdateTime = true;
                    }
                    ConfigManager.getInstance().updateUploadMode(config.getUploadMode());
                    ConfigManager.getInstance().updateNlpOrder(config.getNlpOrder());
                    if (needUpdateTime) {
                        ConfigManager.getInstance().updateIRConfigSyncTime();
                    }
                }
                notifySuccessCallback("{}");
                break;
            case 1005:
            case 1901:
            case 1013:
            case 1015:
            case 1016:
            case 1017:
            case 1020:
            case 1021:
            case 1025:
            case 1026:
                notifySuccessCallback(data.toString());
                break;
            case 1014:
                // Type 1014 is the only type notified without the request id.
                notifySuccessCallbackNoRequestId(data.toString());
                break;
            case 1022:
            case 1023:
            case 1024:
                // These types return binary data, which is cast to byte[] and passed on unchanged.
                notifySuccessCallback((byte[]) data);
                break;
            case 1019:
                // Type 1019 arrives as a PicRecommendResult and is serialized with toJsonString.
                notifySuccessCallback(((PicRecommendResult)data).toJsonString());
                break;
            // Unlisted types get no success callback.
            default:
                break;
        }
    }

    @Override
    protected void doWork() throws Exception {
        try {
            prepareInput();
            // Each type maps to its own IrApi method. An unknown mApiType makes no call, so the
            // Request callbacks never fire.
            switch (mApiType) {
                case 99:
                    executor.requestType99(request);
                    break;
                case 1005:
                    executor.requestType1005(request);
                    break;
                case 1901:
                    executor.requestType1901(request);
                    break;
                case 1013:
                    executor.requestType1013(request);
                    break;
                case 1014:
                    executor.requestType1014(request);
                    break;
                case 1015:
                    executor.requestType1015(request);
                    break;
                case 1016:
                    executor.requestType1016(request);
                    break;
                case 1017:
                    executor.requestType1017(request);
                    break;
                case 1019:
                    executor.requestType1019(request);
                    break;
                case 1020:
                    executor.requestType1020(request);
                    break;
                case 1021:
                    executor.requestType1021(request);
                    break;
                case 1022:
                    executor.requestType1022(request);
                    break;
                case 1023:
                    executor.requestType1023(request);
                    break;
                case 1024:
                    executor.requestType1024(request);
                    break;
                case 1025:
                    executor.requestType1025(request);
                    break;
                case 1026:
                    executor.requestType1026(request);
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
        }
    }

    private void reportCost() {
        // startTime is reused to hold the elapsed time: a request created at 1000 ms and finished
        // at 1350 ms logs a cost of 350.
        startTime = System.currentTimeMillis() - startTime;
        LogUtils.d(mLogTag, "Type = " + mApiType + " cost = " + startTime + ", mCompressImage = " + compressedPath);
        deleteCompressed();
    }

    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "on online request timeout");
        // Reports error code 402 unless checkContinue() returns false.
        notifyErrorCallback(402);
    }

    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            // Flags the Request that was handed to the executor. Nothing is flagged if doWork has
            // not built it yet.
            request.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        LogUtils.d(mLogTag,"onFinish");
        // The compressed file is deleted here once the request finishes.
        reportCost();
    }
}
