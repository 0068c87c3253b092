/*
 * Lazily created process-wide registry of IConnectBaseLaunch hooks. Its own onLaunch forwards the
 * application context to each registered hook in the order they were added. It implements the same
 * interface, so it can be driven like any single hook.
 */
package com.vivo.handoff.connectbase.launch;

import android.content.Context;

import logging.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectBaseLaunchManager implements IConnectBaseLaunch {
    public static ConnectBaseLaunchManager instance;
    public final ArrayList<IConnectBaseLaunch> launches = new ArrayList<>();

    public ConnectBaseLaunchManager() {
        new AtomicBoolean(false);
    }

    public void addLaunch(IConnectBaseLaunch iConnectBaseLaunch) {
        // Null and already-present hooks (by equals) are ignored, so a hook runs at most once per
        // onLaunch.
        if (iConnectBaseLaunch != null && !this.launches.contains(iConnectBaseLaunch)) {
            this.launches.add(iConnectBaseLaunch);
        }
    }

    public static ConnectBaseLaunchManager getInstance() {
        if (instance == null) {
            // The lock is taken only while no instance exists; the inner check stops two racing
            // threads from each creating one.
            synchronized (ConnectBaseLaunchManager.class) {
                if (instance == null) {
                    instance = new ConnectBaseLaunchManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onLaunch(Context context) {
        LogHelper.debug("ConnectBaseLaunchManager", "onLaunch---->");
        Iterator<IConnectBaseLaunch> it = this.launches.iterator();
        while (it.hasNext()) {
            IConnectBaseLaunch next = it.next();
            Context applicationContext = context.getApplicationContext();
            // A null application context skips every hook.
            if (applicationContext != null && next != null) {
                try {
                    next.onLaunch(applicationContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeLaunch(IConnectBaseLaunch iConnectBaseLaunch) {
        if (iConnectBaseLaunch != null) {
            this.launches.remove(iConnectBaseLaunch);
        }
    }
}
