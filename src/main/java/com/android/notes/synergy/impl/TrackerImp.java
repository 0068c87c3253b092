package com.android.notes.synergy.impl;

import com.android.notes.utils.StatisticsUtils;
import com.vivo.vsync.sdk.track.ITrackTool;

import java.util.Map;

/**
 * Where the link SDK's usage events go: the app's own statistics, as delayed single events.
 */
public class TrackerImp implements ITrackTool {
    /** Business id of note synergy in the link SDK's events. */
    private static final int BUSINESS_ID = 223;

    @Override
    public void initByComponent(String moduleId, String name, String version) {
    }

    @Override
    public int getBusinessId() {
        return BUSINESS_ID;
    }

    @Override
    public void onSingleEvent(String moduleId, String eventId, Map<String, String> params) {
        StatisticsUtils.reportSingleEvent(eventId, true, params);
    }
}
