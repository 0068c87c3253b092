package com.vivo.aisdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * Stand-in for the AI SDK's global state: what AISdkManager.Builder.init() was given, the main
 * thread's handler, and the version of the AI service installed on the device, read from the
 * package manager as the SDK reads it (0: no AI service on this device).
 */
public final class SdkGlobalHolder {
    private static final SdkGlobalHolder INSTANCE = new SdkGlobalHolder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private AISdkApiCallback callback;

    public static SdkGlobalHolder getInstance() {
        return INSTANCE;
    }

    void init(Context context, String appId, AISdkApiCallback callback) {
        this.context = context;
        this.appId = appId;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getAppId() {
        return appId;
    }

    public int getPid() {
        return Process.myPid();
    }

    public int getServiceVersion() {
        if (context == null) {
            return 0;
        }
        try {
            return (int) context.getPackageManager().getPackageInfo("com.vivo.aiservice", 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
