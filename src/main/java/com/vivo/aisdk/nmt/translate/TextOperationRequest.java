/*
 * Sends a text to the shared online engine either as an abort operation (API type 2106) or as a
 * retry operation (2107). Null or blank text is rejected with error 300 before the engine is
 * called. On success the engine's string, or "{}" when it returns null, goes to the caller without
 * a request id. Other API types build the Request but send nothing.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.engine.StreamRequestHandler;
import com.vivo.aisdk.nmt.service.OnlineNmt;
import com.vivo.aisdk.support.LogUtils;

public class TextOperationRequest extends ApiRequest {

    private StreamRequestHandler executor;
    /**
     * Created in doWork for every API type, so notifyRequestCancel can reach it whenever doWork
     * has run.
     */
    private Request request;

    private String text;

    protected TextOperationRequest(TextOperationRequestBuilder builder) {
        super(builder);

        executor = OnlineNmt.getInstance();

        text = builder.text;
    }

    /**
     * The callback sends success to handleResponse and passes engine error codes straight to
     * notifyErrorCallback.
     */
    private void createRequest() {
        AISdkCallback callback = new AISdkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                handleResponse(response);
            }

            @Override
            public void onError(int errorCode) {
                notifyErrorCallback(errorCode);
            }
        };

        request = new Request(callback, mTimeout, text, mParams);
    }

    /**
     * Exceptions of each caught kind are only logged here, and no error callback is raised for
     * them.
     */
    @Override
    protected void doWork() throws Exception {
        createRequest();

        LogUtils.d(mLogTag, "mText = " + text);
        try {
            switch (mApiType) {
                case 2106:
                    // trim makes text that is only whitespace count as empty; for example, "  \n"
                    // is reported as error 300.
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyErrorCallback(300);
                        return;
                    }

                    executor.abort(request);
                    break;
                case 2107:
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyErrorCallback(300);
                        return;
                    }

                    executor.retry(request);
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
            LogUtils.i(mLogTag, "unexpected error = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Casts a non-null response to String, so the engine must answer these two types with strings.
     */
    private void handleResponse(Object response) {
        LogUtils.d("onResponse " + response);
        switch (mApiType) {
            case 2106:
            case 2107:
                if (response == null) {
                    notifySuccessCallbackNoRequestId("{}");
                } else {
                    notifySuccessCallbackNoRequestId((String) response);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports error 402 only while checkContinue still allows delivery.
     */
    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(402);
    }

    /**
     * Does nothing if doWork has not yet created the request.
     */
    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }


    /**
     * Only logs, because this request creates no files or other resources.
     */
    @Override
    protected void onFinish() {
        LogUtils.i(mLogTag, "onFinished");
    }
}
