/*
 * Runs a two-stage image request. For mApiType 1012 it compresses the input, optionally classifies
 * it with a 1010 request, and then starts a 1002 analysis request whose kind depends on the
 * classes found and on the per-class request modes from ConfigManager. prepareInput queues the
 * first child request, and doWork pops and starts it. Every child result arrives at the shared
 * callback field: a 1010 result builds and starts the next child with the remaining time, while
 * any other result is forwarded to mCallback and finishes this request.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.ir.dispatch.DispatcherManager;
import com.vivo.aisdk.ir.vision.RoughSpecificResult;
import com.vivo.aisdk.ir.config.model.DomainWords;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.MapUtils;
import com.vivo.aisdk.support.StringUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粗细分类任务
 */
public class SerialClassifyRequest extends ApiRequest {
    /**
     * Time limit in ms for the classify (1010) child request.
     */
    private static final int CLASSIFY_TIMEOUT = 1000;
    /**
     * Milliseconds held back when the remaining timeout is passed on to the analysis request.
     */
    private static final int TIMEOUT_MARGIN = 100;

    protected String originalPath;
    protected Bitmap bitmap;
    private String compressedPath;
    protected int mode;

    private long startTime;
    private int rotation;
    /**
     * Category ids that let the request skip classification when non-empty; filled by
     * loadClassifyFilters.
     */
    private List<Integer> classes;

    /**
     * Holds pending child requests; prepareInput adds at most one and doWork pops it.
     */
    private BlockingDeque<ApiRequest> requestQueue;
    private ApiRequest currentRequest;
    private String roughClassify;
    private String specificClassify;


