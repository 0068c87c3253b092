/*
 * Receives share broadcasts and routes them to ProcessorManager. A share action collects the
 * audio, image, video and text URI lists from the intent and starts a task. A cancel action reads
 * the notification id and stops the task for it.
 */
package com.android.notes.easyshare.touchshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.notes.easyshare.utils.VCDAssistantUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class TouchShareBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TouchShareBroadcastReceiver";
    // 互传
    private static final String ACTION_TOUCH_SHARE = "com.vivo.share.apple_note_share";
    // 取消内部呼醒的分享
    public static final String ACTION_CANCEL_SHARE = "com.android.notes.cancel_share";
    public static final int COME_FROM_SEARCH_CONNECT = 1;
    public static final int COME_FROM_NFC_TOUCH = 2;

    public static final int REPORT_TYPE_NFC_TOUCH = 2;
    public static final int REPORT_TYPE_SEARCH_CONNECT = 3;

    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.debug(TAG, "onReceive: action = " + action);
        if (action == null) {
            return;
        }

        if (action.equals(ACTION_CANCEL_SHARE)) {
            cancelTask(context, intent);
        }else if (action.equals(ACTION_TOUCH_SHARE)) {
            // A missing "from" extra counts as search-connect; any value other than 1 is reported
            // as NFC touch (report type 2).
            int fromType = intent.getIntExtra("from", COME_FROM_SEARCH_CONNECT);
            int reportType = fromType == COME_FROM_SEARCH_CONNECT ? REPORT_TYPE_SEARCH_CONNECT : REPORT_TYPE_NFC_TOUCH;
            HashMap<String, List<Uri>> dir = fillAllUri(intent, reportType);
            // fillAllUri returns an empty map only for a null intent; otherwise it always holds
            // four keys, though each list may be empty.
            if (dir.isEmpty()) {
                LogUtils2.debug(TAG, "onReceive: dir is null");
                VCDAssistantUtils.reportTouchShareError("onReceive: dir is null", null,
                        "TouchShareBroadcastReceiver.onReceive", "", reportType);
                return;
            }
            ProcessorManager.getInstance().startTask(dir, reportType);
        }
    }

    private void cancelTask(Context context, Intent intent) {
        LogUtils2.debug(TAG, "onCreate: cancel");
        Bundle bundle = intent.getExtras();
        // Falls back to -1 when the extra is missing, and stopTask is still called with that id.
        int notificationId = BundleUtils.getInt(bundle, EXTRA_NOTIFICATION_ID, -1);
        LogUtils2.debug(TAG, "onCreate: notificationId = " + notificationId);

        ProcessorManager.getInstance().stopTask(context, notificationId);
    }
    /**
     * 获取所有文件类型uri
     */
    private HashMap<String, List<Uri>> fillAllUri(Intent intent, int fromType) {
        HashMap<String, List<Uri>> map = new HashMap<>();
        if (intent == null) {
            LogUtils2.debug(TAG, "getAllUri: intent == null");
            VCDAssistantUtils.reportTouchShareError("intent is null", null,
                    "TouchShareBroadcastReceiver.fillAllUri", "", fromType);
            return map;
        }
        // Each key is always added, with an empty list when the intent has no data for it.
        map.put("audio_uri", getFileUris(intent, "audio_uri", fromType));
        map.put("image_uri", getFileUris(intent, "image_uri", fromType));
        map.put("video_uri", getFileUris(intent, "video_uri", fromType));
        map.put("text_uri", getFileUris(intent, "text_uri", fromType));
        return map;
    }

    /**
     * 获取某个文件类型的uri
     */
    private List<Uri> getFileUris(Intent intent, String key, int fromType) {
        LogUtils2.debug(TAG, "getFileUris: key = " + key);
        if (intent == null) {
            VCDAssistantUtils.reportTouchShareError("intent is null", null,
                    "TouchShareBroadcastReceiver.getFileUris", "", fromType);
            return new LinkedList<>();
        }

        // The raw collection may contain non-Uri entries; they are filtered out below rather than
        // causing a cast failure.
        Collection dataParcel = BundleUtils.getParcelableArrayListExtra(intent, key, null);
        LogUtils2.info(TAG, "getFileUris onReceive: data = " + dataParcel);
        if (dataParcel == null) {
            VCDAssistantUtils.reportTouchShareError("data is null", null,
                    "TouchShareBroadcastReceiver.getFileUris", "", fromType);
            return new LinkedList<>();
        }
        // The stream keeps only Uri items in their original order; peek logs each one as it passes
        // through.
        return (List<Uri>) dataParcel.stream()
                .filter(item -> item instanceof Uri)
                .map(item -> (Uri) item)
                .peek(item -> LogUtils2.debug(TAG, "getFileUris uri = " + item.toString()))
                .collect(Collectors.toList());
    }

}
