/*
 * Runs picture analysis (type 1002) by sending one compressed image to the online dispatcher and
 * to the offline engine at the same time, then merging the two PicRecommendResult answers. Each
 * callback marks its side done. The first to arrive stores its result and status in
 * cachedResult/cachedCode, and the second merges with that store. An online result with no
 * products is delivered at once without waiting. On timeout the stored result is delivered or an
 * error reported, and onFinish logs the cost and deletes the temporary compressed file.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.online.OnlineIrClient;
import com.vivo.aisdk.ir.online.RequestDispatcher;
import com.vivo.aisdk.ir.online.RequestEngine;
import com.vivo.aisdk.ir.service.OfflineIrManager;
import com.vivo.aisdk.model.PicRecommendResult;
import com.vivo.aisdk.model.RecommendBean;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.MapUtils;
import com.vivo.aisdk.support.StringUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicAnalysisRequest extends ApiRequest {
    protected String compressedImage;
    protected Bitmap bitmap;
    protected String imagePath;
    protected RequestEngine requestEngine;
    protected RequestDispatcher requestDispatcher;
    private Request uploadRequest;
    private Request analysisRequest;
    private long startTime;
    /**
     * onlineDone and offlineDone tell each callback whether the other side has already filled the
     * store.
     */
    private boolean onlineDone;
    private boolean offlineDone;
    /**
     * Shared slot for whichever side answered first; mergeResults reads it as the other side's
     * result.
     */
    private Object cachedResult;
    /**
     * 0 means nothing has answered yet, which onTimeout reports as 402.
     */
    private int cachedCode;
    /**
     * Sent with the online request and copied into every delivered result when non-empty.
     */
    private String preClasses;
    private boolean timedOut;

    private int rotation;
    /**
     * Offline engine callback; success is treated as status 200.
     */
    private AISdkCallback secondaryCallback = new AISdkCallback() {

        @Override
        public void onSuccess(Object result) {
            handleOfflineResult(200, result);
        }

        @Override
        public void onError(int code) {
            handleOfflineResult(code, null);
        }
    };

    /**
     * Online callback; an error also sets timedOut.
     */
    private AISdkCallback primaryCallback = new AISdkCallback() {

        @Override
        public void onSuccess(Object result) {
            handleOnlineResult(200, result);
        }

        @Override
        public void onError(int code) {
            timedOut = true;
            handleOnlineResult(code, null);
        }
    };

    protected PicAnalysisRequest(PicAnalysisRequestBuilder builder) {
        super(builder);
        this.imagePath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.preClasses = builder.preClasses;
        this.requestEngine = OfflineIrManager.getInstance();
        this.requestDispatcher = OnlineIrClient.getInstance();
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Both requests share one compressed file and the same request id, so cancellation and cleanup
     * cover the pair.
     */
    private void prepareRequests() {
        compressedImage = ImageUtils.compressImage(mParams, this.bitmap, this.imagePath);
        analysisRequest = new Request(primaryCallback, mTimeout, new Object[]{compressedImage, preClasses, mParams});
        analysisRequest.setRequestId(mRequestId);
        // The offline side gets only the image, without preClasses or params.
        uploadRequest = new Request(secondaryCallback, mTimeout, new Object[]{compressedImage});
        uploadRequest.setRequestId(mRequestId);
    }

    /**
     * Compresses bitmap or imagePath with size and quality read from params, defaulting to 600 and
     * 80. An unparsable value also falls back to the default.
     */
    private void compressImage() {
        long startTime = System.currentTimeMillis();
        int compressSize;
        String compressSizeStr = MapUtils.get(mParams, "_AISDK_INNER_compressSize", null);
        if (compressSizeStr != null) {
            compressSize = StringUtils.parse2Int(compressSizeStr, 600);
        } else {
            compressSize = 600; // default
        }
        int compressQuality;
        String compressQualityStr = MapUtils.get(mParams, "_AISDK_INNER_compressQuality", null);
        if (compressQualityStr != null) {
            compressQuality = StringUtils.parse2Int(compressQualityStr, 80);
        } else {
            compressQuality = 80; // default
        }
        LogUtils.d(mLogTag, "compressSize = " + compressSize + ", compressQuality = " + compressQuality);

        if (bitmap != null) {
            if (mParams != null) {
                // The rotation param is applied only when compressing from a bitmap.
                rotation = Utils.parse2Int(mParams.get("rotation"), 0);
            }
            compressedImage = ImageUtils.compress(bitmap, compressSize, compressSize, compressQuality, rotation, false);

            LogUtils.d(mLogTag, "compress Time = " + (System.currentTimeMillis() - startTime));

        } else {
            compressedImage = ImageUtils.compress(imagePath, compressSize, compressSize, compressQuality, false);

            LogUtils.d(mLogTag, "compress Time = " + (System.currentTimeMillis() - startTime));
        }
        LogUtils.d(mLogTag, "compress file path = " + compressedImage);
    }

    private void handleOnlineResult(int status, Object rawData) {
        onlineDone = true;

        if (timedOut && startTime < 2000L) {
            // do nothing
        } else {
            timedOut = true;
        }

        if (!checkContinue()) {
            return;
        }

        // rawData must be a PicRecommendResult or null, or this cast throws.
        PicRecommendResult result = (PicRecommendResult) rawData;
        // Online answered with no products: deliver it right away without waiting for offline.
        if (result != null && !result.hasProduct()) {
            notifyResult((PicRecommendResult) result);
            return;
        }

        if (offlineDone) {
            // Both sides failed: report the online status.
            if (status != 200 && cachedCode != 200) {
                notifyErrorCallback(status);
                return;
            }

            switch (mApiType) {
                case 1002:
                    mergeResults(result, true);
                    break;

                default:
                    break;
            }
        } else {
            // Offline has not answered yet: store this result for the offline callback to merge.
            cachedResult = rawData;
            cachedCode = status;
        }
    }

    /**
     * Offline counterpart of handleOnlineResult: merges when online has already answered,
     * otherwise stores.
     */
    private void handleOfflineResult(int status, Object rawData) {
        offlineDone = true;
        if (!checkContinue()) {
            return;
        }
        if (onlineDone) {
            // Both failed: the stored code is the online one, since online answered first.
            if (status != 200 && cachedCode != 200) {
                notifyErrorCallback(cachedCode);
                return;
            }
            switch (mApiType) {
                case 1002:
                    mergeResults(((PicRecommendResult) rawData), false);
                    break;

                default:
                    break;
            }
        } else {
            cachedResult = rawData;
            cachedCode = status;
        }
    }

    /**
     * Deletes the compressed file only when it is a new path, never the caller's original image.
     */
    private void deleteTempFile() {
        if (compressedImage != null && !compressedImage.equals(imagePath)) {
            File compressImage = new File(compressedImage);
            if (compressImage.exists()) {
                compressImage.delete();
            }
        }
    }

    /**
     * isOnline tells which side inputResult belongs to; the other side comes from cachedResult.
     * onTimeout calls it with a null input for the side that has not answered.
     */
    private void mergeResults(PicRecommendResult inputResult, boolean isOnline) {
        LogUtils.d("responsePicAnalysisResult");
        PicRecommendResult onlineResult, offlineResult;
        if (isOnline) {
            offlineResult = cachedResult == null ? null : (PicRecommendResult) cachedResult;
            onlineResult = inputResult;
        } else {
            onlineResult = cachedResult == null ? null : (PicRecommendResult) cachedResult;
            offlineResult = inputResult;
        }
        // Without an online result the offline one is delivered; if that is null too, notifyResult
        // sends "{}" or only preClasses.
        if (onlineResult == null) {
            notifyResult(offlineResult);
            return;
        }

        LogUtils.d("response online hasProduct = " + onlineResult.hasProduct());

        /*remove the result with type id 4000*/
        if (onlineResult.hasProduct() && (offlineResult == null || offlineResult.isEmpty())) {
            List<RecommendBean> verticals = onlineResult.getVerticals();
            if (verticals != null && verticals.size() != 0) {
                List<RecommendBean> verticalsPro = new ArrayList<RecommendBean>(verticals);
                for (RecommendBean bean : verticals) {
                    LogUtils.d(mLogTag, "bean.typeId = " + bean.getTypeId());
                    if ("4000".equals(bean.getTypeId())) {
                        verticalsPro.remove(bean);
                        break;
                    }
                }
                onlineResult.setVerticals(verticalsPro);
            }
        }

        if (offlineResult == null) {
            notifyResult((PicRecommendResult) onlineResult);
            return;
        }
        try {
            /*合并在线结果与端侧结果的vertical*/
            if (onlineResult.hasProduct()) {
                if (onlineResult.getVerticals() != null) {
                    List<RecommendBean> recommendBeans = onlineResult.getVerticals();
                    recommendBeans.addAll(offlineResult.getVerticals());
                    onlineResult.setVerticals(recommendBeans);
                    notifyResult(onlineResult);
                }
                /*在线结果没有vertical时返回端侧结果*/
                else {

                    // The offline result is delivered under the online logId.
                    offlineResult.setLogId(onlineResult.getLogId());
                    notifyResult(offlineResult);
                }
            } else {
                notifyResult(onlineResult);
            }
        } catch (Exception e) {
            LogUtils.i(mLogTag, "response picAnalysis result error " + e);
            notifyErrorCallback(400);
        }
    }

    /**
     * Attaches preClasses, creating an empty result if needed, and sends the JSON; a null result
     * with no preClasses becomes "{}".
     */
    private void notifyResult(PicRecommendResult recommendResult) {
        LogUtils.d(mLogTag, " onResponse ");

        if (!TextUtils.isEmpty(preClasses)) {
            if (recommendResult == null) {
                recommendResult = new PicRecommendResult();
            }
            recommendResult.setPreClasses(preClasses);
        }
        notifySuccessCallback(recommendResult == null ? "{}" : recommendResult.toJsonString());
    }

    @Override
    protected void doWork() {
        try {
            prepareRequests();
            switch (mApiType) {
                case 1002:
                    // The online request is started before the offline one; either callback may
                    // arrive first.
                    requestDispatcher.analyzePicture(analysisRequest);
                    requestEngine.analyzePicture(uploadRequest);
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
            LogUtils.e(mLogTag, "unexpected error = ", e);
        }
    }

    /**
     * On timeout, delivers the one stored side if it succeeded, reports 402 if nothing arrived, or
     * else reports the stored error.
     */
    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "on request timeout!! tempCode = " + cachedCode);
        timedOut = true;
        if (cachedCode == 200) {
            // !onlineDone means the stored result is offline, so the null input is the missing
            // online side, and the reverse when online is done.
            mergeResults(null, !onlineDone);
        } else if (cachedCode == 0) {
            notifyErrorCallback(402);
        } else {
            notifyErrorCallback(cachedCode);
        }
    }

    private void logCostAndCleanup() {
        // Turns startTime into the elapsed time since construction.
        startTime = System.currentTimeMillis() - startTime;
        LogUtils.d(mLogTag, "Type = " + mApiType + " cost = " + startTime + ", mCompressImage = " + compressedImage);
        deleteTempFile();
    }

    @Override
    protected void notifyRequestCancel() {
        // Both requests are cancelled; either may be null if prepareRequests never ran.
        if (analysisRequest != null) {
            analysisRequest.setCancel();
        }
        if (uploadRequest != null) {
            uploadRequest.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        LogUtils.d(mLogTag, "onFinish");
        logCostAndCleanup();
    }
}
