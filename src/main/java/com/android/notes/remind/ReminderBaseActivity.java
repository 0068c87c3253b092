/*
 * Hosts the reminder-setting flow: a reminder editor fragment, with an alarm or repeat mode picker
 * that can be stacked above it, both sharing one RemindViewModel. onCreate copies the launch
 * extras into the view model and opens the fragment named by their to_fragment key.
 * replaceFragment pushes fragments onto the back stack and records in hasFragment which kind is on
 * top. closeWithResult is the exit path used by back presses and permission results: it reports
 * statistics, returns the view model's result bundle to the caller, and either finishes or pops
 * the picker back to the editor. Results from launched activities are merged into the view model.
 */
package com.android.notes.remind;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.notes.remind.ui.SetReminderFragment;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.InfoCollectionTools;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.R;

import java.util.HashMap;

import repeatmode.AlarmRepeatModeFragment;

import alarmformat.AlarmTimeFormatter;

import remindmodel.RemindViewModel;

import theme.ThemeColorManager;

public class ReminderBaseActivity extends FragmentActivity {

    private static final String TAG = String.format("%s", "ReminderActivity");
    /**
     * Request code that onRequestPermissionsResult treats as finishing the flow with RESULT_OK.
     */
    protected static final int REQUEST_CODE_PERMISSION = 139;
    private RemindViewModel viewModel;
    boolean hasFragment;//true set remind fragment. false mode fragment
    protected LinearLayout rootLayout;
    /**
     * Snapshot that onConfigurationChanged diffs against; it starts as an empty Configuration
     * created in onCreate.
     */
    private Configuration lastConfiguration;

    /**
     * Sends one statistics event, and only for a successful result whose bundle targets
     * SetReminderFragment. Example: come_form 1, repeat_mode 5 and alarm_mode 0 give rep_remind
     * "4", type "2" and remind_typ "1". Any come_form other than 1 gives type "1" with no
     * rep_remind.
     */
    private void reportSetAlarmResult(Bundle bundle, int resultCode) {
        if (bundle == null || resultCode != Activity.RESULT_OK) {
            LogUtils.i(TAG, "<tryReportSetAlarmResult> params null OR result code " + resultCode);
            return;
        }
        String callBackFragment = bundle.getString("to_fragment", "");
        if (!"SetReminderFragment".equals(callBackFragment)) {
            LogUtils.i(TAG, "<tryReportSetAlarmResult> don't finish set remind activity");
            return;
        }
        int fromType = AlarmTimeFormatter.getInt(bundle, "come_form", 0);
        int alarmRepeatType = AlarmTimeFormatter.getInt(bundle, "repeat_mode", 0);
        int alarmMode = AlarmTimeFormatter.getInt(bundle, "alarm_mode", 0);

        HashMap<String, String> eventMap = new HashMap<>();

        // Repeat modes 4 to 8 are remapped to the recorded codes shown; any other value, including
        // the default 0, is recorded as "1".
        if (fromType == 1) {
            String recordAlarmRepeatType;
            switch (alarmRepeatType) {
                case 4:
                    recordAlarmRepeatType = "2";
                    break;
                case 5:
                    recordAlarmRepeatType = "4";
                    break;
                case 6:
                    recordAlarmRepeatType = "5";
                    break;
                case 7:
                    recordAlarmRepeatType = "6";
                    break;
                case 8:
                    recordAlarmRepeatType = "3";
                    break;
                default:
                    recordAlarmRepeatType = "1";
                    break;
            }
            eventMap.put("rep_remind", recordAlarmRepeatType);
            eventMap.put("type", "2");
        } else {
            eventMap.put("type", "1");
        }

        eventMap.put("remind_typ", alarmMode == 0 ? "1" : "2");

        StatisticsUtils.reportEvent("040|77|9|12", true, eventMap);
    }

