/*
 * Binds a local broadcast receiver to the lifecycle owner it observes: on ON_CREATE it builds a
 * receiver that hands each matching intent to the subclass's onReceiveIntent and registers it with
 * the application's LocalBroadcastManager under the single action from getAction, and on
 * ON_DESTROY it unregisters that receiver.
 */
package com.android.notes.utils.boradcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.NotesBaseApplication;

public abstract class LifecycleLocalBroadcastUtils implements LifecycleObserver {
    private BroadcastReceiver receiver;

    public abstract String getAction();

    protected abstract void onReceiveIntent(Context context, Intent intent);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveIntent(context, intent);
            }
        };
        // getAction is read only here, so a subclass's action has to be settled before ON_CREATE;
        // later changes do not alter the filter.
        LocalBroadcastManager.getInstance(NotesBaseApplication.getInstance()).registerReceiver(receiver, new IntentFilter(getAction()));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The null check covers an ON_DESTROY that arrives without an earlier ON_CREATE, when no
        // receiver was built.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(NotesBaseApplication.getInstance()).unregisterReceiver(receiver);
        }
    }
}
