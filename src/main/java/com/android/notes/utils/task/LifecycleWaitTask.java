/*
 * Follows the lifecycle of the owner it observes, storing in currentEvent whichever of the six
 * handled events arrived last. On each ON_RESUME it records the event first and then calls the
 * inherited runPending with a null argument.
 */
package com.android.notes.utils.task;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import task.AnimViewBean;

public class LifecycleWaitTask extends AnimViewBean implements LifecycleObserver {
    /**
     * Null until the first handled event is delivered.
     */
    private Lifecycle.Event currentEvent;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        currentEvent = Lifecycle.Event.ON_CREATE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        currentEvent = Lifecycle.Event.ON_DESTROY;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        currentEvent = Lifecycle.Event.ON_PAUSE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        currentEvent = Lifecycle.Event.ON_RESUME;
        runPending(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        currentEvent = Lifecycle.Event.ON_START;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        currentEvent = Lifecycle.Event.ON_STOP;
    }
}
