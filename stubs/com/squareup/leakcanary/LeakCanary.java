package com.squareup.leakcanary;

import android.app.Application;

/**
 * Stand-in for the leak-detection library's Android entry point (served only as an Android
 * archive, which this Maven build does not take). It installs no watcher: the app gets the
 * disabled watcher of the served leakcanary-watcher library.
 */
public final class LeakCanary {

    private LeakCanary() {
    }

    public static RefWatcher install(Application application) {
        return RefWatcher.DISABLED;
    }
}
