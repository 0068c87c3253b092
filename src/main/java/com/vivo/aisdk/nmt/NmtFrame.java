package com.vivo.aisdk.nmt;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.nmt.translate.ImageTranslateRequestBuilder;
import com.vivo.aisdk.nmt.translate.TextOperationRequestBuilder;
import com.vivo.aisdk.nmt.translate.TextTranslateRequestBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * nmt frame for factory and router management.
 * related to Request {@link com.vivo.aisdk.base.request.ApiRequest},
 * Callback {@link com.vivo.aisdk.AISdkApiCallback},
 * and Router {@link NmtRouter }
 */
public class NmtFrame implements IFrame {

    private static final String TAG = "NmtFrame";

    /**
     * Made for each sync translate, so calls that overlap, or a late callback of an earlier call,
     * keep to their own lock and result. Fills mTranslateResult from the "translate" array of a
     * 200 response and wakes the blocked sync translate.
     */
    private static class SyncTranslateCallback implements AISdkApiCallback {
        private final Object mLock = new Object();

        /**
         * Written by the caller before the request and by the callback after it.
         */
        private volatile String[] mTranslateResult;

        @Override
        public void onAiResult(int requestCode, int apiType, Object... resultDatas) {
            try {
                LogUtils.d("onAIResult");
                if (requestCode == 200 && resultDatas != null && resultDatas.length > 0 && resultDatas[0] != null) {
                    String body = (String) resultDatas[0];
                    JSONObject result = new JSONObject(body);
                    JSONArray translationObj = result.optJSONArray("translate");
                    if (translationObj != null) {
                        // A fresh array is built for each result. A body without "translate"
                        // leaves the seeded input texts in place.
                        String[] translations = new String[translationObj.length()];
                        for (int i = 0; i < translationObj.length(); i++) {
                            translations[i] = translationObj.getString(i);
                        }
                        mTranslateResult = translations;
                    }
                }
            } catch (JSONException e) {
                LogUtils.i(TAG, "json parse error " + e);
            } catch (Exception e) {
                LogUtils.i(TAG, "something error " + e);
            } finally {
                // The notify runs in finally, so any parse failure still wakes the waiter instead
                // of leaving it to time out. notifyAll must hold the mLock monitor.
                synchronized (mLock) {
                    try {
                        mLock.notifyAll();
                    } catch (Exception e) {
                        LogUtils.e("notify error ! " + e);
                    }
                }
            }
        }
    }

    private NmtProcessor mNmtProcessor;

    /**
     * Package-private; each frame owns its own processor and so its own request list.
     */
    NmtFrame() {
        mNmtProcessor = new NmtProcessor();
    }

