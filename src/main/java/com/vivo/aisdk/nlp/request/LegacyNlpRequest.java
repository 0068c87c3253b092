/*
 * Forwards card analysis for api type 2009 to the shared online engine and passes the outcome to
 * the caller. The constructor builds one engine Request. Its callback turns the engine's data into
 * a string, or "{}" when the data is null, and forwards error codes unchanged. doWork hands that
 * Request to cardAnalysis.
 */
package com.vivo.aisdk.nlp.request;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.nlp.engine.CardEngine;
import com.vivo.aisdk.nlp.engine.OnlineNlpEngine;
import com.vivo.aisdk.support.LogUtils;

public class LegacyNlpRequest extends ApiRequest {
    protected String inputData;
    protected Request engineRequest;
    protected CardEngine engine;

    protected LegacyNlpRequest(LegacyNlpRequestBuilder builder) {
        super(builder);
        inputData = builder.inputData;
        engine = OnlineNlpEngine.getInstance();
        // Built after super(builder), so mTimeout and mParams are read after the superclass
        // constructor has run.
        engineRequest = new Request(new AISdkCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Clears any pending message with what 1 on the request handler before delivering.
                mRequestHandler.removeMessages(1);
                switch (mApiType) {
                    case 2009:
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
        }, mTimeout, inputData, mParams);
    }

    @Override
    protected void doWork() throws Exception {
        // Other api types do no work and report nothing from here.
        switch (mApiType) {
            case 2009:
                // Input that the builder left as "" is rejected by cardAnalysis with error 300.
                engine.cardAnalysis(engineRequest);
                break;
            default:
                break;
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
