/*
 * Client-side subclass of the base request exception; it keeps the same three fields and only
 * relabels toString with this class name.
 */
package com.android.notes.cloudsync.network;

public class OKHttpClientException extends OKHttpException {
    public OKHttpClientException(int errorCode, String errorMsg, String url) {
        super(errorCode, errorMsg, url);
    }

    @Override
    public String toString() {
        return "OKHttpClientException{mErrorCode=" + mErrorCode + ", mErrorMsg='" + mErrorMsg + "', mUrl='" + mUrl + "'}";
    }
}
