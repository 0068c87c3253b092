/*
 * Implements the row actions declared by MyFragmentBase and listens for push sync events while the
 * page is shown. Event bus registration follows visibility: onResume registers only when
 * DisplayUtils.mWhichTab equals 3, onHiddenChanged registers on show and unregisters on hide, and
 * onPause always unregisters. The context saved in onAttach is used to build and start each page's
 * intent.
 */
package com.android.notes.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.setting.recyclebin.RecycleBinActivity;
import com.android.notes.newfunction.AutoAccountSettingActivity;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FunctionIntroduceUtils;
import com.android.notes.utils.IntentUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteActivityUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.vcd.NotesStatistics;

import annotation.Keep;

import eventbus.EventBus;

import sync.SyncEvent;

/**
 * The "my" page: the rows of MyFragmentBase open the new recycle bin, the settings, the smart bill
 * and bill notice pages and the function introduction.
 */
public class MyFragment extends MyFragmentBase {

    /**
     * Set in onAttach. The open methods use it to build and start intents, so they expect the
     * fragment to be attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils2.debug("MyFragment", "onHiddenChanged =" + hidden);
        if (hidden) {
            // Unregistering on hide, as on pause, stops receivePushSyncEvent from running while
            // the page is not visible.
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DisplayUtils.mWhichTab == 3) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void openRecycleBin() {
        // One opening of the recycle bin records two statistics events, one before the intent is
        // built and one after.
        StatisticsUtils.trackEvent("002|025|01|040", true, "module_name", "7");
        Intent intent = new Intent(context, RecycleBinActivity.class);
        StatisticsUtils.trackEvent("044|001|01|040", true, "module_name", "5");
        context.startActivity(intent);
    }

    @Override
    public void openSettings() {
        LogUtils2.info("MyFragment", "go to settings");
        NotesStatistics.reportEvent(context, "004|001|01|040",
                NotesStatistics.DEFAULT_EVENT_TYPE, null, null, false);
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("extra_inner_key", 0);
        context.startActivity(intent);
        NoteActivityUtils.applyTransition(getActivity());
    }

    protected void openBackupSettings() {
        Intent intent = IntentUtils.getBackupSettingsIntent(context);
        // The backup intent may be null. The page is started only when there is an intent and a
        // context and the fragment is still added.
        if (context != null&&isAdded()&& intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected void openAccountKnow() {
        Intent intent = new Intent();
        // The bill notice page is named by a class name string and started from the fragment
        // itself rather than through the saved context.
        intent.setComponent(new ComponentName(context, "com.android.notes.setting.BillMigrationNotificationActivity"));
        startActivity(intent);
    }


    public void onEntryClick() {
    }

    @Override
    protected void openSmartBill() {
        context.startActivity(new Intent(context, AutoAccountSettingActivity.class));
    }

    @Override
    public void openFunctionIntroduce() {
        FunctionIntroduceUtils.openFunctionIntroduce(getActivity(), null);
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receivePushSyncEvent(SyncEvent event) {
        SyncUtils.reportPushSync(6, 0, 0, event.getSyncType(), event.getSyncReason());
    }
}