    private AISdkApiCallback callback = new AISdkApiCallback() {
        @Override
        public void onAiResult(int errorCode, int apiType, Object... data) {
            if (apiType != 1010) {
                dispatchResult(errorCode, apiType, data);
                return;
            }
            // The labels of the classify result become category ids, in order. A non-200 code or
            // missing data leaves the list empty, and a JSON error cuts it short at the failing
            // entry. An empty list later means category 0.
            List<Integer> topClass = new ArrayList<>();
            if (errorCode == 200 && data != null && data.length > 0) {
                if (data[0] != null) {
                    try {
                        LogUtils.d(mLogTag, "onResult " + data[0]);
                        JSONObject object = new JSONObject((String) data[0]);
                        JSONArray mobileResults = object.optJSONArray("data");
                        for (int i = 0; mobileResults != null && i < mobileResults.length(); i++) {
                            String label = mobileResults.getJSONObject(i).optString("label");
                            topClass.add(Utils.getCategoryByClassifyLabel(label));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Remaining budget for the analysis step: with mTimeout 5000 and 1200 ms spent since
            // construction, it gets 5000 - 1200 - 100 = 3700 ms.
            long timeout = mTimeout - (System.currentTimeMillis() - startTime) - TIMEOUT_MARGIN;
            ApiRequest request = buildRequest(topClass, timeout);
            request.setRequestId(mRequestId);
            // Checked after building and before starting, so a cancel in between leaves the built
            // request unstarted.
            if (!checkContinue()) {
                return;
            }
            currentRequest = request;
            currentRequest.start();
        }
    };

    protected SerialClassifyRequest(ClassifyRequestBuilder builder) {
        super(builder);
        originalPath = builder.imagePath;
        bitmap = builder.bitmap;
        mode = builder.mode;
        startTime = System.currentTimeMillis();
        // With capacity 5, add throws IllegalStateException once five requests are waiting; a
        // single run adds at most one.
        requestQueue = new LinkedBlockingDeque<>(5);
    }

    private void prepareInput() {
        // The same compressed file serves every child request, so it has to outlive them until
        // onFinish deletes it.
        compressedPath = ImageUtils.compressImage(mParams, bitmap, originalPath);
        loadClassifyFilters();
        // Only type 1012 queues anything; for other types doWork starts nothing.
        switch (mApiType) {
            case 1012:
                // Without preset or matched classes, the image is first classified by a 1010
                // ImageRequestBuilder request with the 1000 ms limit, and callback continues from
                // its result. With classes, the analysis request is built directly and gets the
                // full mTimeout.
                if (classes == null || classes.size() == 0) {
                    ApiRequest request = new ImageRequestBuilder()
                            .setImagePath(compressedPath)
                            .callback(callback)
                            .apiType(1010)
                            .timeout(CLASSIFY_TIMEOUT)
                            .responseHandler(mRequestHandler)
                            .build();
                    request.setRequestId(mRequestId);
                    requestQueue.add(request);
                } else {
                    ApiRequest request = buildRequest(classes, mTimeout);
                    request.setRequestId(mRequestId);
                    requestQueue.add(request);
                }
                break;
        }
    }

    /**
     * An explicit "classes" param takes precedence over the rough and specific filters. Entries
     * are trimmed; those that still fail Integer.valueOf are logged and dropped, so "3,x,7" gives
     * [3, 7] and "3, 7" gives [3, 7].
     */
    private void loadClassifyFilters() {
        if (mParams != null) {
            roughClassify = mParams.get("roughClassify");
            specificClassify = mParams.get("specificClassify");
            String clazz = mParams.get("classes");
            if (!TextUtils.isEmpty(clazz)) {
                String[] split = clazz.split(",");
                if (split.length != 0) {
                    classes = new ArrayList<>(split.length);
                    for (String s : split) {
                        try {
                            Integer i = Integer.valueOf(s.trim());
                            classes.add(i);
                        } catch (Exception e) {
                            LogUtils.w(mLogTag, "ignore invalid class entry: " + s);
                        }
                    }
                }
            }
        }
        // Preset classes end the method here, so roughClassify and specificClassify are read but
        // never matched.
        if (classes != null && classes.size() != 0) {
            LogUtils.i(mLogTag, "has pre-set classes");
            return;
        }
        if (TextUtils.isEmpty(roughClassify) && TextUtils.isEmpty(specificClassify)) {
            return;
        }

        // The word lists for matching come from DispatcherManager. With no config, or with neither
        // list, classes stays as parsed (null or empty).
        RoughSpecificResult result = DispatcherManager.getInstance().getConfig();

        if (result == null) {
            return;
        }

        DomainWords rough = result.rough;
        DomainWords specific = result.specific;
        if (rough == null && specific == null) {
            return;
        }

        // matchCategories receives the current classes and its result replaces them. The specific
        // filter runs after the rough one and sees its output.
        if (!TextUtils.isEmpty(roughClassify) && rough != null) {
            classes = rough.matchCategories(roughClassify, classes);
        }
        if (!TextUtils.isEmpty(specificClassify) && specific != null) {
            classes = specific.matchCategories(specificClassify, classes);
        }
    }

    private void compressImage() {
        long start = System.currentTimeMillis();
        int compressSize;
        String size = MapUtils.get(mParams, "_AISDK_INNER_compressSize", null);
        if (size != null) {
            compressSize = StringUtils.parse2Int(size, 600);
        } else {
            compressSize = 600;
        }
        int compressQuality;
        String quality = MapUtils.get(mParams, "_AISDK_INNER_compressQuality", null);
        if (quality != null) {
            compressQuality = StringUtils.parse2Int(quality, 80);
        } else {
            compressQuality = 80;
        }
        LogUtils.d(mLogTag, "compressSize = " + compressSize + ", compressQuality = " + compressQuality);
        if (bitmap != null) {
            if (mParams != null) {
                rotation = Utils.parse2Int(mParams.get("rotation"), 0);
            }
            compressedPath = ImageUtils.compress(bitmap, compressSize, compressSize, compressQuality, rotation, false);
            LogUtils.d(mLogTag, "compress Time = " + (System.currentTimeMillis() - start));
        } else {
            compressedPath = ImageUtils.compress(originalPath, compressSize, compressSize, compressQuality, false);
            LogUtils.d(mLogTag, "compress Time = " + (System.currentTimeMillis() - start));
        }
        LogUtils.d(mLogTag, "compress file path = " + compressedPath);
    }

    private void deleteCompressed() {
        if (compressedPath == null || compressedPath.equals(originalPath)) {
            return;
        }
        File file = new File(compressedPath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 根据分类结果及各分类的请求模式,构建后续的图片分析请求
     */

    private ApiRequest buildRequest(List<Integer> topClass, long timeout) {
        // Class modes from ConfigManager decide the target. An unmapped tag counts as mode 0;
        // modes 0, 2 and 4 need the mobile side, and every mode except 2 needs the server. For
        // example, [3, 7] with 3 -> 2 and 7 -> 1 gives category "3,7" with needMobile and
        // needServer both true. An empty list gives category "0" with both sides.
        String category = "";
        boolean needMobile = false;
        boolean needServer = false;
        if (topClass.size() == 0) {
            category += 0;
            needMobile = true;
            needServer = true;
        } else {
            Map<Integer, Integer> requestModesMap = ConfigManager.getInstance().getRequestModesMap();
            for (int tag : topClass) {
                category += tag;
                category += ",";
                int mode = 0;
                Object value = requestModesMap.get(tag);
                if (value != null) {
                    mode = (int) value;
                }
                if (mode == 4 || mode == 2 || mode == 0) {
                    needMobile = true;
                }
                if (mode != 2) {
                    needServer = true;
                }
            }
            // Drops the trailing comma, so "3,7," becomes "3,7".
            if (category.length() != 0) {
                category = category.substring(0, category.length() - 1);
            }
        }
        LogUtils.d(mLogTag, "category = " + category + ", product is " + needMobile + ", server is " + needServer + ", timeout = " + timeout);
        ApiRequest request;
        // This mode is the field copied from the builder, not the loop variable. Mode 1 forces a
        // CategoryRequestBuilder request with mode 1, whatever the classes need.
        if (mode == 1) {
            request = new CategoryRequestBuilder()
                    .setImagePath(compressedPath)
                    .callback(callback)
                    .setMode(1)
                    .apiType(1002)
                    .timeout(timeout)
                    .responseHandler(mRequestHandler)
                    .setCategory(category)
                    .params(mParams)
                    .build();
        } else if (needServer && needMobile) {
            request = new PicAnalysisRequestBuilder()
                    .setImagePath(compressedPath)
                    .callback(callback)
                    .apiType(1002)
                    .timeout(timeout)
                    .responseHandler(mRequestHandler)
                    .setCategory(category)
                    .params(mParams)
                    .build();
        } else {
            // A non-empty class list always sets at least one flag, so this branch means one side
            // only: mode 2 when only mobile is needed, and mode 1 when only the server is.
            int mode = 2;
            if (!needMobile) {
                mode = 1;
            }
            request = new CategoryRequestBuilder()
                    .setImagePath(compressedPath)
                    .callback(callback)
                    .setMode(mode)
                    .apiType(1002)
                    .timeout(timeout)
                    .responseHandler(mRequestHandler)
                    .setCategory(category)
                    .params(mParams)
                    .build();
        }
        return request;
    }

    @Override
    protected void onTimeout() {
        // Only logs; this request's own timeout reports no error.
        LogUtils.i(mLogTag, "on serialRequest timeout!!");
    }

    private void dispatchResult(final int errorCode, final int apiType, final Object... data) {
        if (!checkContinue()) {
            return;
        }
        // When both handlers share a looper, the result is delivered directly. Otherwise it is
        // posted to the response handler, and checkContinue() is asked again inside the Runnable
        // because the request may have been cancelled before the Runnable runs.
        if (mResponseHandler.getLooper() == mRequestHandler.getLooper()) {
            mCallback.onAiResult(errorCode, apiType, data);
            notifyFinish();
        } else {
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!checkContinue()) {
                        return;
                    }
                    mCallback.onAiResult(errorCode, apiType, data);
                    notifyFinish();
                }
            });
        }
    }

    @Override
    protected void doWork() throws Exception {
        prepareInput();

        if (!checkContinue()) {
            return;
        }

        switch (mApiType) {
            case 1012:
                // Takes the single request that prepareInput queued for type 1012.
                currentRequest = requestQueue.pop();
                currentRequest.start();
                break;
        }
    }

    @Override
    protected void notifyRequestCancel() {
        requestQueue.clear();
        // Removing all callbacks and messages from the request handler drops any work still queued
        // there before the child is cancelled.
        mRequestHandler.removeCallbacksAndMessages(null);
        if (currentRequest != null) {
            currentRequest.setCancel();
            currentRequest = null;
        }
        // Finishes this request even though no result was forwarded.
        notifyFinish();
    }

    @Override
    protected void onFinish() {
        LogUtils.d(mLogTag,"onFinish");
        // Deletes the compressed file shared by the child requests, unless compression returned
        // the original path.
        deleteCompressed();
    }
}
