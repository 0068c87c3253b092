/*
 * Ties a status bar state receiver to a lifecycle: it registers on resume and unregisters on
 * pause, but only registers while enabled. The registered flag prevents double registration or
 * unregistration.
 */
package com.android.notes.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.notes.receiver.StatusBarStateChangedReceiver;

/**
 * 用来监听收起状态栏和弹出状态栏
 */
public class StatusBarStateReceiverUtils implements LifecycleObserver {

    private StatusBarStateChangedReceiver receiver;
    private boolean enabled = false;
    private Context context;
    private boolean registered = false;

    public StatusBarStateReceiverUtils(StatusBarStateChangedReceiver.StateChangeListener2 listener,
            Context context) {
        receiver = new StatusBarStateChangedReceiver(listener);
        // Keeps the application context so the receiver outlives no activity and registration and
        // unregistration use the same context.
        this.context = context.getApplicationContext();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void register() {
        // Disabling does not unregister by itself; an active receiver stays until the next
        // ON_PAUSE.
        if (!enabled) {
            return;
        }
        if (!registered) {
            receiver.register(context);
        }
        registered = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void unRegister() {
        // Unregisters regardless of enabled, so a receiver registered before disabling is still
        // removed.
        if (registered) {
            receiver.unregister(context);
        }
        registered = false;
    }
}
