/*
 * Reads ROM properties once into a lazily created singleton and answers version checks from them.
 * getInstance uses double-checked locking on the volatile instance, so concurrent first calls
 * create a single object. isSupportedRom rejects ROM version strings that start with rom_0.,
 * rom_1. or rom_2.0: "rom_2.0" gives false, "rom_2.1" gives true, and so does the "unknown"
 * default used when the property is missing.
 */
package com.android.notes.appwidget;

import android.os.Build;
import android.os.SystemProperties;

import com.android.notes.utils.NoteLog;

public class RomInfo {
    // when true, isSupportedRom() always returns true
    private boolean forceSupported = false;
    private String productModel = "";
    public String romVersion = "";
    private String displayId = "";
    private int sdkVersion;
    private boolean uninstallable = false;
    private boolean unusedFlag = false;
    public static volatile RomInfo instance;

    private RomInfo() {
        romVersion = SystemProperties.get("ro.vivo.rom.version", "unknown");
        productModel = SystemProperties.get("ro.vivo.product.model", "unknown");
        displayId = SystemProperties.get("ro.vivo.os.build.display.id", "unknown");
        uninstallable = "yes".equals(SystemProperties.get("ro.vivo.uninstall", "unknown"));
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException numberformatexception) {
            sdkVersion = 0;
        }
        NoteLog.info("DreamMusicConfig", "mRomVsersion = " + romVersion);
    }

    public static RomInfo getInstance() {
        if (instance == null) {
            synchronized (RomInfo.class) {
                if (instance == null) {
                    instance = new RomInfo();
                }
            }
        }
        return instance;
    }

    /**
     * True only when the build display id is exactly this string.
     */
    public boolean isFuntouchLite() {
        return "Funtouch OS_3.0 Lite".equals(displayId);
    }

    public boolean isSupportedRom() {
        if (forceSupported) {
            return true;
        }
        // rom_2.1之前的版本都认为不支持
        if (romVersion.startsWith("rom_0.") || romVersion.startsWith("rom_1.")
                || romVersion.startsWith("rom_2.0")) {
            return false;
        }
        return true;
    }

}
