package com.vivo.vsync.sdk;

import com.vivo.vsync.sdk.data.Response;

/** Answer of a request sent to a linked device. */
public interface Callback {
    void onResponse(Response response);
}
