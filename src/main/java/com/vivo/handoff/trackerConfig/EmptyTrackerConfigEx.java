/*
 * A no-op ITrackerConfigEx: each call only writes a debug line under its tag and nothing reaches
 * the tracker. The factory in TrackerConfigHelperEx returns it when the vcode tracker class cannot
 * be loaded.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;

import logging.LogHelper;

public class EmptyTrackerConfigEx implements ITrackerConfigEx{
    private static final String TAG = "EmptyTrackerConfigEx";
    private void debug(String format, Object... args) {
        LogHelper.debug(TAG, format, args);
    }
    @Override
    public void init(Application context) {
        debug("init-->");
    }

    @Override
    public void release() {
        debug("release-->");
    }

    @Override
    public void trackOnHandoffDataReceive(String service_id, long payload_id) {
        debug("trackOnHandoffDataReceive-->");
    }

    @Override
    public void trackOnHandoffDataSend(boolean statu, String service_id, long payload_id) {
        debug("trackOnHandoffDataSend-->");
    }
}
