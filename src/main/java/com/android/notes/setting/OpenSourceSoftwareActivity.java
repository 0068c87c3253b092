/*
 * Shows the open source license page in a web view. When offline, a blank view offers a retry or a
 * jump to system settings. onCreate fits the layout to the navigation bar, wires the toolbar's
 * back button and enables JavaScript, automatic window opening and DOM storage before the first
 * load. loadLicensePage builds the page address from night mode, app type, language and region.
 * Any link the page tries to follow is handed to an outside viewer.
 */
package com.android.notes.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.NotesBaseApplication;
import com.vivo.vsync.sdk.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NavigationBarUtils;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.RegionUtils2;
import com.android.notes.widget.NotesVToolbar;
import com.torviria.widget.blank.VBlankView;
import com.vivo.ic.webview.CommonWebView;

import java.util.Locale;

import appstate.AppStateUtils;
import com.android.notes.utils.ConfigChangeUtils;

public class OpenSourceSoftwareActivity extends FragmentActivity {

    private NotesVToolbar toolbar;
    /**
     * The application context, used here only for the night mode checks.
     */
    private Context context;
    private CommonWebView webView;
    private VBlankView blankView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_source_software_layout);

        context = NotesBaseApplication.getInstance().getApplicationContext();
        View rootView = findViewById(android.R.id.content).getRootView();
        webView = findViewById(R.id.open_source_browser);
        blankView = findViewById(R.id.loading_tip);
        toolbar = findViewById(R.id.about_notes_v_toolbar);
        // The first flag of the navigation bar adaptation is true only on pad or fold devices.
        NavigationBarUtils.adaptNavigationBar(this, rootView, DeviceUtils3.isPadDevice() || DeviceUtils3.isFoldDevice(), true);
        if (DeviceUtils3.shouldFitSystemBar()) {
            toolbar.setVToolbarFitSystemBarHeight(true);
        }
        toolbar.setMainTitleViewCenter(false);
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        loadLicensePage();
    }

    /**
     * Passed as a method reference for the blank view's second button, the one paired with the
     * go-to-settings text. It opens system settings through SyncUtils.
     */
    private static void syncNow(View view) {
        SyncUtils.openSystemSettings();
    }

    private void retryLoad(View view) {
        loadLicensePage();
    }

    private void loadLicensePage() {
        int netStatus = NetworkUtils.getNetworkType();
        // A network type of -1 means offline. While the activity is not finishing, the blank view
        // is rebuilt on each call with both buttons and an icon that matches the current night
        // mode.
        if (netStatus == -1) {
            if (!isFinishing()) {
                blankView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                new VBlankView.Builder(blankView)
                        .resetStyle()
                        .setButtonOrientation(Configuration.ORIENTATION_PORTRAIT)
                        .setText(getString(R.string.not_network_setting))
                        .setCenterButton(
                                getString(R.string.try_again), getString(R.string.goto_setting),
                                this::retryLoad,
                                OpenSourceSoftwareActivity::syncNow)
                        .setIconResource(ConfigChangeUtils.isNightMode(context) ?
                                R.drawable.torviria_vblankview_no_network_night_rom14_0 :
                                R.drawable.torviria_vblankview_no_network_rom14_0)
                        .build();
                blankView.showBlank();
            }
        } else {
            if (webView != null && blankView != null) {
                blankView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.clearCache(true);
                // The skin parameter is night in night mode and OS5 otherwise.
                String skin = ConfigChangeUtils.isNightMode(context) ? "night" : "OS5";
                String mainAppStr;
                String appTypeStr;
                // App type 3 selects the first package name with type=inner. Any other type
                // selects the second with type=export, and both then get platform=phone.
                if (AppStateUtils.getAppType() == 3) {
                    mainAppStr = "com.android.notes";
                    appTypeStr = "&type=inner";
                } else {
                    mainAppStr = "com.vivo.notes";
                    appTypeStr = "&type=export";
                }
                appTypeStr = appTypeStr + "&platform=phone";
                // The query follows name= in the URL. For app type 3 in English day mode it reads:
                // the first package name, &version= with the fixed version,
                // &type=inner&platform=phone&language=en&skin=OS5.
                String query = mainAppStr + "&version=5.4.0.107" + appTypeStr +
                        "&language=" + Locale.getDefault().getLanguage()
                        + "&skin="
                        + skin;
                String url = "https://ospo.vendor-a.example/outer/license/v2/detail?name=" + query;
                // Overseas regions use the second host with the same query.
                if (RegionUtils2.isOverseasRegion()) {
                    url = "https://ospo.vendor-b.example/outer/license/v2/detail?name=" + query;
                }

                webView.loadUrl(url);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent openIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        try {
                            startActivity(openIntent);
                        } catch (Exception e) {
                            LogUtils2.error("OpenSourceSoftwareActivity", "loadUrlOrShowNetDisconnect Exception", e);
                        }
                        return true;
                    }
                });
            }
        }
    }
}
