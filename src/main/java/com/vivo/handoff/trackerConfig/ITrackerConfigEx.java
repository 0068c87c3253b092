package com.vivo.handoff.trackerConfig;

import android.app.Application;

/** Usage tracking of the hand-off SDK: data sent and received over hand-off. */
public interface ITrackerConfigEx {
    void init(Application context);

    void release();

    void trackOnHandoffDataReceive(String serviceId, long payloadId);

    void trackOnHandoffDataSend(boolean status, String serviceId, long payloadId);
}
