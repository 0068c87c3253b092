/*
 * Each constant carries a lower-case, underscore-separated name that matches the constant's own
 * name, and getName returns it.
 */
package com.vivo.vsync.sdk.device;

/** What changed a device's connection state. */
public enum ConnAction {
    DO_CONNECT_SUCCESS("do_connect_success"),
    CONNECT_FAIL("connect_fail"),
    REMOTE_DO_CONNECT_REQUEST("remote_do_connect_request"),
    DISCONNECT("disconnect"),
    SWITCH_OFF("switch_off");

    private final String name;

    ConnAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
