package cloud;

import android.content.Context;

/**
 * Cloud sync set-up that needs the user protocol and network permission.
 */
public final class CloudSyncHelper {
    private static volatile Context appContext;

    private CloudSyncHelper() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
