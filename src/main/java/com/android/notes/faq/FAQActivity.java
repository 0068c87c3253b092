/*
 * Shows an FAQ web page in a CommonWebView and replaces it with a retry view when loading fails.
 * The address comes either from a deep link (scheme vivonotes, host noteshost, query parameter
 * url), which is kept only for two fixed hosts, or from the "loadUrl" extra. parseIntent runs once
 * from onCreate: it gives the address an http prefix and a '?', optionally seeds cookies from the
 * extras, adds a night skin parameter, and loads the page. onNewIntent runs the same steps for a
 * later deep link. currentUrl keeps the address without the skin parameter so applyNightMode can
 * restore it.
 */
package com.android.notes.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.vivo.ic.webview.CommonJsBridge;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebChromeClient;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.IBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FAQActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "FAQActivity";

    private CommonWebView webView;

    /**
     * faq url
     */
    private String url;

    /**
     * url without the night skin parameter
     */
    private String currentUrl;

    /**
     * Kept so camera permission results from onRequestPermissionsResult can be passed back to it.
     */
    private FaqWebChromeClient chromeClient;

    private Intent intent;

    private TextView errorView;

    /**
     * The no-network dialog; showNetworkDialog reuses it and onDestroy dismisses it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_main);
        webView = findViewById(R.id.webview);
        errorView = findViewById(R.id.error_view);
        errorView.setOnClickListener(this);
        webView.clearCache(true);
        chromeClient = new FaqWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // webView is passed twice, as the IBridge and as the host view, which the constructor
        // signature requires.
        webView.setWebViewClient(new FaqWebViewClient(this, webView, webView));
        webView.enableCookie(false);
        // 为WebView禁止文件访问
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Must run after the clients are set, because it ends by loading the page.
        parseIntent();
    }

    private void parseIntent() {
        intent = this.getIntent();
        boolean needUniversalCookie = intent.getBooleanExtra("needCookie", false);
        NoteLog.debug(TAG, "need_cookie=" + needUniversalCookie);

        /**
         * 将被deeplink使用
         */
        Uri uri = intent.getData();
        // For a deep link, faqUrl returns null for a missing or off-host address, which ends the
        // activity. finish() does not return, so the rest of this method still runs, but each
        // later step skips an empty url.
        if (isDeepLinkUri(uri)) {
            url = faqUrl(uri.getQueryParameter("url"));
            if (TextUtils.isEmpty(url)) {
                NoteLog.debug(TAG, "deeplink url is wrong, finish.");
                finish();
            }
            NoteLog.debug(TAG, "deeplink's url:" + url);
        } else {
            url = intent.getStringExtra("loadUrl");
        }

        // 保证url的正确性
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            // The trailing '?' lets applyNightMode append "&skin=night" as a query parameter.
            if (!url.contains("?")) {
                url = url + "?";
            }
        }

        // Cookies are set before loadPage so that the first request already carries them.
        if (needUniversalCookie) {
            NoteLog.debug(TAG, "mCurrentLoadUrl=" + url);
            syncCookies(url, intent.getExtras());
        }
        // Saved before applyNightMode adds the skin parameter.
        currentUrl = url;
        applyNightMode();
        loadPage();
    }

    private void applyNightMode() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (Settings.System.getInt(NotesApplication.getInstance().getContentResolver(), "vivo_nightmode_used") == 1) {
                if (url.endsWith("#/")) {
                    url = url.substring(0, url.length() - 2);
                }
                url += "&skin=night";
            } else {
                url = currentUrl;
            }
        } catch (Settings.SettingNotFoundException e) {
            NoteLog.errorWithTrace(TAG, "SettingNotFoundException", e);
        }
    }

    /**
     * Does nothing for an empty url or null extras. Otherwise it removes every existing cookie and
     * then sets one "name=value;path=/;" cookie for each extra that is present. On Android Q and
     * later it uses the oaid, vaid and aaid extras; below Q it uses imei. The version, model and
     * av extras are used on every version.
     */
    private void syncCookies(String url, Bundle extras) {
        if (!TextUtils.isEmpty(url) && null != extras) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String settingParam = "path=/;";
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                String oaid = extras.getString("vvc_oaid", null);
                if (null != oaid) {
                    String cookieValue = "vvc_oaid=" + oaid + ";" + settingParam;
                    cookieManager.setCookie(url, cookieValue);
                }
                String vaid = extras.getString("vvc_vaid", null);
                if (null != vaid) {
                    String cookieValue = "vvc_vaid=" + vaid + ";" + settingParam;
                    cookieManager.setCookie(url, cookieValue);
                }
                String aaid = extras.getString("vvc_aaid", null);
                if (null != aaid) {
                    String cookieValue = "vvc_aaid=" + aaid + ";" + settingParam;
                    cookieManager.setCookie(url, cookieValue);
                }
            } else {
                String imei = extras.getString("vvc_imei", null);
                if (null != imei) {
                    String cookieValue = "vvc_imei=" + imei + ";" + settingParam;
                    cookieManager.setCookie(url, cookieValue);
                }
            }
            String appVersion = extras.getString("vvc_app_version", null);
            if (null != appVersion) {
                String cookieValue = "vvc_app_version=" + appVersion + ";" + settingParam;
                cookieManager.setCookie(url, cookieValue);
            }
            String model = extras.getString("vvc_model", null);
            if (null != model) {
                String cookieValue = "vvc_model=" + model + ";" + settingParam;
                cookieManager.setCookie(url, cookieValue);
            }
            String av = extras.getString("vvc_av", null);
            if (null != av) {
                String cookieValue = "vvc_av=" + av + ";" + settingParam;
                cookieManager.setCookie(url, cookieValue);
            }
            // Flushes the cookies just set to storage before the page loads.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Undoes pauseTimers from onPause; WebView timers are shared by every WebView in the
            // process.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /**
         * 重新获取url，处理多次被deeplink启动的场景
         */
        boolean handle = handleDeepLinkIntent(intent);
        if (handle) {
            // 保证url的正确性
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (!url.contains("?")) {
                url = url + "?";
            }
            // Drops the previous page's cache and cookies before the new address loads.
            webView.clearCache(true);
            CookieManager.getInstance().removeAllCookie();
            StaticUtils.loadNightModeFromRes();
            currentUrl = url;
            applyNightMode();
            loadPage();
        }
    }

    /**
     * 加载页面
     *
     */
    protected void loadPage() {
        // An empty or null url loads nothing, so the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            NoteLog.debug(TAG, "url=" + url);
            webView.loadUrl(url);
        }
    }

    /**
     * 处理deeplink
     *
     */
    private boolean handleDeepLinkIntent(Intent intent) {
        Uri uri = intent.getData();
        if (isDeepLinkUri(uri)) {
            url = faqUrl(uri.getQueryParameter("url"));
            if (!TextUtils.isEmpty(url)){
                return true;
            } else {
                NoteLog.debug(TAG, "deeplink url is wrong, finish.");
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        notifyCameraPermission(requestCode, permissions, grantResults);
    }

    private void notifyCameraPermission(int requestCode, String[] permissions, int[] grantResults) {
        // Calls onCameraPermissionGranted once for each leading granted result and stops at the
        // first denial. The only request made is for the single CAMERA permission, so a grant
        // gives one call. An empty result array, as when the request is cancelled, gives no call.
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
            chromeClient.onCameraPermissionGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webView != null) {
            // Passes every result on to the web view, whatever the request code.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }

        if (webView != null) {
            // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
            // one.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops loading and detaches both clients before destroy(), so no callback reaches the
            // activity after it is torn down.
            webView.stopLoading();
            webView.removeAllViews();

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while the page is visible. With the error view
        // showing, back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && errorView.getVisibility() != View.VISIBLE) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        // A network type of -1 is treated as no connection. On retry, clearHistory keeps back from
        // returning to the failed entry.
        if (NetworkHelper.getInstance().getNetworkType() != -1) {
            errorView.setVisibility(View.GONE);
            webView.clearHistory();
            loadPage();
        } else {
            showNetworkDialog();
        }
    }

    private void showNetworkDialog() {
        // Builds a new dialog only when none is showing; the old instance is passed to the helper.
        if (dialog == null || !dialog.isShowing()) {
            dialog = NetworkHelper.getInstance().createNoNetworkDialog(this, dialog);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * a deep link's url, kept only on the FAQ hosts the app itself opens; null otherwise
     */
    private static String faqUrl(String url) {
        String host = url == null ? null : Uri.parse(url.startsWith("http") ? url : "http://" + url).getHost();
        return "faq.example".equals(host) || "faq.notes.example".equals(host) ? url : null;
    }

    private boolean isDeepLinkUri(Uri uri) {
        if (uri != null) {
            // Scheme and host must match exactly; TextUtils.equals handles a null scheme or host.
            return TextUtils.equals(uri.getScheme(), "vivonotes") && TextUtils.equals(uri.getHost(), "noteshost");
        }
        return false;
    }

    /**
     * Web client that swaps between the page and the error view and supplies empty account data to
     * the bridge.
     */
    private class FaqWebViewClient extends HtmlWebViewClient {

        /**
         * WeakReference to activity
         */
        private WeakReference<FAQActivity> activityRef = null;

        FaqWebViewClient(Context context, IBridge viewBridge, CommonWebView viewHost) {
            super(context, viewBridge, viewHost);
            // Set only when the context is an Activity; onCreate passes the activity itself.
            if (context != null && (context instanceof Activity)) {
                activityRef = new WeakReference<>((FAQActivity) context);
            }
        }

        @Override
        protected CommonJsBridge buildJsInterface() {
            // The page's login and share calls do nothing. webViewFull calls fullScreen with
            // false, and only while the activity is still alive.
            return new CommonJsBridge() {
                @Override
                public void login(String callbackId, String param) {
                    // Do nothing
                }

                @Override
                public void share(String callbackId, String param) {
                    // Do nothing
                }

                @Override
                public void webViewFull(String callbackId, String param) {
                    final FAQActivity activity = activityRef.get();
                    if (null != activity) {
                        HtmlWebChromeClient.fullScreen(activity, false, null);
                    }
                }
            };
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Before each navigation, shows the web view and hides the error view again, so a link
            // followed after a failure is visible. The loading decision itself is left to super.
            FAQActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.errorView.getVisibility() != View.GONE) {
                    activity.errorView.setVisibility(View.GONE);
                }
                if (activity.webView.getVisibility() != View.VISIBLE) {
                    activity.webView.setVisibility(View.VISIBLE);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            NoteLog.debug(FAQActivity.TAG, "---onReceivedError---");
            FfpmReporter.reportEventDetailed("10065_6", 2, 1, "10065_6_7", "faq", 6, "FAQ WebView Load Fail! " + "errorCode: " + errorCode + ",description: " + description);
            try {
                view.stopLoading();
            } catch (Exception e) {
                NoteLog.error(FAQActivity.TAG, e.toString());
            }
            FAQActivity activity = activityRef.get();
            if (activity != null) {
                activity.errorView.setVisibility(View.VISIBLE);
                activity.webView.setVisibility(View.GONE);
            }
        }

        /**
         * This account hook and the ones below return empty values, false or null, so the page
         * always sees no signed-in user.
         */
        @Override
        public String getToken() {
            return "";
        }

        @Override
        public String getOpenId() {
            return "";
        }

        @Override
        public String getUserName() {
            return "";
        }

        @Override
        public String getUfsid() {
            return "";
        }

        @Override
        public String getElapsedtime() {
            return "";
        }

        @Override
        public String getImei() {
            return "";
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public String getValueForCookies(HashMap<String, String> hashMap) {
            return null;
        }
    }


}
