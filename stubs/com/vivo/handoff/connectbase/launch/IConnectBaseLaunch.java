package com.vivo.handoff.connectbase.launch;

import android.content.Context;

/**
 * Stand-in for the hand-off connect base's start-up step: run once the connect base starts, with
 * the application context.
 */
public interface IConnectBaseLaunch {
    void onLaunch(Context context);
}
