package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the telemetry SDK's trace event: module, event id, time, parameters and pass-through ("pierce") parameters. */
public class TraceEvent {

    private final String moduleId;
    private final String eventId;
    private final long eventTime;
    private final Map<String, String> params;
    private Map<String, String> pierceParams;
    private boolean interceptPierce;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this(moduleId, eventId, System.currentTimeMillis(), params);
    }

    public TraceEvent(String moduleId, String eventId, long eventTime, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams == null ? null : new HashMap<>(pierceParams);
    }

    public void setInterceptPierce(boolean interceptPierce) {
        this.interceptPierce = interceptPierce;
    }

    @Override
    public String toString() {
        return "TraceEvent{" + moduleId + "/" + eventId + " @" + eventTime + " " + params
                + (pierceParams == null ? "" : " pierce=" + pierceParams) + (interceptPierce ? " intercepted" : "") + "}";
    }
}
