package baselog;

import android.util.Log;

/**
 * Plain log of the hand-off SDK under one tag prefix; messages below the level are dropped
 * (2 verbose ... 6 error, as android.util.Log).
 */
public final class Log2 {
    private static volatile String sTag = "HandOff";
    private static volatile int sLevel = Log.DEBUG;

    private Log2() {
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(sTag, "[" + tag + "] " + msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(sTag, "[" + tag + "] " + msg, t);
    }
}
