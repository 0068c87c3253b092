/*
 * Server-side counterpart of the client exception: it passes the same three fields to the base
 * constructor and labels toString with this class name.
 */
package com.android.notes.cloudsync.network;

public class OKHttpServerException extends OKHttpException {
    public OKHttpServerException(int errorCode, String errorMsg, String url) {
        super(errorCode, errorMsg, url);
    }

    @Override
    public String toString() {
        return "OKHttpServerException{mErrorCode=" + this.mErrorCode + ", mErrorMsg='" + this.mErrorMsg + "', mUrl='" + this.mUrl + "'}";
    }
}
