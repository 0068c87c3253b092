/*
 * Sends text to the online NLP service over HTTP for text analysis, word segmentation and card
 * analysis, and reports results or errors through the Request passed in. Each entry point first
 * checks connectivity and the text in data slot 0; on failure it reports error 302 or 300 on the
 * Request and returns early. Otherwise it builds the parameters and enqueues an asynchronous POST,
 * whose ConvertCallback turns the response into the Request's result. One lazily created instance
 * is shared, and it keeps no per-call state.
 */
package com.vivo.aisdk.nlp.engine;

import android.location.Location;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.builder.PostParamsRequestBuilder;
import com.vivo.aisdk.http.builder.PostStringRequestBuilder;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.locate.LocateTask;
import com.vivo.aisdk.nlp.converter.SegmentResultConverter;
import com.vivo.aisdk.nlp.converter.domain.DomainListConverter;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.SecurityUtils;
import com.vivo.aisdk.support.Utils;

import java.util.HashMap;
import java.util.Map;

/***
 * 在线SDK接口调用类，基于在线服务的文本处理，诸如卡片理解、查询分词
 */
public class OnlineNlpEngine implements CardEngine {

    private static OnlineNlpEngine instance;

    /**
     * Double-checked creation: the synchronized block makes concurrent first callers end up with
     * one instance.
     */
    public static OnlineNlpEngine getInstance() {
        if (instance == null) {
            synchronized (OnlineNlpEngine.class) {
                if (instance == null) {
                    instance = new OnlineNlpEngine();
                }
            }
        }
        return instance;
    }

    private OnlineNlpEngine() {
    }

    @Override
    public void textAnalysis(final Request request) throws Exception {
        LogUtils.d("online start textAnalysis");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        // Slot 0 holds the input text and slot 1 an optional map of extra parameters; a null map
        // is replaced with an empty one.
        String inputTxt = request.getData(0, String.class);
        Map<String, String> params = request.getData(1, Map.class);
        // Only null is rejected here, so an empty string is still sent, unlike in cardAnalysis.
        if (null == inputTxt) {
            request.onError(300);
            return;
        }
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("content", HttpParamsUtils.encodeContent(inputTxt));
        if (null == params.get("fromApp")) {
            params.put("fromApp", "unknown");
        }
        // Read before the coordinates and common parameters are added, so it sees only the
        // caller's entries plus content and fromApp.
        final int dataParseVer = Utils.getDataParseVer(params);
        final Map<String, String> finalParams = params;
        // The POST is sent only from the location callback, so nothing goes out until LocateTask
        // reports; a null location just leaves out longitude and latitude.
        new LocateTask().startLocate(new LocateTask.ILocateListener() {
            @Override
            public void onLocate(Location location) {
                if (null != location) {
                    finalParams.put("longitude", String.valueOf(location.getLongitude()));
                    finalParams.put("latitude", String.valueOf(location.getLatitude()));
                }
                // Common parameters are appended after the coordinates, so the complete map is
                // what aesEncryptPostParams encrypts into the POST parameters.
                HttpParamsUtils.appendHttpParams(finalParams);
                String url = Utils.getNlpBase() + "/api/v2/nlp";
                PostParamsRequestBuilder postParamsRequestBuilder =
                        (PostParamsRequestBuilder) ((PostParamsRequestBuilder) AIHttpClient.post().url(url))
                                .params(SecurityUtils.aesEncryptPostParams(finalParams))
                                .addLogTAG("textAnalysisV2").connectTimeout(request.getTimeout());
                postParamsRequestBuilder.enqueue(
                        new ConvertCallback(new DomainListConverter(dataParseVer), request));
            }
        });
    }

    @Override
    public void segment(final Request request) throws Exception {
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String inputTxt = request.getData(0, String.class);
        Map<String, String> params = request.getData(1, Map.class);
        if (null == inputTxt) {
            request.onError(300);
            return;
        }
        if (null == params) {
            params = new HashMap<>();
        }
        HttpParamsUtils.appendHttpParams(params);
        String url = Utils.getNlpBase() + "/api/v1/parser";
        // The body is the input text encrypted as a single string rather than as form parameters,
        // and SegmentResultConverter parses the reply.
        PostStringRequestBuilder builder = (PostStringRequestBuilder) AIHttpClient.postString()
                .url(url)
                .jsonString(SecurityUtils.aesEncryptString(inputTxt))
                .addLogTAG("segment")
                .connectTimeout(request.getTimeout());
        ConvertCallback callback = new ConvertCallback(new SegmentResultConverter(), request);

        builder.enqueue(callback);
    }

    /**
     * The engine has no fields besides the shared instance, so there is nothing to free here.
     */
    @Override
    public void release() {

    }

    @Override
    public void cardAnalysis(Request request) throws Exception {
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String inputTxt = request.getData(0, String.class);
        Map<String, String> params = request.getData(1, Map.class);
        // TextUtils.isEmpty rejects both null and "", so empty text reports 300 here.
        if (TextUtils.isEmpty(inputTxt)) {
            request.onError(300);
            return;
        }
        if (null == params) {
            params = new HashMap<>();
        }
        // content and token are put after appendHttpParams runs, so these two values are the ones
        // sent even if that call sets the same keys.
        params.put("requestId", request.getRequestId());
        HttpParamsUtils.appendHttpParams(params);
        params.put("content", HttpParamsUtils.encodeContent(inputTxt));
        // The token is computed from the raw text bytes in the platform default charset, while
        // content carries the encoded text.
        params.put("token", HttpParamsUtils.encodeContent(AuthUtils.getContentToken(inputTxt.getBytes())));
        // The parse version is read from the finished map, and unlike textAnalysis the parameters
        // are posted without aesEncryptPostParams.
        String url = Utils.getNlpBase() + "/api/v2/shear";

        ((PostParamsRequestBuilder)
        ((PostParamsRequestBuilder) ((PostParamsRequestBuilder) AIHttpClient.post().url(url)).params(params)
                .addLogTAG("cardAnalysis")).connectTimeout(request.getTimeout())).enqueue(
                        new ConvertCallback(new DomainListConverter(Utils.getDataParseVer(params)), request));
    }
}
