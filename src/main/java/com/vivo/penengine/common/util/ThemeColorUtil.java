/*
 * Resolves one theme color and hands it to a listener: initThemeColor registers an anonymous
 * callback with VThemeIconUtils, and whichever of its five methods the library invokes picks a
 * single color value and forwards it to OnThemeColorListener.onThemeColorUpdated.
 */
package com.vivo.penengine.common.util;

import android.content.Context;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * @description 主题色相关工具类
 */
public class ThemeColorUtil {

    /**
     * 初始化主题色
     *
     * @param context 上下文
     */
    public static void initThemeColor(Context context, OnThemeColorListener listener) {
        // Both checks return silently, so a null context or listener means no callback is
        // registered and the listener is never called.
        if (context == null) {
            return;
        }
        if (listener == null){
            return;
        }
        VThemeIconUtils.setSystemColorOS4(context, true, new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {//my Dynamic Color
                        // The day and night dynamic-color variants differ only in the index passed
                        // to getMyDynamicColorByType along with MY_PRIMARY.
                        int primaryColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                        listener.onThemeColorUpdated(primaryColor);
                    }

                    @Override
                    public void setMyDynamicColorNightMode() {
                        int primaryColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_90);
                        listener.onThemeColorUpdated(primaryColor);
                    }

                    @Override
                    public void setViewDefaultColor() {//系统默认
                        int mainColor = VThemeIconUtils.getThemeMainColor(context);
                        listener.onThemeColorUpdated(mainColor);
                    }

                    @Override
                    public void setSystemColorByDayModeRom14(int[] newColors) {
                        // Reads a fixed position of the array the library supplies; the array
                        // needs at least three entries here and four in the night variant, or an
                        // ArrayIndexOutOfBoundsException is thrown.
                        int color700 = newColors[2];//取第三个数组元素值初始化
                        listener.onThemeColorUpdated(color700);
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] newColors) {
                        int color200 = newColors[3];//取第四个数组元素值初始化
                        listener.onThemeColorUpdated(color200);
                    }
                }
        );
    }

    /**
     * Single-method callback, so callers can supply it as a lambda.
     */
    public interface OnThemeColorListener {
        /**
         * 主题色发生变化
         *
         * @param color 色值
         */
        void onThemeColorUpdated(int color);
    }
}
