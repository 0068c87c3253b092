package com.vivo.aisdk.base.request;

import com.vivo.aisdk.SdkGlobalHolder;

/**
 * Stand-in for the AI SDK's API request: a request run by a processor. The on-device AI engine
 * it goes to is a device service; without it the request ends with CODE_SERVICE_UNAVAILABLE, and
 * one left unanswered past its timeout (when it has one) ends with CODE_TIMEOUT.
 */
public class ApiRequest extends Request {

    public void start() {
        if (timeout > 0) {
            SdkGlobalHolder.getInstance().getMainHandler().postDelayed(() -> onError(CODE_TIMEOUT), timeout);
        }
        doWork();
    }

    protected void doWork() {
        onError(CODE_SERVICE_UNAVAILABLE);
    }
}
