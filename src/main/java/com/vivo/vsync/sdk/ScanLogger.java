package com.vivo.vsync.sdk;

/** Log of scan and discovery events, kept apart from the link log by its tag. */
public final class ScanLogger {
    private ScanLogger() {
    }

    public static void i(String tag, String msg) {
        LinkLogger.i("Scan_" + tag, msg);
    }
}
