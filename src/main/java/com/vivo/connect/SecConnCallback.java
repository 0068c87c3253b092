package com.vivo.connect;

/**
 * Result of switching to a secure connection.
 */
public interface SecConnCallback {
    void onSecConnResult(SecConnResult result);
}
