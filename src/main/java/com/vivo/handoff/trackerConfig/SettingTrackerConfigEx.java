/*
 * Initializes the vcode tracker with a CustomIdentifierImpl and reports each handoff receive and
 * send as a single event under the handoff module id. Unlike SDKTrackerConfigEx, no setting gates
 * the reports: every track call sends an event. Service ids that are not purely digits are sent as
 * "0". init must run first, since it sets the module id that every event carries.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vsync.sdk.R;

import logging.LogHelper;

import java.util.HashMap;
import java.util.UUID;

public class SettingTrackerConfigEx implements ITrackerConfigEx{

    private static final String TAG = "TrackerConfig_Setting";
    private static final String HANDOFF_DATA_RECEIVE_EVENT_ID = "A648|10020";
    private static final String HANDOFF_DATA_SEND_EVENT_ID = "A648|10019";

    public static final String PARAM_SERVICE_ID = "service_id";
    public static final String PARAM_PAYLOAD_ID = "payload_id";
    public static final String PARAM_STATE = "state";
    public static final String STR_SERVICE_HANDOFF = "0";
    public static final String STR_STATUS_SUCCESS = "1";
    public static final String STR_STATUS_FAILED = "0";
    private static final long DEFAULT_DURATION = 1000;

    private String mModuleId;
    private Context mContext;

    private void debug(String format, Object... args) {
        LogHelper.debug(TAG, format, args);
    }
    /**
     * True only for a non-empty string of digits: "1024" passes, while "", null and "abc" fail.
     * The emptiness check runs first, so isDigitsOnly never sees null.
     */
    private boolean isAppIdString(String app_id){
        return (!TextUtils.isEmpty(app_id) && TextUtils.isDigitsOnly(app_id)) ? true : false;
    }

    @Override
    public void init(Application context) {
        // The tracker is initialized before the module id is read, with a fresh identifier object
        // built from this context.
        TrackerConfig.init(context, false, new CustomIdentifierImpl(context));
        mContext = context;
        mModuleId = context.getResources().getString(R.string.handoff_module_id);
        TrackerConfig.setIdentifier(mModuleId, 3);
    }

    @Override
    public void release() {
        debug("release--->");
        // Only the context is dropped; no observer was registered and mModuleId is kept.
        mContext = null;
    }

    @Override
    public void trackOnHandoffDataReceive(String service_id, long payload_id) {       
        HashMap<String, String> singParams = new HashMap<>();
        singParams.put("uuid", UUID.randomUUID().toString());
        // For example "12" is sent unchanged, while "handoff" or null is sent as
        // STR_SERVICE_HANDOFF, "0".
        singParams.put(PARAM_SERVICE_ID,isAppIdString(service_id) ? service_id : STR_SERVICE_HANDOFF);
        singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payload_id));
        debug("trackOnHandoffDataReceive singParams:%s ----->", singParams);
        Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_RECEIVE_EVENT_ID,
                System.currentTimeMillis(), DEFAULT_DURATION, singParams));
    }

    @Override
    public void trackOnHandoffDataSend(boolean statu, String service_id, long payload_id) {
        HashMap<String, String> singParams = new HashMap<>();
        singParams.put("uuid", UUID.randomUUID().toString());
        // State is "1" for a successful send and "0" for a failed one.
        singParams.put(PARAM_STATE, statu ? STR_STATUS_SUCCESS : STR_STATUS_FAILED);
        singParams.put(PARAM_SERVICE_ID,isAppIdString(service_id) ? service_id : STR_SERVICE_HANDOFF);
        singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payload_id));
        debug("trackOnHandoffDataSend singParams:%s ----->", singParams);
        Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_SEND_EVENT_ID,
                System.currentTimeMillis(), DEFAULT_DURATION, singParams));
    }
}
