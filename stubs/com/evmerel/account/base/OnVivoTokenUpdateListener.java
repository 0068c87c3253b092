package com.evmerel.account.base;

/** Stand-in for the account SDK's listener for the account token's validity. */
public interface OnVivoTokenUpdateListener {
    void onVivoTokenUpdate(boolean validToken);
}
