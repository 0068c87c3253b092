/*
 * Decides whether the scan feature is offered by combining three independent checks, and any one
 * of them passing is enough.
 */
package com.android.notes.utils;

import com.android.notes.NotesApplication;

public class AllowUtils {

    /**
     * 判断是否允许使用扫描功能
     * @return true：允许扫描
     */
    public static boolean allowScanner2() {
        NotesApplication notesApplication = NotesApplication.getInstance();
        int scannerVersion = AppUtils.getAppVersionCode(notesApplication,
                "com.vivo.scanner");
        Object singlePageMetaData =
                AppUtils.getAppMetaData(notesApplication, "com.vivo.scanner",
                null, "vivo.scan.suport.singledoc", 2);
        // Missing meta-data counts as false. The flag only matters together with a scanner version
        // code of at least 11003; otherwise a resolvable Vtouch launcher or AI service support can
        // still enable scanning.
        boolean scannerSinglePage =
                (Boolean) (singlePageMetaData == null ? Boolean.valueOf(false) : singlePageMetaData);

        if ((scannerVersion >= 11003 && scannerSinglePage)
                || (AppUtils.isVtouchSupported(notesApplication)
                && AppUtils.isActivityResolvable(notesApplication, AppUtils.createVtouchLauncherIntent()))
                || CommonUtils.isAiServiceSupported(notesApplication)) {
            Logger.d("AllowUtils", "-allowScanner()-");
            return true;
        } else {
            Logger.d("AllowUtils", "-forbiddenScanner()-");
            return false;
        }
    }
}
