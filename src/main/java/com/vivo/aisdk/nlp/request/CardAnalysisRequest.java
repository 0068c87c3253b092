/*
 * Runs online and offline text analysis on the same input and gives the caller one answer,
 * preferring the online one. Two flags record which side has finished. An online success is
 * delivered at once. An online error or a timeout falls back to the offline domain list once the
 * offline side is done, and reports the error code instead if that list is empty. Each callback
 * calls checkContinue before reporting anything.
 */
package com.vivo.aisdk.nlp.request;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.model.TextAnalyseResult;
import com.vivo.aisdk.nlp.bean.v2.DomainBean;
import com.vivo.aisdk.nlp.bean.v2.NlpBeanUtils;
import com.vivo.aisdk.nlp.engine.OnlineNlpEngine;
import com.vivo.aisdk.nlp.offline.OfflineNlp;
import com.vivo.aisdk.support.LogUtils;

import java.util.List;

import org.json.JSONArray;

public class CardAnalysisRequest extends ApiRequest {
    private String inputData;
    private int dataParseVer;

    /**
     * Both are built by sendRequests; the offline one carries only the input, the online one also
     * the caller's params.
     */
    private Request onlineRequest;
    private Request offlineRequest;
    /**
     * Online error code, kept so it can be reported if the offline side yields nothing; it stays 0
     * until an online error arrives.
     */
    private int errorCode;
    private boolean offlineDone;
    private boolean onlineDone;
    /**
     * Domain list built from the offline result, or null when that result was null.
     */
    private List<DomainBean> offlineResults;

    protected CardAnalysisRequest(CardAnalysisRequestBuilder builder) {
        super(builder);
        inputData = builder.inputData;
        dataParseVer = builder.dataParseVer;
    }

    @Override
    protected void doWork() throws Exception {
        // sendRequests must run first so both Request objects exist before the engines receive
        // them; only api type 2006 starts any work.
        try {
            sendRequests();
            switch (mApiType) {
                case 2006:
                    OnlineNlpEngine.getInstance().textAnalysis(onlineRequest);
                    OfflineNlp.getInstance().textAnalysis(offlineRequest);
                    break;
                default:
                    break;
            }
        } catch (PendingException pe) {
            // These three exception types are only logged; any other exception leaves doWork.
            LogUtils.i(mLogTag, "pending error = " + pe);
        } catch (AISdkInnerException ae) {
            LogUtils.i(mLogTag, "sdkInner error = " + ae);
        } catch (ServerErrorException se) {
            LogUtils.i(mLogTag, "server error = " + se);
        }
    }

    private void sendRequests() {
        AISdkCallback onlineCallback = new AISdkCallback() {
            @Override
            public void onSuccess(Object data) {
                onlineDone = true;
                LogUtils.d(mLogTag, "online nlp success");
                if (!checkContinue()) {
                    return;
                }
                if (null == data) {
                    notifySuccessCallback("{}");
                } else {
                    notifySuccessCallback(data.toString());
                }
            }

            @Override
            public void onError(int errorCode) {
                // Example: online fails with code e before offline is done; e is stored and
                // notifyOfflineResult does nothing, then the later offline success sees onlineDone
                // and reports the offline list, or e if that list is empty.
                onlineDone = true;
                LogUtils.d(mLogTag, "online nlp err " + errorCode);
                if (!checkContinue()) {
                    return;
                }
                CardAnalysisRequest.this.errorCode = errorCode;
                notifyOfflineResult(errorCode);
            }
        };
        AISdkCallback offlineCallback = new AISdkCallback() {
            @Override
            public void onSuccess(Object data) {
                handleOfflineResult((TextAnalyseResult) data);
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.d(mLogTag, "offline nlp err " + errorCode);
                offlineDone = true;
                if (!checkContinue()) {
                    return;
                }
                // If online is still pending, nothing is reported here and the online callback
                // decides the outcome.
                if (onlineDone) {
                    notifyErrorCallback(CardAnalysisRequest.this.errorCode);
                }
            }
        };
        onlineRequest = new Request(onlineCallback, mTimeout, inputData, mParams);
        offlineRequest = new Request(offlineCallback, mTimeout, inputData);
    }

    private void handleOfflineResult(TextAnalyseResult analyseResult) {
        LogUtils.d(mLogTag, "offline nlp success " + analyseResult);
        offlineDone = true;
        if (!checkContinue()) {
            return;
        }
        if (analyseResult == null) {
            offlineResults = null;
        } else {
            TextAnalyseResult filterResult = NlpBeanUtils.filterParticiple(analyseResult, dataParseVer);
            offlineResults = NlpBeanUtils.buildDomainList(filterResult);
        }
        // The offline list is reported only when online has already finished; otherwise the online
        // callback decides.
        if (onlineDone) {
            notifyOfflineResult(errorCode);
        }
    }

    /**
     * Does nothing until the offline side is done; after that, an empty list turns into the given
     * error code.
     */
    private void notifyOfflineResult(int errorCode) {
        if (offlineDone) {
            LogUtils.d("notifyOfflineCallback");
            JSONArray result = NlpBeanUtils.domainListToJsonArray(offlineResults);
            if (result.length() == 0) {
                notifyErrorCallback(errorCode);
            } else {
                notifySuccessCallback(result.toString());
            }
        }
    }

    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        notifyOfflineResult(402);
    }

    @Override
    protected void notifySuccessCallback(final String result) {
        if (!checkContinue()) {
            return;
        }
        // On the same looper the callback runs directly; otherwise it is posted, and checkContinue
        // is checked again when the post runs because the request may stop in between.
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

    @Override
    protected void notifyRequestCancel() {
        // The null checks cover a cancel that arrives before sendRequests has built the requests.
        if (onlineRequest != null) {
            onlineRequest.setCancel();
        }
        if (offlineRequest != null) {
            offlineRequest.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        LogUtils.d(mLogTag, "onFinish");
    }
}
