package com.vivo.aisdk.ir;

import com.vivo.aisdk.base.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AI SDK's request processor of a frame: starts each request and keeps it until
 * clear() cancels the ones it holds.
 */
public class RequestProcessor {
    private final List<ApiRequest> requests = new ArrayList<>();

    public synchronized void process(ApiRequest request) {
        if (request == null) {
            return;
        }
        requests.add(request);
        request.start();
    }

    public synchronized void clear() {
        for (ApiRequest request : requests) {
            request.setCancel(true);
        }
        requests.clear();
    }
}
