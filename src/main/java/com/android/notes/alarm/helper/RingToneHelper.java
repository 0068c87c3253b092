/*
 * Resolves display details for alarm ringtone URIs: a title read through the content resolver, the
 * system's current default alarm tone, and whether a URI lies in the internal media audio store.
 * All members are static. The only state is the volatile default alarm URI field, which
 * getDefaultAlarmUri overwrites on each call.
 */
package com.android.notes.alarm.helper;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.notes.R;
import com.android.notes.utils.Logger;

/**
 * 铃声工具类
 */
public class RingToneHelper {

    private static volatile Uri defaultAlarmUri;

    /**
     * 获取铃声名称
     * @param context 上下文
     * @param alarmRingtone 铃声uri
     * @return 铃声名称
     */
    public static String getRingtoneName(Context context, Uri alarmRingtone) {
        // This string resource is the fallback result when the query throws, returns null or
        // returns no rows.
        String ringtoneName = context.getResources().getString(R.string.unKnow);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(alarmRingtone, null, null, null, null);
            // Only the first row is read, and an empty cursor keeps the fallback.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                // If a row exists but has no title column or a null title, the result is a single
                // space rather than the unknown string.
                if (index != -1 && cursor.getString(index) != null) {
                    ringtoneName = cursor.getString(index);
                } else {
                    ringtoneName = " ";
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the method returns whatever name was set before
            // the failure.
            Logger.error("RingToneHelper", "getRingtoneName = e:" + e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.debug("RingToneHelper", "getRingtoneName =  ringtoneName:" + ringtoneName);

        return ringtoneName;
    }

    /**
     * 获取默认闹钟铃声Uri
     * @param context 上下文
     * @return 默认铃声uri
     */
    public static Uri getDefaultAlarmUri(Context context) {
        // Reads the system setting on every call instead of reusing the cached field. The platform
        // returns null when no default alarm tone is set.
        defaultAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        Logger.debug("RingToneHelper", "get alarm uri from DefaultRingtone: " + defaultAlarmUri);
        return defaultAlarmUri;
    }

    public static boolean isInternalAudioUri(Uri uri) {
        if (null == uri) {
            return false;
        }
        return String.valueOf(uri).contains("content://media/internal/audio");
    }
}
