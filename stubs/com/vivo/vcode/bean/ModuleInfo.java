/*
 * Immutable value: every field is set once by the constructor and only read afterwards.
 */
package com.vivo.vcode.bean;

/** Stand-in for the telemetry SDK's module description (id, versions, package, type). */
public class ModuleInfo {

    public static final int TYPE_NET = 1;

    private final String moduleId;
    private final String versionCode;
    private final String versionName;
    private final String pkgName;
    private final int type;

    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }
}
