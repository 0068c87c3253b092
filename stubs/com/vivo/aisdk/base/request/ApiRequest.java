package com.vivo.aisdk.base.request;

/**
 * Stand-in for the AI SDK's API request: a request run by a processor. The on-device AI engine
 * it goes to is a device service; without it the request ends with CODE_SERVICE_UNAVAILABLE.
 */
public class ApiRequest extends Request {

    public void start() {
        doWork();
    }

    protected void doWork() {
        onError(CODE_SERVICE_UNAVAILABLE);
    }
}
