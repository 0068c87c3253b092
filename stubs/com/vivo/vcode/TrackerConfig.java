package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the telemetry SDK's set-up: it records which modules were registered and the
 * identifier kinds they asked for; reporting stays on the device (see {@link Tracker}).
 */
public class TrackerConfig {

    public static final byte MODE_SCREEN = 1;

    private static final Map<String, ModuleInfo> MODULES = new HashMap<>();
    private static final Map<String, Integer> IDENTIFIERS = new HashMap<>();
    private static Application sApplication;
    private static IIdentifier sIdentifier;

    public static synchronized void init(Application application, boolean debug) {
        sApplication = application;
    }

    /** As init, with the app's own source of device identifiers. */
    public static synchronized void init(Application application, boolean debug, IIdentifier identifier) {
        sApplication = application;
        sIdentifier = identifier;
    }

    public static synchronized void initByComponent(Application application, boolean debug, ModuleInfo moduleInfo) {
        sApplication = application;
        if (moduleInfo != null) {
            MODULES.put(moduleInfo.getModuleId(), moduleInfo);
        }
    }

    public static synchronized void setIdentifier(String moduleId, int identifierFlags) {
        IDENTIFIERS.put(moduleId, identifierFlags);
    }
}
