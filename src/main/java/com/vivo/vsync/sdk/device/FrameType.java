package com.vivo.vsync.sdk.device;

/** The link a device is reached through: the connection service or the hand-off service. */
public enum FrameType {
    CONN_BASE(1),
    HANDLE_OFF(2);

    private final int code;

    FrameType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
