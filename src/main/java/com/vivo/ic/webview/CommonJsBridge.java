package com.vivo.ic.webview;

import android.webkit.JavascriptInterface;

/**
 * The calls a page may make into the app. Each call gets the page's callback id and its
 * parameter; the defaults do nothing.
 */
public class CommonJsBridge {
    /**
     * Name under which the bridge is visible to the page.
     */
    public static final String JS_NAME = "AppWebClient";

    @JavascriptInterface
    public void login(String callbackId, String param) {
    }

    @JavascriptInterface
    public void share(String callbackId, String param) {
    }

    @JavascriptInterface
    public void webViewFull(String callbackId, String param) {
    }
}