    // resultCode : set resul_ok when set success;
    public void closeWithResult(int resultCode) {
        // Example: on the mode picker (hasFragment false), the picker is popped, hasFragment
        // becomes true, and the result bundle is fed back into the view model with
        // init_timer_picker set. On the editor, the activity instead finishes with the bundle as
        // its result.
        if (resultCode == Activity.RESULT_OK) {
            InfoCollectionTools.increaseCount("info_calendar_info", null);
        }

        Intent intent = new Intent();

        Bundle bundle = viewModel.getResult();
        // Reporting runs before to_fragment is overwritten below, so the event is sent only when
        // the view model's result already named SetReminderFragment.
        reportSetAlarmResult(bundle, resultCode);
        // Tags the returned bundle so that whoever receives it treats it as coming back to the
        // reminder editor.
        bundle.putString("to_fragment", "SetReminderFragment");
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        if (hasFragment) {
            finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
            hasFragment = true;
            // reset view model keys
            bundle.putBoolean("init_timer_picker", true);
            viewModel.setData(bundle);
        }
    }

    /**
     * Alarm-mode and repeat-mode requests open the picker and clear hasFragment; every other
     * to_fragment value, including null, opens the reminder editor. Each fragment is added over
     * the container and put on the back stack, which is what popBackStackImmediate in
     * closeWithResult undoes. Null args do nothing.
     */
    public void replaceFragment(Bundle args) {
        LogUtils.i(TAG, "<replaceFragment> " + args);
        if (args == null)
            return;
        String toFragment = args.getString("to_fragment");
        Fragment fragment;
        if ("Fragment_Alarm_Mode".equals(toFragment)
                || "Fragment_Repeat_Mode".equals(toFragment)) {
            fragment = AlarmRepeatModeFragment.newInstance();
            hasFragment = false;
        } else {
            fragment = SetReminderFragment.newInstance();
            hasFragment = true;
        }

        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_7f010060, 0, 0, R.anim.anim_7f010061)
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }


    /**
     * Phones only: tablets keep their current background. The call is also a no-op before
     * rootLayout is set.
     */
    public void applyBackgroundColor() {
        if (DeviceUtils.isTablet()) {
            return;
        }
        int backgroundColor = ThemeColorManager.getInstance().getBackgroundColor(this, true);
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying extras is merged into the view model, whatever its request or result
        // code.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        for (String key : bundle.keySet()) {
            LogUtils.i(TAG, "<onActivityResult> " + key + " : " + bundle.get(key));
        }
        viewModel.setData(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back on the editor cancels the whole flow. Back on the picker counts as confirming the
        // chosen mode and returns to the editor.
        closeWithResult(hasFragment ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the theme background only when the diff mask has its highest bit set. The
        // snapshot is then updated, so the next change is diffed against this one.
        if ((newConfig.diff(lastConfiguration) & 0x80000000) != 0) {
            applyBackgroundColor();
        }
        if (lastConfiguration != null) {
            lastConfiguration.setTo(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492925);
        rootLayout = findViewById(R.id.rootContent);
        // Must exist before onConfigurationChanged runs, since that method diffs against it.
        lastConfiguration = new Configuration();

        if (!DeviceUtils.isTablet()) {
            rootLayout.setBackgroundColor(getResources().getColor(2131099901));
        }
        // 设置沉浸式效果_标题栏颜色 && 状态栏字体颜色
        StatusBarUtils.applyImmersive(this, findViewById(R.id.rootContent), true, true);
        viewModel = new ViewModelProvider(this).get(RemindViewModel.class);
        // Fresh launch: the extras are copied into a new Bundle, so later key edits leave the
        // intent untouched. Without extras there is nothing to edit, and the activity finishes.
        if (savedInstanceState == null) {
            Bundle intentData = getIntent().getExtras();
            if (intentData != null) {
                Bundle bundle = new Bundle(intentData);
                viewModel.setData(bundle);
                replaceFragment(bundle);
            } else {
                finish();
                LogUtils.w(TAG, "onCreate: getExtras ==null");
                return;
            }
        } else {
            // After the activity is re-created, the value processed in bundle refreshes the state. For simplicity of processing, it is directly finished.
            LogUtils.i(TAG, "<onCreate> re-create activity, finish：" + savedInstanceState);
            // Execution still continues to applyBackgroundColor below after this finish().
            finish();
        }

        // 手機端應用跟隨深色模式
        applyBackgroundColor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grant arrays are ignored. For the matching request code, the flow closes with
        // RESULT_OK whether or not the permission was granted.
        if (grantResults == null || grantResults.length == 0)
            return;
        if (requestCode == REQUEST_CODE_PERMISSION) {
            closeWithResult(Activity.RESULT_OK);
        }
    }
}
