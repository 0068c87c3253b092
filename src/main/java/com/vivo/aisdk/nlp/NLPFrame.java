/*
 * Entry point for the NLP calls. Most public methods check their input, build an ApiRequest with
 * one of several builders tagged with an apiType number, hand it to the shared NLPProcessor and
 * return a ClientRequest wrapping it. getSegment and segmentFast instead call the OfflineNlp
 * singleton synchronously and return its result directly. Rejected input is mostly reported
 * through the callback as code 300 with the apiType, and null is returned. bindService and
 * unbindService forward to OfflineNlp, and clearTasks cancels what the processor tracks.
 */
package com.vivo.aisdk.nlp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.model.ApiResult;
import com.vivo.aisdk.nlp.bean.v2.NlpBeanUtils;
import com.vivo.aisdk.nlp.bean.v2.SegmentResult;
import com.vivo.aisdk.nlp.offline.OfflineNlp;
import com.vivo.aisdk.nlp.request.CardAnalysisRequestBuilder;
import com.vivo.aisdk.nlp.request.LegacyNlpRequestBuilder;
import com.vivo.aisdk.nlp.request.NlpAnalysisRequestBuilder;
import com.vivo.aisdk.nlp.request.NlpServiceRequestBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLPFrame implements IFrame {

    /**
     * A single processor per frame, so clearTasks can reach every request that passed the
     * processor's certification check.
     */
    private NLPProcessor mProcessor = new NLPProcessor();
    NLPFrame() {
    }

    public static void bindService() {
        OfflineNlp.getInstance().bindService();
    }

    public static void unbindService() {
        OfflineNlp.getInstance().unbindService();
    }

    public ClientRequest segment(List<String> words, final AISdkApiCallback apiCallback, final int serviceType, final int needPos,
                                 final long timeout, final Map<String, String> params) {
        // A null or empty list reports 300 with apiType 2002, and no request is built.
        if(words == null || words.size() == 0){
            if(apiCallback != null){
                apiCallback.onAiResult(300, 2002);
            }
            return null;
        }
        try {
            // Each word is wrapped as an object, so ["a","b"] becomes [{"word":"a"},{"word":"b"}].
            // That array is serialised and passed to the string overload.
            JSONArray jsonArray = new JSONArray();
            for (String search : words){
                JSONObject js = new JSONObject();
                js.put("word", search);
                jsonArray.put(js);
            }

            return segment(jsonArray.toString(), apiCallback, serviceType, needPos, timeout, params);
        } catch (JSONException e) {
            LogUtils.e("start segment parse textJson ERROR!!");
            if(apiCallback != null){
                apiCallback.onAiResult(300, 2002);
            }
            return null;
        }
    }

    public ClientRequest segment(String requestJson, final AISdkApiCallback apiCallback, final int serviceType, final int needPos,
            final long timeout, final Map<String, String> params) {
        return segment(requestJson, apiCallback, serviceType, needPos, null, timeout, params);
    }

    public ClientRequest segment(String requestJson, AISdkApiCallback apiCallback, int serviceType, int needPos, Handler callbackHandler,
            long timeout, Map<String, String> params) {
        // needPos is sent as the request flags and serviceType as the engine type, with apiType
        // 2002.
        ApiRequest apiRequest = new NlpAnalysisRequestBuilder()
                .setFlags(needPos)
                .setEngineType(serviceType)
                .timeout(timeout)
                .apiType(2002)
                .responseHandler(callbackHandler)
                .callback(apiCallback)
                .setInputData(requestJson)
                .params(params)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    @Deprecated
    public ClientRequest textAnalysis(String text, AISdkApiCallback callback, int type, long timeout, Map<String, String> params){
        // The deprecated path fixes dataParseVer at 2 and passes no callback Handler.
        return textAnalysis(text, callback, type, 2, null, timeout, params);
    }

    public ClientRequest textAnalysisV2(String text, AISdkApiCallback callback, int type, long timeout, Map<String, String> params){
        // This goes through the deprecated five-argument method, so it differs from textAnalysis
        // only in the params returned by Utils.buildParmasWithDataVer.
        return textAnalysis(text, callback, type, timeout, Utils.buildParmasWithDataVer(params));
    }

    private ClientRequest textAnalysis(String text, AISdkApiCallback callback, int type, int dataParseVer, Handler callbackHandler, long timeout, Map<String, String> params){
        // A mode rejected by Utils.checkRequestModeValid is reported as 300 with apiType 2006.
        if(!Utils.checkRequestModeValid(type)){
            if(callback != null) {
                callback.onAiResult(300, 2006);
            }
            return null;
        }
        ApiRequest apiRequest = null;
        // Types 1 and 2 use the analysis builder, with dataParseVer carried as flags. Type 4 uses
        // the card builder. Any other type that passed the validity check leaves apiRequest null,
        // and the method returns null after only a log, without calling the callback.
        switch (type) {
            case 1:
            case 2:
                apiRequest = new NlpAnalysisRequestBuilder()
                        .callback(callback)
                        .setFlags(dataParseVer)
                        .setEngineType(type)
                        .timeout(timeout)
                        .apiType(2006)
                        .responseHandler(callbackHandler)
                        .setInputData(text)
                        .params(params)
                        .build();
                break;
            case 4:
                apiRequest = new CardAnalysisRequestBuilder()
                        .callback(callback)
                        .setDataParseVer(dataParseVer)
                        .timeout(timeout)
                        .apiType(2006)
                        .responseHandler(callbackHandler)
                        .setInputData(text)
                        .params(params)
                        .build();
                break;
            default:
                break;
        }
        if(apiRequest != null){
            mProcessor.process(apiRequest);
            return new ClientRequest(apiRequest);
        }else{
            LogUtils.e("[textAnalysis] params error!");
            return null;
        }
    }

    public ClientRequest parseEmail(String src, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return parseEmail(src, callback, timeout, null, params);
    }

    public ClientRequest parseEmail(String src, AISdkApiCallback callback, long timeout, Handler callbackHandler, Map<String, String> params) {
        // Email parsing is sent as apiType 2007 through the service builder.
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputData(src)
                .timeout(timeout)
                .callback(callback)
                .apiType(2007)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public ClientRequest notificationClassify(String src, AISdkApiCallback callback, long timeout, Map<String, String> params){
        return notificationClassify(src, callback, timeout, null, params);
    }

    public ClientRequest notificationClassify(String src, AISdkApiCallback callback, long timeout, Handler callbackHandler,
                                              Map<String, String> params){
        // Notification classification is sent as apiType 2008.
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputData(src)
                .timeout(timeout)
                .callback(callback)
                .apiType(2008)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    @Deprecated
    public ClientRequest cardAnalysis(String src, AISdkApiCallback callback, long timeout, Map<String, String> params){
        return cardAnalysis(src, callback, timeout, null, params);
    }

    @Deprecated
    public ClientRequest cardAnalysis(String src, AISdkApiCallback callback, long timeout, Handler callbackHandler, Map<String, String> params){
        // The legacy builder carries apiType 2009.
        ApiRequest apiRequest = new LegacyNlpRequestBuilder()
                .setInputData(src)
                .timeout(timeout)
                .callback(callback)
                .apiType(2009)
                .responseHandler(callbackHandler)
                .params(params)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public ClientRequest cardAnalysisV2(String src, AISdkApiCallback callback, long timeout, Handler callbackHandler,
                                        Map<String, String> params) {
        // Differs from cardAnalysis only by adding the data-version params.
        return cardAnalysis(src, callback, timeout, callbackHandler, Utils.buildParmasWithDataVer(params));
    }

    public ClientRequest parseSearch(Map<String, String> param, AISdkApiCallback callback, long timeout, Handler callbackHandler) {
        // A null map reports 300 with apiType 2010.
        if(param == null){
            callback.onAiResult(300, 2010);
            return null;
        }
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputData(NlpBeanUtils.buildSearchJson(param))
                .timeout(timeout)
                .callback(callback)
                .apiType(2010)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public String getSegment(Bundle bundle, int timeout) {
        if (bundle == null){
            return null;
        }
        // The Bundle is prepared with the "sgement" value before the call. The call runs on the
        // caller's thread and returns the result's JSON text, or null.
        NlpBeanUtils.prepareBundle(bundle, "sgement");
        ApiResult result = OfflineNlp.getInstance().parseTextSync(bundle);
        if(result != null){
            String str = result.toJsonString();
            return str;
        }else{
            return null;
        }
    }

    public ClientRequest parseSmsScene(Bundle bundle, AISdkApiCallback callback, long timeout, Handler callbackHandler) {
        if(bundle == null){
            callback.onAiResult(300, 2011);
            return null;
        }
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputParams(bundle)
                .timeout(timeout)
                .callback(callback)
                .apiType(2011)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public ClientRequest parseSearchV2(Bundle param, AISdkApiCallback callback, long timeout, Handler callbackHandler) {
        if(param == null){
            callback.onAiResult(300, 2012);
            return null;
        }
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputParams(param)
                .timeout(timeout)
                .callback(callback)
                .apiType(2012)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public SegmentResult segmentFast(String content, String sentenceDivider) {
        // Null or empty content returns a 300 result at once, without calling the offline service.
        if (TextUtils.isEmpty(content)){
            return new SegmentResult(300, "input data is null", null);
        }
        return OfflineNlp.getInstance().segmentText(content, "sgement", sentenceDivider);
    }

    public ClientRequest segmentNER(Bundle bundle, AISdkApiCallback callback, long timeout, Handler callbackHandler) {
        if(bundle == null){
            callback.onAiResult(300, 2013);
            return null;
        }
        // For NLP versions below 3, the call is turned into a legacy segment request. It takes
        // "text" if present, otherwise the "bulkText" list, and uses engine type 2, needPos 0, a
        // fixed 5000 ms timeout and dataParseVer "2". The given timeout and handler are ignored.
        // If both keys are missing, the failure is reported with apiType 2002 rather than 2013.
        if (SdkGlobalHolder.getInstance().getNlpVersion() < 3) {
            String text = bundle.getString("text");
            ArrayList<String> contents = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                contents.add(text);
            } else {
                contents = bundle.getStringArrayList("bulkText");
            }
            Map<String, String> map = new HashMap<>();
            map.put("dataParseVer", "2");
            return segment(contents, callback, 2, 0, 5000L, map);
        }
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputParams(bundle)
                .timeout(timeout)
                .callback(callback)
                .apiType(2013)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    public ClientRequest parseSms(Bundle bundle, AISdkApiCallback callback, long timeout, Handler callbackHandler) {
        if(bundle == null){
            callback.onAiResult(300, 2014);
            return null;
        }
        // SMS parsing sends the Bundle as input params under apiType 2014.
        ApiRequest apiRequest = new NlpServiceRequestBuilder()
                .setInputParams(bundle)
                .timeout(timeout)
                .callback(callback)
                .apiType(2014)
                .responseHandler(callbackHandler)
                .build();
        mProcessor.process(apiRequest);
        return new ClientRequest(apiRequest);
    }

    @Override
    public void clearTasks() {
        // Cancels and forgets every request the processor is tracking.
        mProcessor.cancelAll();
    }
}
