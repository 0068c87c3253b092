package com.vivo.vsync.sdk.device;

/** Connection state of a linked device. */
public enum ConnState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
