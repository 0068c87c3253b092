/*
 * Registers the SDK module with the vcode tracker as a component and reports handoff receive and
 * send events as single events. Every event is gated by a cached flag taken from the system
 * setting user_experience_improve_plan, which counts as enabled only at the value 1. init reads
 * the flag and then registers a ContentObserver, on the handler given to the constructor, that
 * re-reads the setting on every change. release unregisters that observer and drops the context. A
 * track call made before init finds the flag false and only logs.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vsync.sdk.R;

import logging.LogHelper;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKTrackerConfigEx implements ITrackerConfigEx{
    
    private static final String TAG = "SDKTrackerConfigEx";
    private static final String SDK_LIBRARY_PACKAGE_NAME = "com.vivo.vsync.sdk";
    /**
     * Event ids for the receive and send reports; SettingTrackerConfigEx reports under its own
     * pair of ids.
     */
    private static final String HANDOFF_DATA_RECEIVE_EVENT_ID = "S699|10013";
    private static final String HANDOFF_DATA_SEND_EVENT_ID = "S699|10012";
    public static final String PARAM_SERVICE_ID = "service_id";
    public static final String PARAM_PAYLOAD_ID = "payload_id";
    public static final String PARAM_STATE = "state";
    public static final String STR_SERVICE_HANDOFF = "0";
    public static final String STR_STATUS_SUCCESS = "1";
    public static final String STR_STATUS_FAILED = "0";
    /**
     * Passed as the duration of every event, so events carry this fixed value rather than a
     * measured time.
     */
    private static final long DEFAULT_DURATION = 1000;
    private final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";
    /**
     * Any other stored value, or a missing setting (read with default 0), counts as disabled.
     */
    private final static int USER_EXPERIENCE_IMPROVE_PLAN_ENABLE = 1;

    private String mModuleId;
    private Context mContext;
    /**
     * Cached setting, written by init and by the observer callback and read by the track methods;
     * the atomic gives readers on other threads the latest value.
     */
    private final AtomicBoolean userExperienceImprovePlan = new AtomicBoolean(false);
    /**
     * Guards register and unregister with compareAndSet, so a second register or an unregister
     * without a register does nothing.
     */
    private final AtomicBoolean registerObserver = new AtomicBoolean(false);
    private ContentObserver mContentObserver;
    private Handler mHandler;

    public SDKTrackerConfigEx(Handler handler){
        mHandler = handler;
    }
    
    /**
     * The observer's onChange runs on the given handler's thread and only refreshes the cached
     * flag.
     */
    private ContentObserver createContentObserver(Handler handler) {
        return new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                debug("registerUserExperienceChange onChange->");
                // The whole setting is read again rather than using anything from the change
                // notification.
                updateUserExperienceImprovePlan();
            }
        };
    }
    private void debug(String format, Object... args) {
        LogHelper.debug(TAG, format, args);
    }

    /**
     * Without a context (before init or after release) the result stays 0 and the plan reads as
     * disabled.
     */
    private boolean getUserExperienceImprovePlan() {
        int result = 0;
        if (mContext != null) {
            result = Settings.System.getInt(mContext.getContentResolver(), USER_EXPERIENCE_IMPROVE_PLAN, 0);
        }
        debug("getUserExperienceImprovePlan mContext.isNull:%s result:%s", mContext == null, result);
        return result == USER_EXPERIENCE_IMPROVE_PLAN_ENABLE;
    }

    private boolean isAppIdString(String app_id){
        return !TextUtils.isEmpty(app_id) && TextUtils.isDigitsOnly(app_id);
    }
    private void registerUserExperienceChange() {
        // mContext is null before init, so registration can only happen after init has stored the
        // application.
        if (mContext != null && registerObserver.compareAndSet(false, true)) {
            debug("registerUserExperienceChange->");
            Uri uriFor = Settings.System.getUriFor(USER_EXPERIENCE_IMPROVE_PLAN);
            // The observer is created once and reused if the class registers again after a
            // release.
            if (mContentObserver == null) {
                mContentObserver = createContentObserver(mHandler);
            }
            // notifyForDescendants is true, so changes under this setting's URI also trigger
            // onChange.
            mContext.getContentResolver().registerContentObserver(
                    uriFor, true, mContentObserver);
        } else {
            debug("registerUserExperienceChange failed; mContext.isNotNull:%s mContentObserver.isNull:%s->", mContext != null, mContentObserver == null);
        }
    }

    private void unRegisterUserExperienceChange() {
        // Resetting the flag to false lets a later init register the observer again.
        if (mContext != null && registerObserver.compareAndSet(true, false)) {
            debug("unRegisterUserExperienceChange->");
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        } else {
            debug("unRegisterUserExperienceChange failed; mContext.isNotNull:%s mContentObserver.isNotNull:%s->", mContext != null, mContentObserver != null);
        }
    }

    private void updateUserExperienceImprovePlan() {
        userExperienceImprovePlan.set(getUserExperienceImprovePlan());
        debug("updateUserExperienceImprovePlan userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
    }

    @Override
    public void init(Application context) {
        mContext = context;
        // These two lines sit outside the try, so a failure here reaches the caller instead of
        // being logged.
        mModuleId = context.getResources().getString(R.string.sdk_module_id);
        try {
            debug("TrackerConfigEx init start->");
            TrackerConfig.initByComponent(context, false, new ModuleInfo
                    (mModuleId,"1.2.3.2","1.2.3.2",
                            SDK_LIBRARY_PACKAGE_NAME,1));
            TrackerConfig.setIdentifier(mModuleId, 251);
            // The current value is read before the observer exists, so events can be reported
            // right after init without waiting for a setting change.
            updateUserExperienceImprovePlan();
            registerUserExperienceChange();
            debug("TrackerConfigEx init end->");
        } catch (Exception e) {
            // Any exception from tracker setup is only logged; the flag may then stay false and
            // every track call is dropped.
            debug("TrackerConfigEx SDKTrackerConfigEx init failed; e:%s", e.getMessage());
        }
    }

    @Override
    public void release() {
        debug("release--->");
        // The cached plan flag is not reset here, so track calls after release still follow its
        // last value.
        unRegisterUserExperienceChange();
        mContext = null;
    }

    @Override
    public void trackOnHandoffDataReceive(String service_id, long payload_id) {
        debug("trackOnHandoffDataReceive serviceId:%s ----->", service_id);
        // Events are sent only while the plan is enabled; otherwise the call is just logged.
        if (userExperienceImprovePlan.get()) {
            HashMap<String, String> singParams = new HashMap<>();
            // Each event gets a fresh random uuid, so two reports for the same payload remain
            // distinct.
            singParams.put("uuid", UUID.randomUUID().toString());
            // The service id is stored as given, unlike SettingTrackerConfigEx, which replaces
            // non-numeric ids with "0".
            singParams.put(PARAM_SERVICE_ID, service_id);
            // The payload id is sent as a decimal string, for example 42 becomes "42" and -1
            // becomes "-1".
            singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payload_id));
            debug("trackOnHandoffDataReceive singParams:%s ----->", singParams);
            Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_RECEIVE_EVENT_ID,
                    System.currentTimeMillis(), DEFAULT_DURATION, singParams));
        } else {
            debug("trackOnHandoffDataReceive failed; userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
        }
    }

    @Override
    public void trackOnHandoffDataSend(boolean statu, String service_id, long payload_id) {
        debug("trackOnHandoffDataSend serviceId:%s ----->", service_id);
        if (userExperienceImprovePlan.get()) {
            HashMap<String, String> singParams = new HashMap<>();
            singParams.put("uuid", UUID.randomUUID().toString());
            // State is "1" for a successful send and "0" for a failed one.
            singParams.put(PARAM_STATE, statu ? STR_STATUS_SUCCESS : STR_STATUS_FAILED);
            singParams.put(PARAM_SERVICE_ID,service_id);
            singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payload_id));
            debug("trackOnHandoffDataSend singParams:%s ----->", singParams);
            Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_SEND_EVENT_ID,
                    System.currentTimeMillis(), DEFAULT_DURATION, singParams));
        } else {
            debug("trackOnHandoffDataSend failed; userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
        }
    }
}
