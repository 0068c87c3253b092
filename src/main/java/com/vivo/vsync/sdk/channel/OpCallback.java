package com.vivo.vsync.sdk.channel;

import com.vivo.vsync.sdk.ErrorCode;

/** Outcome of an operation on the link. */
public interface OpCallback<S, F> {
    void onSuccess(S data);

    void onFail(ErrorCode errorCode, F data);
}
