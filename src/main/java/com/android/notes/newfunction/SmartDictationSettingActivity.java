/*
 * Shows the dictation-preference list through a SmartDictationSettingAdapter, with the same window
 * styling and back-button title bar as the other settings screens. The adapter rebuilds its rows
 * on each configuration change and receives permission results while the activity is not
 * finishing. Each resume can also show the access-tips dialog.
 */
package com.android.notes.newfunction;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.R;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

public class SmartDictationSettingActivity extends NotesBaseHoldingActivity {

    private ListView listView;
    private Button backButton;
    private SmartDictationSettingAdapter adapter;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("SmartDictationSettingActivity", "onClick");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("SmartDictationSettingActivity", "SmartDictationSettingActivity onCreate");
        setContentView(R.layout.activity_new_function);
        if (null != getWindow()) {
            // getWindow may be null; ROM 5.0 or later gets white backgrounds and older versions a
            // grey one.
            if (StaticUtils.getRomVersion() >= 5.0F) {
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            } else {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            }
        }
        // initTitleView must come first because initViews configures titleView.
        initTitleView();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!isFinishing()) {
            adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(getString(R.string.dictation_preferences));
        titleView.setBackgroundColor(getColor(R.color.white));
        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(backClickListener);
        StaticUtils.switchViewNightMode(backButton, 0);
        adapter = new SmartDictationSettingAdapter(this, this);
        adapter.reloadItems();
        listView = findViewById(R.id.function_list);
        // setListHoldingMode is called with false before the adapter is set, the same as on the
        // auto-account screen.
        StaticUtils.setListHoldingMode(listView, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is still null if a change arrives before initViews; otherwise refreshItems
        // rebuilds the rows under the new configuration.
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so the tips dialog can show again on
        // returning from another screen while shouldPopupAccessTips still holds.
        if (NotesUtils.shouldPopupAccessTips(NotesApplication.getInstance().getApplicationContext())) {
            NotesUtils.showAccessTipsDialog(this);
        }
    }
}
