package com.vivo.vsync.sdk;

import com.vivo.vsync.sdk.channel.inner.InnerClientImp;
import com.vivo.vsync.sdk.data.Request;

/** The app's entry for sending requests to the linked device. */
public final class VSyncClient {
    private static final VSyncClient INSTANCE = new VSyncClient();

    private VSyncClient() {
    }

    public static VSyncClient getInstance() {
        return INSTANCE;
    }

    public void callAsync(Request request, Callback callback) {
        InnerClientImp.getInstance().callAsync(request, callback);
    }
}
