package com.vivo.vsync.sdk.channel;

import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;

/** A request waiting for its response; the sender waits on the lock until it is set. */
public class WrapRequest {
    public String seqId;
    public Request request;
    public volatile Response response;
    private final Object mLock = new Object();

    public void wrapRequest(Request request) {
        this.request = request;
        this.seqId = request.getSeqId();
    }

    public Object getLock() {
        return mLock;
    }
}
