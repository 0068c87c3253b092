/*
 * Static entry points for the engine: a fixed SDK version number, a night-mode switch forwarded to
 * the night-mode utility, and initialisation of the tracking library with a module description.
 */
package com.vivo.penengine.manager;

import android.app.Application;

import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;

/**
 * PenEngine管理类
 */
public class PenEngineManager {

    private static final String TAG = "PenEngineManager";

    /**
     * 获取SDK版本号
     * @return SDK版本号
     */
    public static int getSdkVersion() {
        return 50208;
    }

    /**
     * 设置夜间模式
     * @param enable 是否开启
     */
    public static void setNightModeEnable(boolean enable) {
        VivoNightModeUtils.setNightModeEnable(enable);
        LogUtil.d(TAG, "setNightModeEnable: enable=" + enable);
    }

    public static void init(Application application) {
        LogUtil.d(TAG, "init");

        // The tracker identifier is set before initByComponent, which then receives the
        // application and the module info built with the same id.
        TrackerConfig.setIdentifier("YOUR_MODULE_ID", 3);
        ModuleInfo moduleInfo = new ModuleInfo("YOUR_MODULE_ID", "10000",
                "1.0.0.0", "com.vivo.penengine", 1);
        TrackerConfig.initByComponent(application, false, moduleInfo);
    }
}
