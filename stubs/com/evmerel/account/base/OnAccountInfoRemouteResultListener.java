package com.evmerel.account.base;

/** Stand-in for the account SDK's listener for account information (a JSON result with "stat"). */
public interface OnAccountInfoRemouteResultListener {
    void onAccountInfoResult(String result);
}
