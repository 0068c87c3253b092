/*
 * Carries meet-detail data updates over one broadcast action. sendDataUpdate packs a file name,
 * the start of the original text, and screenshot and record counts into an intent and sends it
 * through BroadcastSender. A subclass receiving that action unpacks the intent in onReceiveIntent
 * and gets the values through onDataUpdated. Both sides use the same extra keys, so a key changed
 * on one side no longer matches the other.
 */
package com.android.notes.ai.meet.util;

import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.boradcast.LifecycleLocalBroadcastUtils;

import broadcast.BroadcastSender;

public abstract class MeetDetailContentChangeHelper extends LifecycleLocalBroadcastUtils {

    private static final String ACTION_NAME = "com.vivo.notes.action.MEET_DETAIL_DATA_UPDATE";

    private static final String KEY_ORIGINAL_TEXT_START_PART = "key_original_text_start_part";
    private static final String KEY_FILE_NAME = "key_file_name";
    private static final String KEY_SCREENSHOT_COUNT = "key_screenshot_count";
    private static final String KEY_RECORD_COUNT = "key_record_count";


    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    protected void onReceiveIntent(Context context, Intent intent) {
        String fileName = intent.getStringExtra(KEY_FILE_NAME);
        String originalFilePart = intent.getStringExtra(KEY_ORIGINAL_TEXT_START_PART);
        // A missing count extra reads as 0, so an intent without counts looks like one with no
        // screenshots or records. Missing string extras come back as null.
        int screenshotCount = intent.getIntExtra(KEY_SCREENSHOT_COUNT, 0);
        int recordCount = intent.getIntExtra(KEY_RECORD_COUNT, 0);
        onDataUpdated(fileName, originalFilePart, screenshotCount, recordCount);
    }

    public abstract void onDataUpdated(String fileName, String originalFilePart, int screenshotCount, int recordCount);


    /**
     * This is static, so a caller can post an update without holding a helper instance. Subclasses
     * only see it because the action equals what getAction returns.
     */
    public static void sendDataUpdate(Context context, String fileName, String originalFilePart, int screenshotCount, int recordCount) {
        Intent intent = new Intent(ACTION_NAME);
        intent.putExtra(KEY_ORIGINAL_TEXT_START_PART, originalFilePart);
        intent.putExtra(KEY_FILE_NAME, fileName);
        intent.putExtra(KEY_SCREENSHOT_COUNT, screenshotCount);
        intent.putExtra(KEY_RECORD_COUNT, recordCount);
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

}
