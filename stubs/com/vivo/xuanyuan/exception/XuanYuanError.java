package com.vivo.xuanyuan.exception;

/** Stand-in for the vendor object-storage SDK's error: a code and a message. */
public class XuanYuanError {
    private final int errorCode;
    private final String errorMessage;

    public XuanYuanError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
