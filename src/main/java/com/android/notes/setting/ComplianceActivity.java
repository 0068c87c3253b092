/*
 * Shows a filing record web page in a web view and falls back to a tappable tip view when there is
 * no network. loadBeianPage runs once from onCreate and again on each tap of the tip. Each run
 * switches which of the two views is visible before loading.
 */
package com.android.notes.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ErrorTipHelper;
import com.android.notes.utils.NavigationBarUtils;
import com.android.notes.utils.NetworkUtils;
import com.vivo.ic.webview.CommonWebView;

import settings.FromNotesAware;

/**
 * 跳转备案信息的页面
 */
public class ComplianceActivity extends FragmentActivity implements FromNotesAware {
    private boolean fromNotes = true;
    private CommonWebView webView;
    private TextView tipView;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fromNotes is read before super.onCreate, so isFromNotes already gives the real value to
        // anything that asks during the super call.
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compliance);
        NavigationBarUtils.adaptNavigationBar(this, findViewById(R.id.compliance_content_layout),
                true, true);
        webView = findViewById(R.id.compliance_browser);
        tipView = findViewById(R.id.loading_tip);
        loadBeianPage();
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBeianPage();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
        });
    }

    private void loadBeianPage() {

        ErrorTipHelper.getInstance();
        int netStatus  = NetworkUtils.getNetworkType();
        // A network type of -1 counts as offline. The error tip is shown, and the tip view
        // replaces the web view unless the activity is finishing.
        if (netStatus == -1 ) {
            ErrorTipHelper.getInstance().showTip(this, getString(R.string.not_network_tips));
            if (!isFinishing()) {
                tipView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        } else {
            if (webView != null && tipView != null) {
                tipView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Clearing the cache before each load makes a retry fetch the page again rather
                // than reuse a cached copy.
                webView.clearCache(true);
                webView.loadUrl("https://beian.miit.gov.cn/#/home");
            }
        }
    }
}
