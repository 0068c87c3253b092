/*
 * Settings screen with two checkbox preferences: an auto-account switch and a bill-encryption
 * switch, each stored as a "true"/"false" string through DbUtils in the notes database. The
 * auto-account entries are removed from the "base" group when BILL_PACKAGE is missing or older
 * than DisplayUtils.MIN_AI_ENGINE_VERSION. Toggling auto-account stores the value, reports a
 * statistics event, updates BillPrefs and sends a broadcast aimed at that package. Toggling
 * encryption instead opens a lock-setup screen in the settings app for a result, and the new state
 * is stored only when that screen returns OK. A close-system-dialogs receiver finishes the screen
 * on home or recent-apps.
 */
package com.android.notes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.VivoCheckBoxPreference;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.android.notes.autolink.AutoLinkHelper;
import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.vcd.NotesStatistics;
import com.android.notes.utils.BillPrefs;
import com.android.notes.utils.DbKeyProvider;
import com.android.notes.utils.DbUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.widget.NotesTitleView;

import java.util.HashMap;
import java.util.Map;

public class HiboardSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private String TAG = "HiboardSettingActivity";

    private VivoCheckBoxPreference autoAccountPref;
    private Preference autoAccountTipsPref;
    private PreferenceCategory blankTipsCategory;
    private VivoCheckBoxPreference billEncryptPref;
    private NotesTitleView titleView;
    private Button leftButton;
    private HomeKeyReceiver closeDialogReceiver;

    /**
     * Package that is checked for presence and version, and the only recipient of the two
     * broadcast actions below.
     */
    private static final String BILL_PACKAGE = "com.vivo.aiengine";
    private static final String AI_OPEN_BILL = "com.vivo.notes.action.OPEN_BILL";
    private static final String AI_CLOSE_BILL = "com.vivo.notes.action.CLOSE_BILL";

    /**
     * Set from onActivityResult for request codes 2 and 1. onPreferenceChange returns whatever it
     * holds at tap time, while onResume re-reads the stored encryption state after the launched
     * screen closes.
     */
    private boolean isOperationCompleted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_hiboard_settings);
        addPreferencesFromResource(R.xml.hiboard_settings);

        titleView = (NotesTitleView)this.findViewById(R.id.note_title);
        titleView.setCenterText(this.getString(R.string.smartcard_bill_setting));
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

        autoAccountPref = (VivoCheckBoxPreference) findPreference("auto_account");
        autoAccountTipsPref = findPreference("auto_account_tips");
        billEncryptPref = (VivoCheckBoxPreference) findPreference("bill_encrypt");
        blankTipsCategory = (PreferenceCategory)findPreference("blank_tips");

        // The three auto-account entries are dropped if the package is absent or its version code
        // is below the minimum. The listeners below are still attached to the removed preference
        // objects.
        if (!AutoLinkHelper.isPackageInstalled(getApplicationContext(), BILL_PACKAGE)
                || DisplayUtils.getVersionCode(getApplicationContext(), BILL_PACKAGE) < DisplayUtils.MIN_AI_ENGINE_VERSION) {
            removeFromBase(autoAccountTipsPref);
            removeFromBase(autoAccountPref);
            removeFromBase(blankTipsCategory);
        } else {
            autoAccountPref.setChecked(isBillOpen());
        }
        autoAccountPref.setOnPreferenceChangeListener(this);
        billEncryptPref.setOnPreferenceChangeListener(this);

        closeDialogReceiver = new HomeKeyReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerCloseReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume shows any state written while the activity was in the
        // background, including by onActivityResult.
        autoAccountPref.setChecked(isBillOpen());
        if(billEncryptPref != null){
            billEncryptPref.setChecked(isBillEncrypted());
        }
    }

    private void registerCloseReceiver(){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, intentFilter);
    }

    private void unregisterCloseReceiver(){
        if(closeDialogReceiver != null){
            unregisterReceiver(closeDialogReceiver);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Returning false makes this PreferenceActivity reject any fragment name passed to it.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterCloseReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        boolean reuslt = false;
        boolean value = (boolean) o;
        if(preference.getKey().equals(autoAccountPref.getKey())){
            setBillOpen(value);
            BillPrefs.setPending(getApplicationContext(),false);
            BillPrefs.setChanged(true);
            reuslt = true;
        }else if(preference.getKey().equals(billEncryptPref.getKey())){
            if(value) {
                launchSettings(2);
            }else {
                launchSettings(1);
            }
            reuslt = isOperationCompleted;
        }
        return reuslt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG,"---onActivityResult---requestCode="+requestCode+" resultCode="+resultCode);
        switch (requestCode){
            // Request codes 2 and 1 match the launchSettings calls in onPreferenceChange. Result
            // codes other than OK and CANCELED leave isOperationCompleted unchanged.
            case 2: // encrypt bill
                if(resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(true);
                    isOperationCompleted = true;
                }else if(resultCode == Activity.RESULT_CANCELED){
                    LogUtils.d(TAG,"REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    isOperationCompleted = false;
                }
                break;
            case 1: // decrypt bill
                if(resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(false);
                    isOperationCompleted = true;
                }else if(resultCode == Activity.RESULT_CANCELED){
                    LogUtils.d(TAG,"REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    isOperationCompleted = false;
                }
                break;
            default:
                break;
        }
    }

    private void launchSettings(int RequestCode) {
        LogUtils.d(TAG,"---launchSettings---requestCode:"+RequestCode);
        // Explicit component in the settings app, passed this app's package name as the
        // package_name extra.
        ComponentName setName = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent setIntent = new Intent();
        setIntent.setComponent(setName);
        Bundle bd = new Bundle();
        bd.putString("package_name", "com.android.notes");
        setIntent.putExtras(bd);
        try {
            startActivityForResult(setIntent,RequestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        return false;
    }

    /**
     * Reads the key "is_open" with a default of "false". Only the exact string "true" counts as
     * open, so a missing or other value yields false. isBillEncrypted applies the same rule to
     * "is_encrypt".
     */
    private boolean isBillOpen(){
        String currentStateStr = DbUtils.getValue(NotesDatabaseHelper.getInstance(this)
                .getReadableDatabase(DbKeyProvider.getKey()),
                "is_open",
                Boolean.toString( false));
        return "true".equals(currentStateStr);
    }
    private boolean isBillEncrypted(){
        String currentStateStr = DbUtils.getValue(NotesDatabaseHelper.getInstance(this)
                .getReadableDatabase(DbKeyProvider.getKey()),
                "is_encrypt",
                Boolean.toString( false));
        return "true".equals(currentStateStr);
    }
    /**
     * Steps in order: report the on or off event, store the value under "is_open", record 1 or 0
     * in BillPrefs, then broadcast the open or close action. setPackage limits delivery to
     * BILL_PACKAGE.
     */
    private void setBillOpen(boolean open){
        //report Parameters
        Map<String,String> reportParams = new HashMap<>();
        reportParams.put("channel", "1");
        if(open){
            NotesStatistics.reportEvent(getApplicationContext(),
                    "019|001|01|040",
                            NotesStatistics.DEFAULT_EVENT_TYPE,
                    reportParams,
                    null,
                    false);
        }else{
            NotesStatistics.reportEvent(getApplicationContext(),
                    "019|002|01|040",
                            NotesStatistics.DEFAULT_EVENT_TYPE,
                    reportParams,
                    null,
                    false);
        }

        DbUtils.setValue(NotesDatabaseHelper.getInstance(this)
                .getWritableDatabase(DbKeyProvider.getKey()), "is_open",
                String.valueOf(open));
        //通过brocast将开关设置同步到AI
        int currentState = open ? 1 : 0;
        BillPrefs.setBillState(getApplicationContext(),currentState);
        if(open) {
            Intent intent = new Intent(AI_OPEN_BILL);
            intent.setPackage(BILL_PACKAGE);
            sendBroadcast(intent);
        }else{
            Intent intent = new Intent(AI_CLOSE_BILL);
            intent.setPackage(BILL_PACKAGE);
            sendBroadcast(intent);
        }
    }


    /**
     * Reports the encrypt or decrypt event, then stores "true" or "false" under "is_encrypt".
     * Within this class it is called from onActivityResult after an OK result.
     */
    public void setBillEncrypt(boolean encrypt){
        LogUtils.log(TAG,"-setBillEncrypt()-"+"-");
        //report Parameters
        if(encrypt) {
            NotesStatistics.reportEvent(getApplicationContext(),
                    "023|002|21|040",
                            NotesStatistics.DEFAULT_EVENT_TYPE,
                    null,
                    null,
                    false);
        }else {
            NotesStatistics.reportEvent(getApplicationContext(),
                    "023|002|48|040",
                            NotesStatistics.DEFAULT_EVENT_TYPE,
                    null,
                    null,
                    false);
        }
        DbUtils.setValue(NotesDatabaseHelper.getInstance(this)
                .getWritableDatabase(DbKeyProvider.getKey()), "is_encrypt",
                String.valueOf(encrypt));
    }
    public void removeFromBase(Preference p) {
        LogUtils.d(TAG, "removePreference()");
        // NOTE: must use the p which match in preference xml,
        PreferenceGroup preferenceBase = (PreferenceGroup) findPreference("base");
        // Without the "base" group nothing is removed, and only a log line is written.
        if (null == preferenceBase) {
            LogUtils.d(TAG, "removePreference : base is null exception ! remove failed");
        } else {
            preferenceBase.removePreference(p);
        }
    }
    //Home键广播处理
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // String.valueOf turns a missing extra into "null", so the method returns here before
            // reason.equals could be called on null.
            if (String.valueOf(reason).equals("null")) {
                return;
            }
            // Only the reasons "homekey" and "recentapps" close the screen; any other reason is
            // ignored.
            if (reason.equals("homekey") || reason.equals("recentapps")) {
                finish();
            }
        }
    }
}
