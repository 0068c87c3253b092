package com.evmerel.account.base;

/** Stand-in for the account SDK's listener for the account photo. */
public interface OnAccountPhotoDataListener {
    void onPhotoLoad(int code, String accountPhotoUrl);

    void onPhotoError(int code, String msg);
}
