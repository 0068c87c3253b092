/*
 * Reads the night-mode flag from Settings.System, choosing the overseas or domestic key through
 * SystemPropertiesUtils, and lets callers turn the lookup off with a static switch.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 黑暗模式工具类
 */
public class VivoNightModeUtils {
    private static final String TAG = "VivoNightModeUtils";
    private static final String KEY_NIGHT_MODE = "vivo_nightmode_used";
    private static final String KEY_EXPORT_NIGHT_MODE = "vos_nightmode_state";

    /**
     * Defaults to true; while false, getCurrentMode returns -2 without reading settings.
     */
    private static boolean mIsNightModeEnable = true;

    /**
     * 获取暗黑模式值
     * @return -2系统不支持 1开启模式 0关闭模式
     */
    public static int getCurrentMode(Context context) {
        if (!mIsNightModeEnable) {
            return -2;
        }
        // Stays -2 when the setting is missing or the read throws, so failures look the same as an
        // unsupported system.
        int currentNightMode = -2;//系统不支持
        try {
            currentNightMode = Settings.System.getInt(context.getContentResolver(),
                    SystemPropertiesUtils.isOverSeasProject() ? KEY_EXPORT_NIGHT_MODE : KEY_NIGHT_MODE);
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.e(TAG, "getCurrentMode SettingNotFoundException", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "getCurrentMode error", e);
        }

        return currentNightMode;
    }

    /**
     * 根据黑暗模式的值来判断是否开启黑暗模式
     * @return true 黑暗模式 false 非黑暗模式
     */
    public static boolean isNightMode(Context context) {
        int currentNightMode = getCurrentMode(context);
        // Only the value 1 counts; 0, -2 or any other stored number gives false.
        return currentNightMode == 1;
    }

    /**
     * 是否支持黑暗模式,默认true,false的情况才会不支持;
     */
    public static void setNightModeEnable(boolean enable){
        mIsNightModeEnable = enable;
    }

}
