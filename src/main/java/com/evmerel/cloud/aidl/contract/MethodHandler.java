/*
 * Handles one kind of request: it receives every request bundle, picks work by methodName and
 * replies through the callback.
 */
package com.evmerel.cloud.aidl.contract;

import android.os.Bundle;

import com.evmerel.cloud.aidl.MultiAidlCallBack;

public interface MethodHandler {
    void handle(Bundle request, MultiAidlCallBack callBack);
}
