// Stand-in for the AI SDK's on-device AIGC module: its entry, which binds the system's on-device
// model service. That service is not on an ordinary phone, so each client it makes answers with an
// error (see TextSummaryClient).
package com.vivo.aisdk.aigc.local;

import com.vivo.aisdk.aigc.local.api.LocalAigcCallback;

public final class AigcLocalFrame {
    private static final AigcLocalFrame INSTANCE = new AigcLocalFrame();

    private AigcLocalFrame() {
    }

    public static AigcLocalFrame getInstance() {
        return INSTANCE;
    }

    public TextSummaryClient createTextSummaryClient(LocalAigcCallback callback) {
        return new TextSummaryClient(callback);
    }

    public void unbindService() {
    }
}
