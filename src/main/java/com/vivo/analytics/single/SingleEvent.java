/*
 * Carries one event's id, start, duration and parameters as strings to the tracker. The tracker
 * logs the event through toString.
 */
package com.vivo.analytics.single;

import java.util.HashMap;
import java.util.Map;

/**
 * One self-contained event: an id, when it started, how long it lasted and its parameters.
 */
public class SingleEvent {
    private final String eventId;
    private final String startTime;
    private final String duration;
    private final Map<String, String> params;

    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        // Copies the caller's map, so later changes to that map don't reach the event, and a null
        // map becomes an empty one. getParams returns this copy itself, so edits made through it
        // do change the event.
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public String getEventId() {
        return eventId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SingleEvent{eventId=" + eventId + ", startTime=" + startTime + ", duration=" + duration
                + ", params=" + params + "}";
    }
}
