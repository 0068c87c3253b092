package com.vivo.ic.webview;

import android.webkit.WebView;

/**
 * Page events the web view clients pass on to the screen that hosts the page.
 */
public interface WebCallBack {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);

    boolean onVideoStart(String videoUrl);

    void onBackToLastEmptyPage();

    void onGoBack();

    boolean shouldHandleUrl(String url);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceiverdError(String url);

    boolean shouldOverrideUrlLoading(WebView webView, String url);
}
