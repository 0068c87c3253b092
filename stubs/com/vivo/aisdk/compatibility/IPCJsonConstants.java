package com.vivo.aisdk.compatibility;

/**
 * Stand-in for the AI SDK's messages of the connection result codes.
 */
public final class IPCJsonConstants {
    public static String IpcCallCode2Message(int code) {
        switch (code) {
            case -1:
                return "invalid request";
            case -2:
                return "service not connected";
            case -3:
                return "ipc error";
            case -5:
                return "service not exist";
            case -6:
                return "service version too low";
            default:
                return "ipc code " + code;
        }
    }
}
