package com.android.notes.utils;

import android.content.Context;

/**
 * Voice assistant commands under the names the application's command handler calls: the same as
 * {@link VoiceUtils}.
 */
public class VoiceStatUtils {

    public static void createNote(Context context, String title, String content, String alarm,
            long createAlarmMillis, String isAppendSpeech, String startFrom) {
        VoiceUtils.startCreateNote(context, title, content, alarm, createAlarmMillis, isAppendSpeech, startFrom);
    }

    public static void searchNote(Context context, String keyword) {
        VoiceUtils.startSearchNote(context, keyword);
    }

    public static void addAlarm(Context context, String alarm) {
        VoiceUtils.sendAddAlarmBroadcast(context, alarm);
    }

    public static void saveNote(Context context) {
        VoiceUtils.sendSaveNoteBroadcast(context);
    }

    public static void cancelSaveNote(Context context) {
        VoiceUtils.sendCancelNoteBroadcast(context);
    }

    /** Shares the open note to the target over the channel the command named. */
    public static void shareNote(Context context, String channel, String target) {
        VoiceUtils.sendShareNoteBroadcast(context, target, channel);
    }
}
