package com.evmerel.cloud.aidl.contract;

public interface ClientCallback {
    void onSuccess(Object obj);
    void onError(int code, String msg);

}
