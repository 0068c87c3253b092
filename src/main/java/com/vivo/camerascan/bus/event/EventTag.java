/*
 * Holds the tag string that RxBus compares with a handler's Subscribe tag.
 */
package com.vivo.camerascan.bus.event;

public class EventTag {
    private String tag;

    public EventTag() {

    }

    public String getTag() {
        return tag;
    }
}
