package com.vivo.aisdk.base.request;

/**
 * Stand-in for the AI SDK's handle on a request given to the caller, who can cancel it.
 */
public class ClientRequest {
    private final ApiRequest request;

    public ClientRequest(ApiRequest request) {
        this.request = request;
    }

    public void cancel() {
        if (request != null) {
            request.setCancel(true);
        }
    }
}
