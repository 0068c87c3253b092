package com.vivo.connect;

/**
 * Result of bind and unbind.
 */
public interface BindCallback {
    void onBindResult(BindResult result);
}
