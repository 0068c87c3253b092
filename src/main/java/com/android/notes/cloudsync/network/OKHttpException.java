/*
 * Checked exception that carries a numeric error code, a message and the request URL, with getters
 * for each. Subclasses separate client failures from server failures and change only the toString
 * label.
 */
package com.android.notes.cloudsync.network;

public class OKHttpException extends Exception {
    /**
     * Package-private, so the subclasses in this package read these fields directly in their
     * toString methods.
     */
    int mErrorCode;
    String mErrorMsg;
    String mUrl;

    public OKHttpException(int errorCode, String errorMsg, String url) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
        this.mUrl = url;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    public String getUrl() {
        return this.mUrl;
    }

    @Override
    public String toString() {
        return "OkHttpException{mErrorCode=" + this.mErrorCode + ", mErrorMsg='" + this.mErrorMsg + "', mUrl='" + this.mUrl + "'}";
    }
}
