/*
 * Chooses and starts alarm vibration from a vibration id. startVibration first checks the global
 * switch in AlarmVibrationController. It then maps the id: 1 gives a one-shot 500 ms pattern; 2
 * gives dynamic vibration for internal ringtones (titled via RingToneHelper) or the same pattern
 * otherwise; 10 or more plays a stored waveform; and 0, negatives and 3 to 9 give nothing. The
 * returned VibrateType tells the caller which kind started. getVibrationMode separately reads the
 * per-type mode setting.
 */
package com.android.notes.alarm.helper;

import android.content.Context;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.notes.alarm.vibration.AlarmVibrationController;
import com.android.notes.utils.Logger;

/**
 * 震动工具类
 */
public class VibrationHelper {

    /**
     * Timings in ms for Vibrator.vibrate(long[], int): a 500 ms wait, then 500 ms on. Repeat index
     * -1 plays it once.
     */
    private static final long[] pattern = { 500, 500 };

    public enum VibrateType {
        NONE,
        NORMAL,
        DYNAMIC,
    }

    /**
     * 获取闹钟震动模式
     * @param context 上下文
     * @param alarmType 闹钟类型
     * @return vibrationMode
     */
    public static int getVibrationMode(Context context, int alarmType) {
        int vibrationMode;
        // Alarm type 4 reads its own system setting key, and every other type shares the second
        // key. Both default to 2 when the setting is absent.
        if (4 == alarmType) {
            vibrationMode = android.provider.Settings.System.getInt(context.getContentResolver(),
                    "vibration_mode_calendar_alarm",
                    2);
        } else {
            vibrationMode = android.provider.Settings.System.getInt(context.getContentResolver(),
                    "vibration_mode_calendar",
                    2);
        }
        Logger.debug("VibrationHelper", "get mode: " + vibrationMode + ", type:" + alarmType);
        return vibrationMode;
    }

    public static void startFixedVibration(Vibrator vibrator, int vibrationId, int loopNum) {
        try {
            // Timings and amplitudes are looked up per id in AlarmVibrationController. loopNum is
            // the createWaveform repeat index, where -1 means no repeat. Any exception, such as a
            // rejected waveform, is logged and swallowed.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(
                    AlarmVibrationController.getTimings(vibrationId),
                    AlarmVibrationController.getAmplitudes(vibrationId), loopNum);

            vibrator.vibrate(vibrationEffect);
            Logger.debug("VibrationHelper", "startOtherFixedVibration = vibrationId:" + vibrationId);

        } catch (Exception e) {
            Logger.error("VibrationHelper", "startOtherFixedVibration = e:" + e);
        }
    }

    public static VibrateType startVibration(Context context, Uri alarmRingtone, Vibrator vibrator, int vibrationId) {
        if (!AlarmVibrationController.vibrationEnabled) {
            return VibrateType.NONE;
        }

        if (vibrationId == 0) {
            return VibrateType.NONE;
        }

        if (2 == vibrationId) {
            // 系统内置铃声使用动态震动
            if (RingToneHelper.isInternalAudioUri(alarmRingtone)) {
                // Dynamic vibration is keyed by the ringtone title, and the Vibrator argument is
                // not used on this path.
                AlarmVibrationController.startDynamicVibration(context, RingToneHelper.getRingtoneName(context, alarmRingtone), false);
                return VibrateType.DYNAMIC;
            }

            vibrator.vibrate(pattern, -1);
            return VibrateType.NORMAL;

        } else if (1 == vibrationId) {
            vibrator.vibrate(pattern, -1);
            return VibrateType.NORMAL;

        } else if (10 <= vibrationId) {
            // Ids from 10 upward play their stored waveform once and report NORMAL, not a separate
            // type.
            startFixedVibration(vibrator, vibrationId, -1);
            return VibrateType.NORMAL;

        } else {
            return VibrateType.NONE;
        }
    }

}
