/*
 * Base activity for bill screens that, when created, sets up and starts a home-key watcher, a
 * screen-state monitor, a password-disabled observer and a receiver for the "finish_bill_activity"
 * broadcast, then releases them all in onDestroy. The password observer and the broadcast both
 * close the activity. isBillDetailsPage is set in two ways: when the class name contains
 * "BillDetailsActivity", or when a home, recent-apps or keyguard event arrives while the pending
 * path saved in onResume still equals this class name. The start and stop helpers are guarded by
 * flags, so calling them more than once has no extra effect.
 */
package com.android.notes.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.Logger;

public class BillBaseActivity extends NotesBaseHoldingActivity {
    private static final String TAG = "BillBaseActivity";

    /**
     * Set in onCreate by a class-name match or later by updateBillDetailsFlag, and cleared in
     * onDestroy.
     */
    public boolean isBillDetailsPage = false;
    protected HomeKeyListener homeKeyWatcher = null;
    protected ScreenStateListener screenStateMonitor = null;
    protected ScreenStateListener.ScreenStateCallback screenStateListener = null;
    /**
     * These flags record that start was requested, not that a monitor exists. They are set even
     * when the monitor is null, so a later start will not retry.
     */
    protected boolean screenMonitorStarted = false;
    protected boolean homeKeyWatcherStarted = false;
    protected SecretPasswordListener autoFinishMonitor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "=====onCreate=====" + getActivityName());
        super.onCreate(savedInstanceState);

        // getActivityName returns the fully qualified class name, so this substring test also
        // matches any subclass whose name contains the text.
        if (getActivityName().contains("BillDetailsActivity")) {
            this.isBillDetailsPage = true;
        }

        // Runs after super.onCreate, so the monitors are set up on a fully created activity.
        initMonitors();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "=====onResume=====" + this.isBillDetailsPage);
        super.onResume();

        // Stores this class name as the pending path, and updateBillDetailsFlag compares against
        // it when a home, recents or keyguard event arrives.
        AppUtils.setPendingPath(getActivityName());
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "=====onDestroy=====");

        releaseMonitors();

        // Pairs with registerFinishReceiver, which initMonitors calls during onCreate.
        unregisterReceiver(finishReceiver);

        this.isBillDetailsPage = false;
        super.onDestroy();
    }

    /**
     * Starts the screen monitor only once, whatever the number of calls, and passes it the
     * callback built in initMonitors.
     */
    protected void startScreenMonitor() {
        if (!this.screenMonitorStarted) {
            if (this.screenStateMonitor != null) {
                this.screenStateMonitor.start(this.screenStateListener);
            }
            this.screenMonitorStarted = true;
        }
    }

    protected void stopScreenMonitor() {
        if (this.screenMonitorStarted) {
            if (this.screenStateMonitor != null) {
                this.screenStateMonitor.stop();
            }
            this.screenMonitorStarted = false;
        }
    }

    protected void startHomeKeyWatcher() {
        if (!this.homeKeyWatcherStarted) {
            if (this.homeKeyWatcher != null) {
                this.homeKeyWatcher.startListening();
            }
            this.homeKeyWatcherStarted = true;
        }
    }

    protected void stopHomeKeyWatcher() {
        if (this.homeKeyWatcherStarted) {
            if (this.homeKeyWatcher != null) {
                this.homeKeyWatcher.stopListening();
            }
            this.homeKeyWatcherStarted = false;
        }
    }

    /**
     * Builds all three monitors before starting any of them. startScreenMonitor must come after
     * screenStateListener is assigned, or start would get a null callback.
     */
    protected void initMonitors() {

        this.homeKeyWatcher = new HomeKeyListener(this);
        this.homeKeyWatcher.setListener(new HomeKeyListener.Callback2() {
            @Override
            public void onHomeKey() {
                Logger.debug(TAG, "=====onHomePressed=====");
                updateBillDetailsFlag();
            }

            @Override
            public void onRecentApps() {
                Logger.debug(TAG, "=====onHomeLongPressed=====");
                updateBillDetailsFlag();
            }
        });

        this.screenStateMonitor = new ScreenStateListener(this);
        // Only the keyguard event updates the flag, while the screen-on and screen-off callbacks
        // are left empty.
        this.screenStateListener = new ScreenStateListener.ScreenStateCallback() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onKeyguardShown() {
                Logger.debug(TAG, "==onUserPresent====");
                updateBillDetailsFlag();
            }
        };

        this.autoFinishMonitor = new SecretPasswordListener(this);
        this.autoFinishMonitor.setCallback(new SecretPasswordListener.PasswordDisabledCallback() {
            @Override
            public void onPasswordDisabled() {
                finish();
            }
        });

        startScreenMonitor();
        if (this.autoFinishMonitor != null) {
            this.autoFinishMonitor.registerObserver();
        }
        startHomeKeyWatcher();
        registerFinishReceiver();
    }

    /**
     * TextUtils.equals treats two nulls as equal and a single null as unequal, so a missing
     * pending path never sets the flag.
     */
    private void updateBillDetailsFlag() {
        if (TextUtils.equals(getActivityName(), AppUtils.getPendingPath())) {
            this.isBillDetailsPage = true;
        }
    }

    protected String getActivityName() {
        return this.getClass().getName();
    }

    protected void releaseMonitors() {
        stopScreenMonitor();
        stopHomeKeyWatcher();
        if (this.autoFinishMonitor != null) {
            this.autoFinishMonitor.unregisterObserver();
        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_bill_activity");
        registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * Any broadcast with this action finishes every instance that currently has the receiver
     * registered.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
