/*
 * Static entry points for the pen engine: init logs and configures TrackerConfig with a fixed
 * identifier and module info, both version queries return one constant, availability is always
 * true, and night mode is handed to VivoNightModeUtils and then logged.
 */
package com.vivo.penengine.impl;

import android.app.Application;
import android.content.Context;

import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;

import util.Logger;
import com.vivo.penengine.common.util.VivoNightModeUtils;

public class PenEngineManager {
    private static final String TAG = "PenEngineManager";

    /**
     * Ignores the context and returns whatever getSdkVersion returns.
     */
    public static int getEngineVersion(Context context) {
        return getSdkVersion();
    }

    public static int getSdkVersion() {
        return 10015;
    }

    public static void init(Application app) {
        Logger.debug(TAG, "init");
        TrackerConfig.setIdentifier("S664", 3);
        TrackerConfig.initByComponent(app, false, new ModuleInfo("S664", "10000",
                "1.0.0.0", "com.vivo.penengine", 1));
    }

    public static boolean isEngineAvailable(Context context) {
        return true;
    }

    public static void setNightModeEnable(boolean enable) {
        VivoNightModeUtils.setNightModeEnable(enable);
        Logger.debug(TAG, "setNightModeEnable: enable=" + enable);
    }
}
