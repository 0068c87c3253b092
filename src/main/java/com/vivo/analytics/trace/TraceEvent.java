/*
 * Holds one path event's id, type and parameters, plus optional pierce parameters and an intercept
 * flag. Both extras are set after construction, and toString renders every field for the tracker's
 * log.
 */
package com.vivo.analytics.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of a user path. Pierce parameters are carried on to the events that follow it unless
 * interceptPierce is set.
 */
public class TraceEvent {
    private final String eventId;
    private final int eventType;
    private final Map<String, String> params;
    private Map<String, String> pierceParams;
    private boolean interceptPierce;

    public TraceEvent(String eventId, int eventType, Map<String, String> params) {
        this.eventId = eventId;
        this.eventType = eventType;
        // A copy, so the caller can change its map afterwards without affecting the event. A null
        // map yields an empty one.
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        // Unlike params, the pierce map is stored as given, so the caller's later edits show
        // through. It stays null until this setter is called.
        this.pierceParams = pierceParams;
    }

    public void setInterceptPierce(boolean interceptPierce) {
        this.interceptPierce = interceptPierce;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public boolean isInterceptPierce() {
        return interceptPierce;
    }

    @Override
    public String toString() {
        return "TraceEvent{eventId=" + eventId + ", eventType=" + eventType + ", params=" + params
                + ", pierceParams=" + pierceParams + ", interceptPierce=" + interceptPierce + "}";
    }
}
