package com.android.notes.notesbill.net;

import com.google.gson.annotations.SerializedName;

/**
 * The result part of a wallet server answer: Gson maps the "code" and "msg" JSON keys onto these
 * fields. "0" is success.
 */
public class NetworkResult {

    @SerializedName("msg")
    private String mMessage;
    @SerializedName("code")
    private String mCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
