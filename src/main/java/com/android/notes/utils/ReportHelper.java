/*
 * Sends error events through a reporting builder, tagged with a fixed id and the app's version
 * name. init reads the version once, and each report method calls it on first use. The three
 * report methods differ only in which builder calls carry the submodule values. reportClearedNotes
 * sends one cleared-database event with the stored and installed version codes and the lost note
 * count. It sends only after the internet access tip has been shown and while the reported flag is
 * false.
 */
package com.android.notes.utils;

import com.android.notes.NotesApplication;

public class ReportHelper {
    private static String appVersion;
    private static boolean initialized = false;
    /** flag of whether the report is already done **/
    public static boolean reported = false;

    public static void init() {
        appVersion = AppUtils.getAppVersionName(NotesApplication.getInstance(), NotesApplication.getInstance().getPackageName());
        initialized = true;
    }

    public static void reportEvent(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        // Lazy init, so a report made before init still carries the version name.
        if (!initialized) {
            init();
        }
        new vivo.app.a.a_2(10065, appVersion, eventType, module).a(errorEvent).c(submodule).a(errorCode, errorMessage).a();
    }

    public static void reportEventDetailed(String errorEvent, int eventType, int module, String submodule, String logicSubmodule, int errorCode, String errorMessage) {
        if (!initialized) {
            init();
        }
        new vivo.app.a.a_2(10065, appVersion, eventType, module).a(errorEvent).c(submodule).b(logicSubmodule).a(errorCode, errorMessage).a();
    }

    public static void reportEventByName(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        if (!initialized) {
            init();
        }
        new vivo.app.a.a_2(10065, appVersion, eventType, module).a(errorEvent).b(submodule).a(errorCode, errorMessage).a();
    }

    public static void reportClearedNotes(int count) {
        if (NotesUtils.isInternetAccessTipShown(NotesApplication.getInstance().getApplicationContext())) {
            if (!reported) {
                int lastVersion = NotesUtils.getVersionCode();
                int currentVersion = AppUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
                // The message says whether the app was updated (stored version code differs from
                // the installed one) and always gives the current count as 0.
                String errorInfo = "notes database has been cleared, the user may be lossed notes data! " + "apk is updated? "
                        + (lastVersion != currentVersion) + ", apk current version=" + currentVersion + ", last notes count=" + count
                        + ", current count=" + 0 + ", " + ", curtimemillis="
                        + System.currentTimeMillis();
                Logger.debug("FFPMUtils", "<defaultNotes> ffpm errorInfo: " + errorInfo);
                // The event and submodule ids and the type, module and code numbers are fixed for
                // this event.
                ReportHelper.reportEvent("10065_8", 2, 1, "10065_8_1", 1, errorInfo);
            }
        }
    }
}
