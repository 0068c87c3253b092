package com.vivo.xuanyuan.services.ssl;

import android.content.Context;

/**
 * Stand-in for the object-storage SDK's HTTPS helper: the application context its client was
 * created with (the SSL socket factory keeps its session cache under that context's cache dir).
 */
public final class HttpsUtil {
    private static Context sContext;

    private HttpsUtil() {
    }

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
