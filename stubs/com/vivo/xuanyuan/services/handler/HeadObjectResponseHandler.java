package com.vivo.xuanyuan.services.handler;

import com.vivo.xuanyuan.exception.XuanYuanError;
import com.vivo.xuanyuan.model.result.HeadObjectResult;

import cz.msebera.android.httpclient.Header;

/** Stand-in for the vendor object-storage SDK's object-information callbacks. */
public abstract class HeadObjectResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, HeadObjectResult result);

    public abstract void onFailure(int statusCode, XuanYuanError error, Header[] headers, String body, Throwable throwable);
}
