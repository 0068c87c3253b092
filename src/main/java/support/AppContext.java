package support;

import android.app.Application;

/** The writing SDK's application, set once by AIWriterManager.Builder.build(). */
public final class AppContext {
    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
