/*
 * Maps network failures to a string code, a toast string resource and a second code held as a
 * numeric string. fromErrorCode looks a type up by its string code, and resolveFromThrowable picks
 * one from an exception; both fall back to UNKNOWN.
 */
package com.vivo.penengine.engine.draw.smart.formula.entity;

import com.vivo.penengine.R;

import java.net.SocketTimeoutException;

// 网络错误枚举类
public enum NetworkErrorType {
    CONNECT_TIMEOUT("connect_timeout", R.string.network_connect_timed_out_toast, "2"),
    READ_TIMEOUT("read_timeout", R.string.network_read_timed_out_toast, "3"),
    WRITE_TIMEOUT("write_timeout", R.string.network_write_timed_out_toast, "4"),
    NO_NETWORK("no_network", R.string.network_no_network_toast, "1"),
    UNKNOWN("unknown_error", R.string.network_unknown_failed_toast, "5");

    private final String errorCode;
    private final int toastResId;
    private final String vCodeId;

    NetworkErrorType(String errorCode, int toastResId, String vCodeId) {
        this.errorCode = errorCode;
        this.toastResId = toastResId;
        this.vCodeId = vCodeId;
    }

    public static NetworkErrorType fromErrorCode(String errorCode) {
        // Scans all five constants in order; a null or unmatched code equals none of them and
        // gives UNKNOWN.
        for (NetworkErrorType type : values()) {
            if (type.errorCode.equals(errorCode)) return type;
        }
        return UNKNOWN; // 默认未知
    }

    /**
     * Only a SocketTimeoutException with a cause is classified, by a case-sensitive substring of
     * the cause's message. For example, a cause message of "Read timed out" gives READ_TIMEOUT.
     * String.valueOf turns a null message into "null", which matches nothing. NO_NETWORK is never
     * returned here.
     */
    public static NetworkErrorType resolveFromThrowable(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            if (t.getCause() != null) {
                String message = String.valueOf(t.getCause().getMessage());
                if (message.contains("connect timed out")) return CONNECT_TIMEOUT;
                else if (message.contains("Read timed out")) return READ_TIMEOUT;
                else if (message.contains("Write timed out")) return WRITE_TIMEOUT;
            }
        }
        return UNKNOWN;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getToastResId() {
        return toastResId;
    }

    public String getVCodeId() {
        return vCodeId;
    }
}
