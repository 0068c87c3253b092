/*
 * Runs text analysis (api type 2006) or segmentation (api type 2002) on the online or offline
 * engine, chosen by engineType, and turns the typed result into a JSON string for the caller. The
 * constructor prepares one engine Request whose callback routes by api type to handleTextResult or
 * handleSegmentResult. Those handlers reject missing results with 400 and filter segments when bit
 * 2 of flags is set. They then deliver through notifySuccessCallback. Engine errors and a timeout
 * go to notifyErrorCallback.
 */
package com.vivo.aisdk.nlp.request;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.model.SegmentBean;
import com.vivo.aisdk.model.SegmentParticiple;
import com.vivo.aisdk.model.SegmentResult;
import com.vivo.aisdk.model.TextAnalyseResult;
import com.vivo.aisdk.nlp.engine.NlpEngine;
import com.vivo.aisdk.nlp.engine.OnlineNlpEngine;
import com.vivo.aisdk.nlp.offline.OfflineNlp;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api接口对应的请求实现类，负责Api相关核心工作
 */
public class NlpAnalysisRequest extends ApiRequest {
    protected String inputData;
    /**
     * The bit with value 2 enables segment filtering, and the builder sets it by default.
     */
    protected int flags;
    /**
     * 1 selects the online engine and 2 the offline one; any other value reports error 300 in
     * doWork.
     */
    protected int engineType;
    protected Request engineRequest;
    /**
     * Defaults to 1 and is replaced by a non-empty "dataParseVer" entry in mParams; non-numeric
     * text there makes Integer.parseInt throw NumberFormatException from the constructor.
     */
    protected int dataParseVer = 1;

    protected NlpAnalysisRequest(NlpAnalysisRequestBuilder builder) {
        super(builder);
        engineType = builder.engineType;
        flags = builder.flags;
        inputData = builder.inputData;
        if (mParams != null && !TextUtils.isEmpty(mParams.get("dataParseVer"))) {
            dataParseVer = Integer.parseInt(mParams.get("dataParseVer"));
        }
        engineRequest = new Request(new AISdkCallback() {
            @Override
            public void onSuccess(Object data) {
                mRequestHandler.removeMessages(1);
                switch (mApiType) {
                    case 2006:
                        // Data of any other type is ignored and produces no callback from this
                        // path.
                        if (data instanceof TextAnalyseResult) {
                            TextAnalyseResult analyseResult = (TextAnalyseResult) data;
                            handleTextResult(analyseResult);
                        }
                        break;
                    case 2002:
                        if (data instanceof SegmentResult) {
                            SegmentResult result = (SegmentResult) data;
                            handleSegmentResult(result);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errorCode) {
                notifyErrorCallback(errorCode);
            }
        }, mTimeout, inputData, mParams);
    }

    @Override
    protected void doWork() throws Exception {
        NlpEngine nlpEngine = null;
        switch (engineType) {
            case 1:
                nlpEngine = OnlineNlpEngine.getInstance();
                break;
            case 2:
                nlpEngine = OfflineNlp.getInstance();
                break;
            default:
                break;
        }
        // Covers an engineType outside 1 and 2 by reporting 300 without calling any engine.
        if (nlpEngine == null) {
            LogUtils.e("Error! Get nlpEngine is null, plz check requestMode!");
            notifyErrorCallback(300);
            return;
        }
        try {
            switch (mApiType) {
                case 2006:
                    nlpEngine.textAnalysis(engineRequest);
                    break;
                case 2002:
                    nlpEngine.segment(engineRequest);
                    break;
                default:
                    break;
            }
        } catch (PendingException pe) {
            // A PendingException is only logged; other exceptions leave doWork.
            LogUtils.e("pending exception");
        }
    }

    @Override
    protected void onTimeout() {
        notifyErrorCallback(402);
    }

    @Override
    protected void notifyRequestCancel() {
        engineRequest.setCancel();
    }

    @Override
    protected void onFinish() {
        LogUtils.i(mLogTag, "onFinished");
    }

    @Override
    protected void notifySuccessCallback(final String result) {
        if (!checkContinue()) {
            return;
        }
        // On the same looper the callback runs directly; otherwise it is posted and checkContinue
        // is checked again when the post runs.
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

    private void handleTextResult(TextAnalyseResult analyseResult) {
        LogUtils.d("textAnalysis success, result = " + analyseResult);
        if (!checkContinue()) {
            return;
        }
        // A result whose JSON form is null also counts as missing.
        if (analyseResult == null || analyseResult.toJsonString() == null) {
            notifyErrorCallback(400);
            return;
        }
        // Filtering replaces the participle list, and if the segment JSON is null afterwards the
        // request fails with 300 instead of succeeding.
        if ((flags & 2) == 2) {
            List<SegmentBean> segmentList = analyseResult.getParticiple();
            if (segmentList != null) {
                List<SegmentBean> filterList = Utils.filterSegment(segmentList);
                analyseResult.setParticiple(filterList);
            }
            if (analyseResult.getSegmentJson() == null) {
                LogUtils.d("after filter, segment is null, notify params error!");
                notifyErrorCallback(300);
                return;
            }
        }
        notifySuccessCallback(analyseResult.toJsonString());
    }

    private void handleSegmentResult(SegmentResult result) {
        LogUtils.d("segment success, result = " + result);
        if (!checkContinue()) {
            return;
        }
        if (result == null || result.toJsonString() == null) {
            notifyErrorCallback(400);
            return;
        }
        // The result first goes through segmentInWord; filtering, when enabled, then works on that
        // new result one participle at a time, skipping any without a segment list.
        SegmentResult newResult = Utils.segmentInWord(result);
        if ((flags & 2) == 2) {
            List<SegmentParticiple> segmentParticipleList = newResult.getParticiples();
            if (segmentParticipleList != null) {
                for (SegmentParticiple segmentParticiple : segmentParticipleList) {
                    List<SegmentBean> segmentBeanList = segmentParticiple.getSegmentList();
                    if (segmentBeanList == null) {
                        continue;
                    }
                    List<SegmentBean> filterList = Utils.filterSegment(segmentBeanList);
                    segmentParticiple.setSegmentList(filterList);
                }
            }
        }
        LogUtils.d("dataParseVer: " + dataParseVer);
        // Example: engineType 2 with dataParseVer 2 sends {"code":200,"data":[...]} with the array
        // parsed from the result's JSON; engineType 1, or dataParseVer 1, sends that JSON string
        // unchanged.
        if (engineType == 2 && dataParseVer > 1) {
            JSONObject nluJson = new JSONObject();
            try {
                // A JSONException is swallowed, and the object is sent with only the keys already
                // set.
                nluJson.put("code", 200);
                nluJson.put("data", new JSONArray(newResult.toJsonString()));
            } catch (JSONException e) {
            }
            notifySuccessCallback(nluJson.toString());
        } else {
            notifySuccessCallback(newResult.toJsonString());
        }
    }
}
