/*
 * Runs broadcast work as JobIntentService work, off the receiver thread. AlarmBroadcastReceiver's
 * fallback branch and SettingsBroadcastReceiver feed intents in through enqueueIntent, and
 * onHandleWork dispatches on the action to BroadcastUtils and other helpers.
 */
package com.android.notes.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.android.notes.bill.BillUtils;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class BroadcastHandlerService extends JobIntentService {
    public static void enqueueIntent(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class, so every caller shares 1011.
        BroadcastHandlerService.enqueueWork(context, BroadcastHandlerService.class, 1011, intent);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {

        String action = intent.getAction();
        NoteLog.debug("BroadcastHandlerService", "onHandleIntent action:" + action);
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // Notification channels are updated for the new locale before bill formats are rebuilt
            // and the folder selector singleton is released.
            BroadcastUtils.updateNotificationChannels(this);

            // 在语言改变后，需要刷新所有界面显示
            BillUtils.refreshFormats();
            FolderSelectorHandler.getInstance().release();
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            // A time or date change re-arms the stored alarms against the new clock.
            BroadcastUtils.rescheduleAlarms(this);
        } else if ("vivo.intent.action.INSERT_NEW_NOTE".equals(action)) {
            BroadcastUtils.insertNoteFromIntent(this, intent);
        } else if ("vivo.intent.action.CREATE_NEW_NOTE".equals(action)) {
            BroadcastUtils.createNoteFromIntent(this, intent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 开机广播在此不做处理
        } else if ("com.android.notes.ACTION_RECTIFY_PICTURE_DB".equals(action)) {
            NoteLog.debug("BroadcastHandlerService", "get request from cloud for rectify picture db");
            String pictureId = intent.getStringExtra("picture_id");
            NoteLog.debug("BroadcastHandlerService", "get request from cloud for rectify picture db, picture id:" + pictureId);
            // Only the picture id extra is passed on, and it is null when the extra is absent.
            BroadcastUtils.rectifyPictureDb(this, pictureId);
        } else if ("com.android.notes.ACTION_DELETE_REDUNDANT_DATA_IN_RECORD_DB".equals(action)) {
            String recordId = intent.getStringExtra("record_id");
            NoteLog.debug("BroadcastHandlerService", "get request from cloud for delete invalid data in record db, record id:" + recordId);
            // The record id is only logged; the cleanup call takes no id.
            EditorUtils.deleteInvalidRecordData();
        } else if ("com.android.settings.font_size_changed".equals(action)) {
            // Font size broadcasts arrive here through SettingsBroadcastReceiver and re-run the
            // font scale initialisation.
            StaticUtils.initFontScaleBig();
        }
    }
}
