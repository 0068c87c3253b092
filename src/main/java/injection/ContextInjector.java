package injection;

import android.content.Context;

/**
 * A context handed in from outside (a widget or another process) when the application object has
 * not been created.
 */
public final class ContextInjector {
    private static volatile Context injected;

    private ContextInjector() {
    }

    public static void inject(Context context) {
        if (context != null) {
            injected = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    public static boolean isInjected() {
        return injected != null;
    }

    public static Context getContext() {
        if (injected == null) {
            return BaseContextHolder.getContext();
        }
        return injected;
    }
}
