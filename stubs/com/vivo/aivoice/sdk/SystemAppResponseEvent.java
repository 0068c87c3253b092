package com.vivo.aivoice.sdk;

import java.util.Map;

/** Stand-in for the voice assistant's answer event, serialised to JSON by the app. */
public class SystemAppResponseEvent {

    private final String result;
    private final String reason;
    private final Map<String, String> payload;
    private final String sessionId;
    private final String requestId;
    private final String packageName;

    public SystemAppResponseEvent(String result, String reason, Map<String, String> payload, String sessionId,
            String requestId, String packageName) {
        this.result = result;
        this.reason = reason;
        this.payload = payload;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.packageName = packageName;
    }
}
