/*
 * Handles the settings privacy-decrypt broadcast by holding it open with goAsync and working on a
 * background thread. The work marks the database as not encrypted, except in export projects, asks
 * open editors to close and refreshes app state. The pending result is finished at the end whether
 * or not a step failed.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;

public class SettingPrivacyDecryptReceiver extends BroadcastReceiver {
    private static final String TAG = "SettingPrivacyDecryptRe";
    /**
     * Set by decryptAsync and cleared by finishPendingResult after finish is called.
     */
    private BroadcastReceiver.PendingResult pendingResult = null;

    /**
     * A second call sees null and does nothing, so finish is called at most once per pending
     * result.
     */
    private void finishPendingResult() {
        try {
            if (this.pendingResult != null) {
                this.pendingResult.finish();
                this.pendingResult = null;
            }
        } catch (Exception e) {
            LogUtils2.errorWithThrowable(TAG, "---finishAsyncResult FAILED!!---", e);
        }
    }

    private void decryptAsync(final Context context) {
        this.pendingResult = goAsync();
        ThreadUtils.runAsync(() -> performDecrypt(context));
    }

    private void performDecrypt(Context context) {
        try {
            // The is_encrypt property is written only when isExportProject is false. The close
            // broadcast and refresh run in both cases.
            if (!DisplayUtils.isExportProject()) {
                PropertyUtils.setProperty(NotesDatabaseHelper.getInstance(context).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");
            }
            StaticUtils.sendCloseEditBroadcast(context);
            ReceiverUtils.refreshAfterDecrypt(context);
        } finally {
            // Runs even if a step throws, so the broadcast held by goAsync is always released.
            finishPendingResult();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils2.info(TAG, "onReceive");
        // A null intent is ignored before any work starts.
        if (intent == null) {
            return;
        }
        if ("com.android.settings.privacy.decrypt".equals(intent.getAction())) {
            decryptAsync(context);
        }
    }
}
