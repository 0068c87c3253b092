/*
 * Shows the new-function settings list. onCreate styles the window, can switch auto-account on
 * from an intent extra, sets up the title bar and list, and adds a footer whose click opens the
 * user-instructions screen. Permission results go to the list adapter as long as the activity is
 * not finishing.
 */
package com.android.notes.newfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.R;
import com.android.notes.UserInstructionsActivity;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;

public class NewFunctionActivity extends NotesBaseHoldingActivity {

    private NewFunctionSettingListAdapter adapter;
    private ListView listView;
    private Button backButton;
    private TextView policyCheckView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("NewFunctionActivity", "onClick");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("NewFunctionActivity", "NewFunctionActivity onCreate");
        setContentView(R.layout.activity_new_function);
        if (null != getWindow()) {
            // ROM 5.0 and later use a white drawable background and a white navigation bar;
            // earlier versions use a grey background colour.
            if (StaticUtils.getRomVersion() >= 5.0F) {
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            } else {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            }
        }
        // Runs before initViews, so the adapter is built after the stored auto-account flag may
        // already have been set.
        handleAutoAccountExtra();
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

    private void handleAutoAccountExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isAutoAcctount = intent.getBooleanExtra("extra_is_auto_account_key", false);
            Logger.debug("NewFunctionActivity", "isAutoAcctount: " + isAutoAcctount);
            // Unlike the auto-account settings screen, which only logs this extra, a true value
            // here saves auto-account as on; false leaves the stored setting unchanged.
            if (isAutoAcctount) {
                AutoBillUtils.setAutoAccountChecked(this, true); //将自动账单打开
            }
        }
    }

    private void initViews() {
        // titleView is prepared by initTitleView in the base activity, which onCreate calls first.
        titleView.setCenterText(getString(R.string.new_function));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(backClickListener);
        StaticUtils.switchViewNightMode(backButton, 0);
        adapter = new NewFunctionSettingListAdapter(this);
        // Items are loaded before setAdapter, so the first layout already has rows.
        adapter.reloadItems();
        listView = findViewById(R.id.function_list);
        listView.setAdapter(adapter);
        View footview = LayoutInflater.from(this).inflate(R.layout.activity_new_function_footview, null);
        // The footer is added after setAdapter; the policy link belongs to the footer view, so it
        // is looked up there and not in the activity layout.
        listView.addFooterView(footview);
        policyCheckView = footview.findViewById(R.id.new_function_policy_check);
        policyCheckView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInstructions();
            }
        });
    }

    private void openUserInstructions(){
        Intent i = new Intent(this, UserInstructionsActivity.class);
        startActivity(i);
    }
}
