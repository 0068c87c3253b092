/*
 * Hosts the automatic-bill settings screen. onCreate styles the window, sets up the title bar,
 * creates an AutoAccountSettingAdapter for the list and registers one content observer on two
 * AI-assistant settings URIs. When either observed switch reports off, the observer passes that to
 * the adapter, which saves the change and can rebuild its rows. Permission results go to the
 * adapter, and onDestroy reports the final switch states as an event before it unregisters the
 * observer, so registration and unregistration span the activity's lifetime.
 */
package com.android.notes.newfunction;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.R;
import com.android.notes.newfunction.autobill.AiePrivacySwitchApi;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

public class AutoAccountSettingActivity extends NotesBaseHoldingActivity {

    private ListView listView;
    private Button backButton;
    private AutoAccountSettingAdapter adapter;
    private SettingsContentObserver settingsObserver;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("AutoAccountSettingActivity", "onClick");
            finish();
        }
    };

    /**
     * The intent is wrapped at most once: setIntent stores the wrapped instance, so later calls
     * find a SecurityWrappedIntent and return it without wrapping again.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("AutoAccountSettingActivity", "AutoAccountSettingActivity onCreate");
        setContentView(R.layout.activity_new_function);
        // getWindow may return null here; ROM 5.0 or later gets the white drawable background and
        // a white navigation bar, and older versions get a grey background colour.
        if (null != getWindow()) {
            if (StaticUtils.getRomVersion() >= 5.0F) {
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            } else {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            }
        }
        logAutoAccountExtra();
        // initTitleView comes from the base activity and must run before initViews, which reads
        // titleView; registering the observer last means the adapter it updates already exists.
        initTitleView();
        initViews();
        registerSettingsObserver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive after finishing has started are dropped and never reach the adapter.
        if (!isFinishing()) {
            adapter.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void logAutoAccountExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isAutoAcctount = intent.getBooleanExtra("extra_is_auto_account_key", false);
            Logger.debug("AutoAccountSettingActivity", "isAutoAcctount: " + isAutoAcctount);
        }
    }

    private void initViews() {
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(getString(R.string.bill_start));
        titleView.setBackgroundColor(getColor(R.color.white));
        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(backClickListener);
        StaticUtils.switchViewNightMode(backButton, 0);
        // loadItems fills the rows before setAdapter, so the first draw needs no change
        // notification.
        adapter = new AutoAccountSettingAdapter(this);
        adapter.loadItems();
        listView = findViewById(R.id.function_list);
        StaticUtils.setListHoldingMode(listView, false);
        listView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each status is sent as "1" or "0" from the settings stored at destroy time, and
        // wallet_status is always "0" here.
        VcdAssistantUtils.sendEventWithVarargs("045|001|01|040", true,
                "charge_status", AutoBillUtils.isAutoAccountChecked(AutoAccountSettingActivity.this) ? "1" : "0",
                "message_status", AutoBillUtils.isSourceOn(AutoAccountSettingActivity.this, 0) ? "1" : "0",
                "wallet_status", "0",
                "alipay_status", AutoBillUtils.isSourceOn(AutoAccountSettingActivity.this, 1) ? "1" : "0");
        unregisterSettingsObserver();
    }

    /**
     * 注册AI助手的用户隐私权限以及信息来源设置
     */
    private void registerSettingsObserver() {
        settingsObserver = new SettingsContentObserver();
        getContentResolver().registerContentObserver(AiePrivacySwitchApi.privacySwitchUri,
                false, settingsObserver);
        // With notifyForDescendants false, only changes reported for these exact URIs reach the
        // observer, not changes for URIs beneath them.
        getContentResolver().registerContentObserver(AiePrivacySwitchApi.infoSourceSwitchUri,
                false, settingsObserver);
    }

    /**
     * 反注册AI助手的用户隐私权限以及信息来源设置
     */
    private void unregisterSettingsObserver() {
        // A single observer instance serves both URIs, so this one call removes both
        // registrations.
        getContentResolver().unregisterContentObserver(settingsObserver);
    }


    /**
     * A Handler built with no looper binds to the current thread's looper; the observer is created
     * in onCreate, so onChange runs on the main thread and can touch the adapter's views.
     */
    private class SettingsContentObserver extends ContentObserver {

        SettingsContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null) {
                // compareTo returns 0 when the reported URI equals the observed one; a null URI is
                // ignored completely.
                if (uri.compareTo(AiePrivacySwitchApi.privacySwitchUri) == 0) { // 用户隐私权限协议设置
                    boolean aieSwitch = AiePrivacySwitchApi.
                            isPrivacySwitchOn(getApplicationContext());
                    Logger.debug("AutoAccountSettingActivity",
                            "SettingsContentObserver - aieSwitch: " + aieSwitch);
                    // Only the switch turning off is acted on; when it reports on, nothing changes
                    // here.
                    if (!aieSwitch) {
                        if (adapter != null) {
                            //用户隐私权限协议设置，取消关闭自动账单开关
                            adapter.setAutoAccountEnabled(false);
                        }
                    }
                } else if (uri.compareTo(AiePrivacySwitchApi.infoSourceSwitchUri) == 0) { // 信息启用开关
                    boolean aieAlipaySwitch = AiePrivacySwitchApi.
                            isInfoSourceSwitchOn(getApplicationContext());
                    Logger.debug("AutoAccountSettingActivity", "SettingsContentObserver - aieAlipySwitch: " + aieAlipaySwitch);
                    // Source 1 is switched off in storage before the auto-account flag, so if
                    // setAutoAccountEnabled rebuilds the rows, they already read the new source
                    // state.
                    if (!aieAlipaySwitch) {
                        if (adapter != null) {
                            //信息启用开关切换，将支付宝自账单关闭
                            AutoBillUtils.changeAlipayState(getApplicationContext(), false);
                            adapter.setAutoAccountEnabled(false);
                        }
                    }
                }
            }
        }

    }

}
