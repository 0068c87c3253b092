package appcontext;

import android.content.Context;

import injection.ContextInjector;

/**
 * The context for code that has none at hand: the application, or the context injected before
 * it exists.
 */
public final class GlobalContext {
    private GlobalContext() {
    }

    public static Context getContext() {
        return ContextInjector.getContext();
    }
}
