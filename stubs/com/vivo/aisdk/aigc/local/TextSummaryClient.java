// Stand-in for the AI SDK's on-device text summary client. The on-device model service is not here,
// so a summary ends in onError with SERVICE_UNAVAILABLE, and a cancelled client reports nothing.
package com.vivo.aisdk.aigc.local;

import com.vivo.aisdk.aigc.local.api.LocalAigcCallback;

public class TextSummaryClient {
    public static final int SERVICE_UNAVAILABLE = 404;
    private final LocalAigcCallback callback;
    private boolean cancelled;

    TextSummaryClient(LocalAigcCallback callback) {
        this.callback = callback;
    }

    public void textSummary(String text, String extraJson, int timeoutMillis) {
        if (!cancelled && callback != null) {
            callback.onError(SERVICE_UNAVAILABLE, "on-device model service unavailable", null);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
