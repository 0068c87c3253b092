package com.vivo.ic.webview;

/**
 * Lets a web view client hand the page's JavaScript bridge to the view that shows the page.
 */
public interface IBridge {
    void addJavaHandler(CommonJsBridge bridge);
}
