package com.vivo.aisdk.base.request;

import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;

import java.util.UUID;

/**
 * Stand-in for the AI SDK's request: its api type, data, timeout and caller callback. The result
 * (onSuccess, onError) reaches the callback once, on the response handler or the main thread; a
 * cancelled request reports nothing.
 */
public class Request {
    public static final int CODE_SUCCESS = 200;
    /** The AI service is not on this device. */
    public static final int CODE_SERVICE_UNAVAILABLE = 404;
    /** The AI service did not answer within the request's timeout. */
    public static final int CODE_TIMEOUT = 402;

    protected int apiType;
    protected long timeout;
    protected AISdkApiCallback callback;
    protected Handler responseHandler;
    protected Object[] data;
    private String requestId = UUID.randomUUID().toString();
    private volatile boolean cancel;
    private volatile boolean finished;

    public int getApiType() {
        return apiType;
    }

    public long getTimeout() {
        return timeout;
    }

    public Object[] getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void onSuccess(Object... results) {
        notifyResult(CODE_SUCCESS, results);
    }

    public void onError(int errorCode) {
        notifyResult(errorCode);
    }

    private void notifyResult(final int code, final Object... results) {
        if (cancel || finished || callback == null) {
            return;
        }
        finished = true;
        Handler handler = responseHandler != null ? responseHandler : SdkGlobalHolder.getInstance().getMainHandler();
        handler.post(() -> callback.onAiResult(code, apiType, results));
    }
}
