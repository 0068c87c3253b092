/*
 * Checks each API request against SDK certification, then starts it and keeps it in a shared list
 * until it finishes or is cancelled. Each request gets this processor as its finish listener, so
 * onFinish drops it from the list. cancelRequest and cancelAll work on the same list under its
 * lock.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

class NmtProcessor implements ApiRequest.IRequestFinish {

    private List<ApiRequest> requests = new ArrayList<>();

    void process(ApiRequest apiRequest) {
        LogUtils.d("NmtProcessor process " + Utils.getApiTypeName(apiRequest.getApiType()));
        final boolean
                isCertified = SdkGlobalHolder.getInstance().isCertified();
        // An uncertified SDK answers the callback, if any, with code 301, the request's API type
        // and no result data; the request is never listed or started.
        if (!isCertified) {
            LogUtils.d("sdk not certified! return");
            AISdkApiCallback callback = apiRequest.getCallback();
            if (callback != null) {
                callback.onAiResult(301, apiRequest.getApiType());
            }
            return;
        }

        // Added before start so the finish listener is set and the request is listed even if it
        // finishes at once; otherwise onFinish could run before the add and leave it in the list.
        addRequest(apiRequest);
        apiRequest.start();
    }

    private void addRequest(ApiRequest apiRequest) {
        apiRequest.setFinishListener(this);
        synchronized (requests) {
            requests.add(apiRequest);
        }
    }

    @Override
    public void onFinish(ApiRequest request) {
        synchronized (requests) {
            requests.remove(request);
            if (request != null) request.setCancel();
        }
    }

    public void cancelRequest(String requestId) {
        synchronized (requests) {
            int i = 0;
            while (i < requests.size()) {
                ApiRequest request = requests.get(i);
                // Only the first request with a matching id is cancelled, and it stays in the
                // list; a null requestId throws NullPointerException once the list is non-empty.
                if (requestId.equals(request.getRequestId())) {
                    request.setCancel();
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Every listed request is cancelled, then the whole list is emptied.
     */
    public void cancelAll() {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                ApiRequest request = requests.get(i);
                if (request != null) request.setCancel();
            }
            requests.clear();
        }
    }

}
