package com.vivo.vsync.sdk;

import com.vivo.vsync.sdk.data.Response;

/** Receives the responses linked devices send back. */
public interface IResponseReceiver {
    void onReceiveData(Response response);
}
