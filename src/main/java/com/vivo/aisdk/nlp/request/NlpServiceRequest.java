/*
 * Runs one of the offline engine's fetch operations, chosen by api type, and returns its result as
 * a string. The constructor builds one engine Request carrying the api type, the input text and
 * the Bundle parameters. doWork maps 2007 to fetchCategory, 2008 to fetchDetail, 2010 to
 * fetchSuggest, 2011 to fetchSummary, 2012 to fetchRecommend, 2013 to fetchExtra and 2014 to
 * fetchRelated. Success becomes data.toString(), or "{}" for null data; errors and a timeout go to
 * notifyErrorCallback.
 */
package com.vivo.aisdk.nlp.request;

import android.os.Bundle;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.nlp.offline.OfflineNlp;
import com.vivo.aisdk.support.LogUtils;

/**
 * 接口请求类，负责所有Api相关逻辑实现
 */
public class NlpServiceRequest extends ApiRequest {
    protected String inputData;
    protected Bundle inputParams;
    protected Request engineRequest;

    protected NlpServiceRequest(NlpServiceRequestBuilder builder) {
        super(builder);
        inputData = builder.inputData;
        inputParams = builder.inputParams;
        // Unlike the other requests in this package, this engine Request also takes mApiType as
        // its first argument and gets the Bundle instead of mParams.
        engineRequest = new Request(mApiType, new AISdkCallback() {
            @Override
            public void onSuccess(Object data) {
                // Clears any pending message with what 1 on the request handler before delivering.
                mRequestHandler.removeMessages(1);
                switch (mApiType) {
                    case 2007:
                        if (data == null) {
                            notifySuccessCallback("{}");
                        } else {
                            notifySuccessCallback(data.toString());
                        }
                        break;
                    case 2008:
                    case 2010:
                    case 2011:
                    case 2012:
                    case 2013:
                    case 2014:
                        // Handled the same way as 2007; api types without a case deliver nothing.
                        if (data == null) {
                            notifySuccessCallback("{}");
                        } else {
                            notifySuccessCallback(data.toString());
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
        }, mTimeout, inputData, inputParams);
    }

    @Override
    protected void doWork() throws Exception {
        try {
            switch (mApiType) {
                case 2007:
                    OfflineNlp.getInstance().fetchCategory(engineRequest);
                    break;
                case 2008:
                    OfflineNlp.getInstance().fetchDetail(engineRequest);
                    break;
                case 2010:
                    OfflineNlp.getInstance().fetchSuggest(engineRequest);
                    break;
                case 2011:
                    OfflineNlp.getInstance().fetchSummary(engineRequest);
                    break;
                case 2012:
                    OfflineNlp.getInstance().fetchRecommend(engineRequest);
                    break;
                case 2013:
                    OfflineNlp.getInstance().fetchExtra(engineRequest);
                    break;
                case 2014:
                    OfflineNlp.getInstance().fetchRelated(engineRequest);
                    break;
                // Other api types call no engine method.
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
        // A timeout is reported as error 402.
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
}
