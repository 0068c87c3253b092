package com.vivo.vsync.sdk.track;

import java.util.Map;

/** Where the link SDK's usage events go. */
public interface ITrackTool {
    void initByComponent(String moduleId, String name, String version);

    int getBusinessId();

    void onSingleEvent(String moduleId, String eventId, Map<String, String> params);
}
