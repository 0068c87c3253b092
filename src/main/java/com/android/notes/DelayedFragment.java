/*
 * Defers the subclass hook onActivityReady until the host's decor view has run a posted runnable
 * and then one more pass of the main looper through a private handler. onAttach stores the
 * activity and creates the handler, and onCreate posts decorCheck to the decor view. That runnable
 * posts invokeIfAlive to the handler, which calls onActivityReady only while the activity is not
 * finishing. onDestroy removes whatever is still queued on both.
 */
package com.android.notes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class DelayedFragment extends Fragment {

    private ActivityHandler handler;
    private Activity activity;
    /**
     * Held in a field so onDestroy can remove the exact runnable posted to the decor view.
     */
    private final Runnable decorCheck = () -> scheduleCheck();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // Both attach overloads may run; initHandler's null check keeps a single handler.
        initHandler(activity);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        initHandler(this.activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Wait for the decor view to be processed, then hop once more through the handler
        activity.getWindow().getDecorView().post(decorCheck);
    }

    /**
     * Second hop: runs the check on the main looper after the decor view's queued work.
     */
    private void scheduleCheck() {
        handler.post(()-> {
            invokeIfAlive();
        });
    }
    private void invokeIfAlive() {
        // The hook runs only if the handler holds its reference and the stored activity is not
        // finishing.
        if (handler.activityRef != null) {
            Activity tmpActivity = handler.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                onActivityReady();
            }
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any check still queued on the decor view or in this handler.
        activity.getWindow().getDecorView().removeCallbacks(decorCheck);
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract void onActivityReady();

    /**
     * Creates the handler only once, bound to the first activity seen.
     */
    private void initHandler(Activity activity) {
        if (handler == null) {
            handler = new ActivityHandler(activity);
        }
    }

    /**
     * Runs on the main looper and holds the activity only weakly; messages get no special
     * handling.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        ActivityHandler(Activity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }
}
