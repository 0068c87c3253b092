/*
 * Holds the process-wide ParamsExt. create replaces it under LOCK on every call, while the
 * deprecated getInstance builds a default instance with double-checked locking on the volatile
 * field and runs one refresh before returning it.
 */
package com.vivo.analytics.core.params;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.i.ConfigListener;

public final class ParamsManager {
    private static final Object LOCK = new Object();
    private static volatile ParamsExt instance = null;

    public static ParamsExt create(Context context, Config config, ConfigListener listener, int flag) {
        synchronized (LOCK) {
            return instance = new ParamsExtImpl(context, config, listener, flag);
        }
    }

    @Deprecated
    public static ParamsExt getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Calling create re-enters LOCK, which is allowed because synchronized locks
                    // are reentrant in Java.
                    instance = create(context, null, null, 1);
                    instance.refresh2(null);
                }
            }
        }
        return instance;
    }
}
