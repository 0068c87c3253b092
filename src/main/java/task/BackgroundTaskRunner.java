/*
 * Registers itself with the application's lifecycle callbacks when constructed, so it hears every
 * activity but reacts only to the one it was made for. Until cancel unregisters it, the
 * application keeps a reference to the runner and, through it, to the activity and callback.
 */
package task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the editor's activity while the editor works: when the activity goes to the background
 * the callback hears it, until the runner is cancelled.
 */
public class BackgroundTaskRunner implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onMovedToBackground();
    }

    private final Activity activity;
    private final Callback callback;

    public BackgroundTaskRunner(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The argument's application is used, not the stored activity's; any activity of the same
     * application unregisters the same runner.
     */
    public void cancel(Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStopped(Activity stopped) {
        // A stop caused by a configuration change such as rotation is skipped, since the activity
        // is being recreated, not left; stops of other activities are ignored.
        if (stopped == activity && !stopped.isChangingConfigurations()) {
            callback.onMovedToBackground();
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
    }
}
