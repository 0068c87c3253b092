package com.evmerel.account.base;

/** Stand-in for the account SDK's listener for a password check (a JSON result with "stat"). */
public interface OnPasswordInfoVerifyListener {
    void onPasswordInfoVerifyResult(String result);
}
