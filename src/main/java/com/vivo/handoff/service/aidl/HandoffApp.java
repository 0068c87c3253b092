package com.vivo.handoff.service.aidl;

/** The app as it registers with the hand-off service (sent as JSON by initApp). */
public class HandoffApp {
    public int sdkVersion;
    public int versionCode;
    public String appId;
    public int appType;
    public String packageName;
    public boolean supportDock;
    public int launchType;

    public HandoffApp(int sdkVersion, int versionCode, String appId, int appType, String packageName,
            boolean supportDock, int launchType) {
        this.sdkVersion = sdkVersion;
        this.versionCode = versionCode;
        this.appId = appId;
        this.appType = appType;
        this.packageName = packageName;
        this.supportDock = supportDock;
        this.launchType = launchType;
    }
}
