package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the push SDK's pass-through (data) message. */
public class UnvarnishedMessage {

    private final long msgId;
    private final String message;
    private final Map<String, String> params;

    public UnvarnishedMessage(long msgId, String message, Map<String, String> params) {
        this.msgId = msgId;
        this.message = message;
        this.params = params == null ? new HashMap<>() : params;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
