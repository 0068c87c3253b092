/*
 * Connects WebView events to an optional WebCallBack. The constructor hands the page's JavaScript
 * bridge to an IBridge. With CommonWebView as the bridge, this turns JavaScript on and adds the
 * bridge under CommonJsBridge.JS_NAME. Page start, finish, error and url loading are forwarded
 * only while a callback is set. The account getters return no value by default.
 */
package com.vivo.ic.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Web view client of the app's pages: passes page events on to a {@link WebCallBack}, registers
 * the page's JavaScript bridge and answers the page's account questions (none by default).
 */
public class HtmlWebViewClient extends WebViewClient {
    protected Context mContext;
    protected IBridge mBridge;
    protected CommonWebView mWebView;
    private WebCallBack mWebCallBack;

    public HtmlWebViewClient(Context context) {
        // With no bridge, no JavaScript interface is added.
        this(context, null, null);
    }

    /**
     * buildJsInterface runs inside this constructor, before a subclass's own fields are assigned,
     * so an override must not depend on them.
     */
    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        mContext = context;
        mBridge = bridge;
        mWebView = webView;
        if (bridge != null) {
            bridge.addJavaHandler(buildJsInterface());
        }
    }

    public void setWebCallBack(WebCallBack callBack) {
        mWebCallBack = callBack;
    }

    /**
     * The bridge the page may call; subclasses give their own.
     */
    protected CommonJsBridge buildJsInterface() {
        return new CommonJsBridge();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without a callback this returns false, and WebView loads the url itself.
        if (mWebCallBack != null) {
            // shouldHandleUrl is asked first; if it claims the url, shouldOverrideUrlLoading is
            // not called, and returning true stops WebView from loading it.
            if (mWebCallBack.shouldHandleUrl(url)) {
                return true;
            }
            return mWebCallBack.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mWebCallBack != null) {
            mWebCallBack.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mWebCallBack != null) {
            mWebCallBack.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mWebCallBack != null) {
            // Only the failing url is passed on; the error code and description go only to super.
            mWebCallBack.onReceiverdError(failingUrl);
        }
    }

    /**
     * Account answers default to no value, and isLogin to false; subclasses supply real ones.
     */
    public String getUserName() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUfsid() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getElapsedtime() {
        return null;
    }

    public boolean isLogin() {
        return false;
    }

    public String getOpenId() {
        return null;
    }

    /**
     * The default ignores webInfo and gives no cookie value.
     */
    public String getValueForCookies(HashMap<String, String> webInfo) {
        return null;
    }
}
