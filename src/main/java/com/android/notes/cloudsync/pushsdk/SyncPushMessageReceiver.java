/*
 * Receives push-service callbacks and forwards only pass-through messages to the app's push
 * dispatcher. Registration ids and notification clicks are ignored, and notification arrival
 * returns false.
 */
package com.android.notes.cloudsync.pushsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.BasePushMessageReceiver;

import tasks.NoteTaskManager;

import syncpush.PushMessageDispatcher;

public class SyncPushMessageReceiver extends BasePushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage upsNotificationMessage) {
        return false;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage ups) {
    }

    /**
     * Three gates run in order, and each logs and returns early: NoteTaskManager reports XSpace,
     * the cloud sync switch is off, or the application is not currently syncing. Only after all
     * three pass is the message id and text logged.
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
        // 此处返回的为透传消息
        if (NoteTaskManager.getInstance().isXSpace()) {
            LogUtils2.d("SyncPushMessageReceiver", "system is XSpace");
            return;
        }
        //开关
        if (!NotesUtils.isCloudSyncOpen(context)) {
            LogUtils2.d("SyncPushMessageReceiver", "sync switch close");
            return;
        }
        if (!NotesBaseApplication.isSyncing()) {
            LogUtils2.d("SyncPushMessageReceiver", "<onTransmissionMessage> isAppVisible false");
            return;
        }
        long msgId = msg.getMsgId();
        String message = msg.getMessage();
        LogUtils2.d("SyncPushMessageReceiver", "onTransmissionMessage: messageId = " + msgId + " message = " + message);
        // Null or empty payloads are dropped, so the dispatcher only ever receives non-blank text.
        if (!TextUtils.isEmpty(message)) {
            PushMessageDispatcher.getInstance().dispatch(message);
        }
    }
}
