/*
 * Runs the "other" settings screen with three entries. The user agreement and privacy policy
 * entries each open UserInstructionsActivity with a boolean extra that selects the document, and
 * save a flag that hides that entry's red dot. The storage location entry asks a file manager to
 * open the export path. onCreate must run initPreferences before onResume reads the entry fields.
 * context and storagePath are set later in onCreate, but the click listeners only read them when
 * an entry is clicked.
 */
package com.android.notes.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.UserInstructionsActivity;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.NotesPreference;
import com.android.notes.widget.NotesTitleView;

/**
 * Also serves as the list's scroll listener for the title divider.
 */
public class PrivacyAgreementSettingActivity extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, AbsListView.OnScrollListener {

    private final static String TAG = "PrivacyAgreementSettingActivity";

    /**
     * Read once in onCreate from StorageManager2.getExportPath; the storage location listener
     * reads it when clicked.
     */
    private String storagePath;//路径

    private NotesPreference storageLocation;//存储位置
    private NotesPreference userAgreement;//用户协议
    private NotesPreference privacyPolicy;//隐私政策

    /**
     * Application context, used to build the document intents and to read the red-dot flags in
     * onResume.
     */
    private Context context;

    private NotesTitleView titleView;
    private Button leftButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "---onCreate---");
        // The layout must contain R.id.note_title and android.R.id.list, since initTitleBar and
        // the list setup below look them up.
        super.setContentView(R.layout.layout_setting_no_statement);
        addPreferencesFromResource(R.xml.privacy_agreement_setting);

        // Runs before initPreferences, and both run after addPreferencesFromResource so that
        // findPreference can resolve the keys.
        initTitleBar();
        initPreferences();

        context = getApplicationContext();
        storagePath = StorageManager2.getInstance(context).getExportPath();

        StaticUtils.loadNightModeFromRes();
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setOnScrollListener(this);
        StaticUtils.setListHoldingMode(list, false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved flags mean "already viewed", so a true flag hides the dot and false shows it.
        if (NotesUtils.isPrivacyPolicyRedDot(context)) {
            privacyPolicy.setShowRedDot(false);
        } else {
            privacyPolicy.setShowRedDot(true);
        }

        if (NotesUtils.isServiceAgreementRedDot(context)) {
            userAgreement.setShowRedDot(false);
        } else {
            userAgreement.setShowRedDot(true);
        }

        Logger.debug(TAG, "-----onResume-----");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "-----onDestroy-----");
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == userAgreement) {
            //用户协议
            Intent intent = new Intent(context, UserInstructionsActivity.class);
            intent.putExtra("is_serviceAgreement", true);
            startActivity(intent);
            // Saving true here means the next onResume hides this entry's red dot.
            NotesUtils.saveServiceAgreementRedDot(this,true);
        } else if (preference == privacyPolicy) {
            //隐私政策
            Intent intent = new Intent(context, UserInstructionsActivity.class);
            intent.putExtra("is_privacyPolicy", true);
            startActivity(intent);
            NotesUtils.savePrivacyPolicyRedDot(this,true);
        }
        return true;
    }

    private void initTitleBar() {
        Logger.debug(TAG, "<initTitleAndHolding>");
        titleView = (NotesTitleView) findViewById(R.id.note_title);
        titleView.setCenterText(getString(R.string.bill_other));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        StaticUtils.switchViewNightMode(leftButton, 0);

    }

    private void initPreferences() {
        Logger.debug(TAG, "<initResourceRefs>");

        storageLocation = (NotesPreference) findPreference("storage_location");
        userAgreement = (NotesPreference) findPreference("user_agreement");
        privacyPolicy = (NotesPreference) findPreference("privacy_policy");

        userAgreement.setOnPreferenceClickListener(this);
        privacyPolicy.setOnPreferenceClickListener(this);

        // Uses NotesPreference's own storage location click hook instead of onPreferenceClick.
        storageLocation.setStorageLocationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the export path and directBack=true as extras. If no activity handles the
                // action, the exception is logged and the screen stays open.
                Intent intent = new Intent("com.android.filemanager.FILE_OPEN");
                intent.putExtra("FilePathToBeOpenAfterScan", storagePath);
                intent.putExtra("directBack", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.errorWithTrace(TAG, "---jump to WenJianGuanLi FAILED---", e);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The divider is shown whenever the list is not at its top.
        if (titleView != null) {
            titleView.showDivider(! StaticUtils.isListAtTop(view, firstVisibleItem));
        }
    }
}
