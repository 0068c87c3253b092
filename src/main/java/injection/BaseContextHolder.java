/*
 * Holds the application in a volatile static field set by attach; getContext returns null until
 * attach has run.
 */
package injection;

import android.app.Application;
import android.content.Context;

/**
 * The application, kept from attachBaseContext on.
 */
public final class BaseContextHolder {
    private static volatile Application application;

    private BaseContextHolder() {
    }

    public static void attach(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
