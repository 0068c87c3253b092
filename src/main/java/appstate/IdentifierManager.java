package appstate;

import android.content.Context;

/**
 * Holds the context from which device identifiers are read (the owner user's context for a
 * secondary user).
 */
public final class IdentifierManager {
    private static volatile Context identifierContext;

    private IdentifierManager() {
    }

    public static void init(Context context) {
        identifierContext = context == null ? null : context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getContext() {
        return identifierContext;
    }
}
