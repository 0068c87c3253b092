/*
 * Tracks running ApiRequests so they can be cancelled together. process rejects every request with
 * code 301 while the SDK is not certified. Otherwise it registers itself as the request's finish
 * listener, records the request and starts it. onFinish drops a finished request, and cancelAll
 * cancels and drops them all. Every access to the list happens under a lock on the list itself.
 */
package com.vivo.aisdk.nlp;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

public class NLPProcessor implements ApiRequest.IRequestFinish {
    private final List<ApiRequest> requests = new ArrayList<>();

    NLPProcessor() {
    }

    void process(ApiRequest request){
        LogUtils.d("NLPProcessor process "+ Utils.getApiTypeName(request.getApiType()));
        if (!SdkGlobalHolder.getInstance().isCertified()) {
            LogUtils.d("sdk not certified! return");
            AISdkApiCallback callback = request.getCallback();
            if (callback != null){
                callback.onAiResult(301, request.getApiType());
            }
            return;
        }
        // The request is recorded before it starts, so one that finishes at once is already in the
        // list when onFinish removes it.
        addRequest(request);
        request.start();
    }

    private void addRequest(ApiRequest request){
        request.setFinishListener(this);
        synchronized (requests){
            requests.add(request);
        }
    }

    void cancelAll(){
        synchronized (requests){
            for (int i = 0; i < requests.size(); i++){
                ApiRequest request = requests.get(i);
                if (request != null){
                    request.setCancel();
                }
            }
            // Cleared after the loop, so requests finishing later find nothing to remove, and
            // remove simply does nothing.
            requests.clear();
        }
    }

    @Override
    public void onFinish(ApiRequest request) {
        if (request == null){
            return;
        }
        synchronized (requests){
            // The request is marked cancelled even when it finished normally, before it leaves the
            // list.
            request.setCancel();
            requests.remove(request);
        }
    }
}
