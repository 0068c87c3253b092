package plan;

import android.content.Context;

/**
 * The user-experience improvement plan, started once the user has joined it.
 */
public final class ImprovePlanHelper {
    private static volatile boolean started;

    private ImprovePlanHelper() {
    }

    public static void init(Context context) {
        if (context != null) {
            started = true;
        }
    }

    public static boolean isStarted() {
        return started;
    }
}
