package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the telemetry SDK's one-off event: module, event id, time, duration and parameters. */
public class SingleEvent {

    private final String moduleId;
    private final String eventId;
    private final long eventTime;
    private final long duration;
    private final Map<String, String> params;

    public SingleEvent(String moduleId, String eventId, long eventTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.duration = duration;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    @Override
    public String toString() {
        return "SingleEvent{" + moduleId + "/" + eventId + " @" + eventTime + " +" + duration + "ms " + params + "}";
    }
}
