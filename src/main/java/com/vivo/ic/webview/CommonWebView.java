package com.vivo.ic.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web view of the app's web pages (FAQ, licences, compliance, wallpapers).
 * Every page is loaded from the host named by the system property {@link #HOST_PROPERTY}
 * (this machine by default): the scheme and host of a page address are replaced, the path and
 * query are kept.
 */
public class CommonWebView extends WebView implements IBridge {
    public static final String HOST_PROPERTY = "notes.web.host";
    private static final String DEFAULT_HOST = "http://localhost";

    private WebChromeClient chromeClient;

    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public void addJavaHandler(CommonJsBridge bridge) {
        if (bridge != null) {
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(bridge, CommonJsBridge.JS_NAME);
        }
    }

    public void enableCookie(boolean enable) {
        CookieManager.getInstance().setAcceptCookie(enable);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(toLocalHost(url));
    }

    /**
     * Gives a file chooser result back to the chrome client that asked for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient instanceof HtmlWebChromeClient) {
            ((HtmlWebChromeClient) chromeClient).onActivityResult(requestCode, resultCode, data);
        }
    }

    static String toLocalHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return url;
        }
        Uri host = Uri.parse(System.getProperty(HOST_PROPERTY, DEFAULT_HOST));
        return uri.buildUpon().scheme(host.getScheme()).encodedAuthority(host.getEncodedAuthority())
                .build().toString();
    }
}
