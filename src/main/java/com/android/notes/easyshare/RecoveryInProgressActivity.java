/*
 * Shows a loading screen while a touch-share recovery runs and then opens the recovered note, or
 * handles a tap on a success notification by routing its note. onCreate chooses the mode from the
 * action extra; in recovering mode a receiver waits for the recovery-status broadcast and passes
 * its note info to recoveryComplete.
 */
package com.android.notes.easyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.cloudmanager.view.CloudStateView;
import com.android.notes.easyshare.touchshare.TouchShareProcessor;
import com.android.notes.easyshare.utils.TouchShareUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.BundleUtils;
import broadcast.BroadcastSender;
import com.android.notes.utils.NotificationHelper;

public class RecoveryInProgressActivity extends FragmentActivity {
    private static final String TAG = "RecoveryInProgressActivity";
    public static final String TOUCH_SHARE_ACTION_RECOVERY_STATUS = "com.vivo.easyshare.RECOVERY_STATUS";

    /**
     * Listens for the recovery-status broadcast sent through BroadcastSender and finishes the
     * screen with the note carried under note_Info.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TOUCH_SHARE_ACTION_RECOVERY_STATUS.equals(action)) {
                NoteInfo noteInfo = intent.getParcelableExtra("note_Info");
                recoveryComplete(noteInfo);
            }
        }
    };

    private void jumpToActivity(NoteInfo noteInfo) {
        Intent intent = TouchShareUtils.getIntent(noteInfo);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * If a note is already being edited, the recovered note is not opened over it; the screen
     * closes either way.
     */
    private void recoveryComplete(NoteInfo noteInfo) {
        if (!TouchShareUtils.haveEditNote()) {
            jumpToActivity(noteInfo);
        }
        finish();
    }

    /**
     * Opens this screen in recovering mode; onCreate finishes at once for any action extra it does
     * not recognise.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecoveryInProgressActivity.class);
        intent.putExtra("action", "com.vivo.easyshare.ACTION_RECOVERING");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        if ("com.vivo.easyshare.ACTION_RECOVERING".equals(action)) {
            setContentView(R.layout.fragment_cloud_state_view);
            CloudStateView cloudStateView = findViewById(R.id.cloud_state_view);
            cloudStateView.setState(CloudStateView.State.LOADING);

            // The receiver is registered before inProgress is checked, and finishing does not
            // remove it; onDestroy unregisters it.
            BroadcastSender.getInstance(this).registerReceiver(mReceiver,
                    new IntentFilter(TOUCH_SHARE_ACTION_RECOVERY_STATUS));
            // nothing left to wait for when no recovery is running
            if (!TouchShareProcessor.inProgress) {
                finish();
            }
        } else if ("com.vivo.easyshare.ACTION_SUCCESS".equals(action)) {
            NoteInfo noteInfo = getIntent().getParcelableExtra("note_Info");
            // A missing notification_id yields -1, which is passed to cancelNotification
            // unchanged.
            int id = BundleUtils.getInt(getIntent(), "notification_id", -1);
            LogUtils2.i(TAG, "onCreate: notificationId = " + id);
            NotificationHelper.getInstance().cancelNotification(this, id);

            // With a note open for editing, the note info is handed over by local broadcast
            // instead of opening another screen.
            if (TouchShareUtils.haveEditNote()) {
                TouchShareUtils.sendLocalBroadcast(this, noteInfo);
            } else {
                jumpToActivity(noteInfo);
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastSender.getInstance(this).unregisterReceiver(mReceiver);
    }
}