    /**
     * sync translate，should called in work thread
     *
     * @param texts 输入的文本数组
     * @param timeout 超时时间
     * @param params 允许带入的扩展参数
     * @throws IllegalUseException 在主线程中使用会抛出异常
     * @return 翻译过后的文本数组
     */
    public String[] translate(String[] texts, int lanType, long timeout, Map<String, String> params) throws IllegalUseException {
        // Blocking the main thread for up to timeout + 1000 ms is refused here, before any request
        // is sent.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.e("call in mainThread");
            throw new IllegalUseException("SHOULD NOT CALL SYNC TRANSLATE IN MAIN THREAD!!!");
        }
        // The result slot starts as the input array, so a timeout, an interrupt, a non-200 code or
        // a failed parse returns the texts unchanged.
        SyncTranslateCallback callback = new SyncTranslateCallback();
        callback.mTranslateResult = texts;
        // mLock is held from sending until wait() releases it. A callback on another thread
        // therefore cannot notify before the wait has begun.
        synchronized (callback.mLock) {
            try {
                translate(texts, lanType, callback, timeout, params);
                // Waits at most timeout + 1000 ms, e.g. 5000 gives 6000. A sum of 0 waits without
                // limit, and a negative sum makes wait() throw IllegalArgumentException.
                callback.mLock.wait(timeout + 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return callback.mTranslateResult;
    }

    /**
     * async translate
     *
     * @param texts 输入的文本数组
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    @Deprecated
    public String translate(String[] texts, int lanType, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // Text translate uses api type 2101 and request mode 1. The id is returned at once, and
        // the result arrives only through callback.
        ApiRequest apiRequest = new TextTranslateRequestBuilder()
                .setTexts(texts)
                .setLanguageType(lanType)
                .timeout(timeout)
                .params(params)
                .callback(callback)
                .setRequestMode(1)
                .responseHandler(responseHandler)
                .apiType(2101)
                .build();
        mNmtProcessor.process(apiRequest);
        return apiRequest.getRequestId();
    }

    /**
     * async translate without response handler
     *
     * @param texts 输入的文本数组
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    @Deprecated
    public String translate(String[] texts, int lanType, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        // Same request with a null response handler.
        return translate(texts, lanType, callback, timeout, null, params);
    }

    /**
     * async translate
     *
     * @param texts 输入的文本数组
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    @Deprecated
    public String translate(String[] texts, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        // Null or empty texts, or a missing "from" or "to", are answered synchronously with 300
        // and 2101, and null is returned. callback must be non-null on this path.
        if (texts == null
                || texts.length == 0
                || params == null
                || TextUtils.isEmpty(params.get("from"))
                || TextUtils.isEmpty(params.get("to"))) {
            callback.onAiResult(300,
                    2101);
            return null;
        }
        // lanType is -1 once "from" and "to" are present in params.
        return translate(texts, -1, callback, timeout, params);
    }

    /**
     * async translate with requestHandler
     *
     * @param bitmap bitmap的图片信息
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    public String translateImg(Bitmap bitmap, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // Null bitmap or missing "from"/"to" is answered synchronously with 300 and 2105, and null
        // is returned.
        if (bitmap == null
                || params == null
                || TextUtils.isEmpty(params.get("from"))
                || TextUtils.isEmpty(params.get("to"))) {
            callback.onAiResult(300,
                    2105);
            return null;
        }
        // imageType is -1 on this path.
        return translateImg(bitmap, -1, callback, timeout, responseHandler, params);
    }


    /**
     * async translate with requestHandler
     *
     * @param bitmap 图片信息
     * @param imageType imageType
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    public String translateImg(Bitmap bitmap, int imageType, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // No input checks here; image requests use api type 2105.
        ApiRequest apiRequest = new ImageTranslateRequestBuilder()
                .setBitmap(bitmap)
                .setImageType(imageType)
                .timeout(timeout)
                .params(params)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(2105)
                .build();
        mNmtProcessor.process(apiRequest);
        return apiRequest.getRequestId();
    }

    /**
     * async translate with requestHandler
     *
     * @param imagePath 图片路径
     * @param imageType imageType
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    public String translateImg(String imagePath, int imageType, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // Path variant of the image request, also api type 2105 and unchecked.
        ApiRequest imageRequest = new ImageTranslateRequestBuilder()
                .setImagePath(imagePath)
                .setImageType(imageType)
                .timeout(timeout)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(2105)
                .params(params)
                .build();
        mNmtProcessor.process(imageRequest);
        return imageRequest.getRequestId();
    }

    /**
     * async suggest
     *
     * @param text 输入的文本
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    @Deprecated
    public String suggest(String text, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // Suggest uses api type 2106, with no input checks.
        ApiRequest apiRequest = new TextOperationRequestBuilder()
                .setText(text)
                .timeout(timeout)
                .params(params)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(2106)
                .build();
        mNmtProcessor.process(apiRequest);
        return apiRequest.getRequestId();
    }

    /**
     * async language detection
     *
     * @param text 输入的文本
     * @param callback 翻译请求的结果回调
     * @param timeout 超时时间
     * @param responseHandler Handler for network response
     * @param params 允许带入的扩展参数
     * @return requestId {@link String}
     */
    @Deprecated
    public String langDetect(String text, AISdkApiCallback callback, long timeout, Handler responseHandler, Map<String, String> params) {
        // Language detection uses api type 2107, with no input checks.
        ApiRequest apiRequest = new TextOperationRequestBuilder()
                .setText(text)
                .timeout(timeout)
                .params(params)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(2107)
                .build();
        mNmtProcessor.process(apiRequest);
        return apiRequest.getRequestId();
    }

    /**
     * Cancels every tracked request and empties the list.
     */
    @Override
    public void clearTasks() {
        mNmtProcessor.cancelAll();
    }

    /**
     * An id that matches no tracked request changes nothing.
     */
    public void cancelRequest(String requestId) {
        mNmtProcessor.cancelRequest(requestId);
    }

    /**
     * params pass through Utils.buildParmasWithDataVer first, then the same from/to checks as the
     * deprecated overload.
     */
    public String translateV2(String[] texts, AISdkApiCallback callback,
            long timeout, Map<String, String> params) {
        return translate(texts, callback, timeout, Utils.buildParmasWithDataVer(params));
    }

    /**
     * Same as suggest, after Utils.buildParmasWithDataVer rewrites params.
     */
    public String suggestV2(String text, AISdkApiCallback callback, long timeout,
            Handler responseHandler, Map<String, String> params){
        return suggest(text, callback, timeout, responseHandler, Utils.buildParmasWithDataVer(params));
    }

    /**
     * Same as langDetect, after Utils.buildParmasWithDataVer rewrites params.
     */
    public String langDetectV2(String text, AISdkApiCallback callback, long timeout,
            Handler responseHandler, Map<String, String> params) {
        return langDetect(text, callback, timeout, responseHandler, Utils.buildParmasWithDataVer(params));
    }
}
