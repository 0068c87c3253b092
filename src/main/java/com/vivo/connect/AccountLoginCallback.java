package com.vivo.connect;

/**
 * Result of the account login prompt shown by showAccountLoginPrompt.
 */
public interface AccountLoginCallback {
    void onAccountLogin(int result);
}
