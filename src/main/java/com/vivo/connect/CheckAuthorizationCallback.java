package com.vivo.connect;

/**
 * Answer of the authorization prompt: initiative is true when the user opened it.
 */
public interface CheckAuthorizationCallback {
    void onResult(boolean initiative);
}
