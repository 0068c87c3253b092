/*
 * Sends tracking events to the Tracker library with direct calls and maps service names to numeric
 * business ids. initByComponent first checks with isPresent that TrackerConfig can be loaded, sets
 * canUse, then registers the module. onSingleEvent logs every event but forwards it only once
 * canUse is true. VCodeReflexTool and TrackerUtil's base map both rely on getServiceIdByService
 * for the businessid value.
 */
package com.vivo.vsync.sdk.track;

import android.app.Application;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.LinkLogger;

import java.util.Map;

public class VCodeTool implements ITrackTool {

    private static final String TAG = "VCodeTool";
    private static final String SDK_MODULE_ID = "S699";
    private static final String SERVICE_ID_BROWSER = "com.vivo.browser.SERVICE";
    private static final String SERVICE_ID_SHAREHOTSPOT = "com.android.settings.SHAREHOTSPOT";
    private static final String SERVICE_ID_VIDEO = "com.vivo.videowidgetmix.SERVICE";
    private static final String SERVICE_ID_EMAIL = "com.android.email.HANDOFFS";
    private static final String SERVICE_ID_CALENDAR = "com.evmerel.calendar.HANDOFFS";
    private static final String SERVICE_ID_NOTE = "com.android.notes.SYNERGY";
    private static final String SERVICE_ID_VSYNC = "com.vivo.devicelinksdk.BASE_SERVICE";
    private static final String SERVICE_ID_SMS = "com.android.mms.NEARBY_SMS_OTP";
    private static final long DURATION = 1000;

    private boolean canUse = false;
    /**
     * Read once per instance, from the application that DeviceLinkManager holds when the tool is
     * constructed.
     */
    private String pkgName = getApplication().getPackageName();
    private String serviceId;

    public VCodeTool(final String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Switches on the exact string, so a null service throws NullPointerException. The base
     * service maps to -1, the seven app services to 1 through 7, and anything else to 0; for
     * example, "com.android.email.HANDOFFS" gives 3.
     */
    public static int getServiceIdByService(String service) {
        switch (service) {
            case SERVICE_ID_VSYNC:
                return -1;
            case SERVICE_ID_BROWSER:
                return 7;
            case SERVICE_ID_NOTE:
                return 1;
            case SERVICE_ID_CALENDAR:
                return 2;
            case SERVICE_ID_EMAIL:
                return 3;
            case SERVICE_ID_SHAREHOTSPOT:
                return 4;
            case SERVICE_ID_VIDEO:
                return 5;
            case SERVICE_ID_SMS:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Class.forName also initialises the class. Only ClassNotFoundException maps to false, and
     * other errors propagate to the caller.
     */
    public static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public Application getApplication() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    @Override
    public int getBusinessId() {
        return getServiceIdByService(serviceId);
    }

    @Override
    public void initByComponent(String moduleId, String name, String version) {
        try {
            if (!isPresent("com.vivo.vcode.TrackerConfig")) {
                LinkLogger.e(TAG, "initByComponent TrackerConfig not exist");
                return;
            }
            // canUse is set before the two config calls, so if either throws, the exception is
            // logged but events are still forwarded afterwards.
            canUse = true;
            // Registers module S699 with identifier 251 and a ModuleInfo built from this class's
            // constant and fixed strings, with type 1.
            TrackerConfig.setIdentifier(SDK_MODULE_ID, 251);
            TrackerConfig.initByComponent(DeviceLinkManager.getInstance().getApplication(), false,
                new ModuleInfo(SDK_MODULE_ID, "1.2.3.2", "1.2.3.2", "com.vivo.vsync.sdk", 1));
        } catch (Exception e) {
            LinkLogger.e(TAG, "initByComponent exception:", e);
        }
    }

    @Override
    public void onSingleEvent(String moduleId, String eventId, Map<String, String> map) {
        // Logs the event id and map even when canUse is false, so events that are not forwarded
        // still appear in the log.
        LinkLogger.i(TAG, eventId + "," + map);
        if (!canUse) return;
        try {
            Tracker.onSingleEvent(new SingleEvent(moduleId, eventId, System.currentTimeMillis(), DURATION, map));
        } catch (Exception e) {
            LinkLogger.e(TAG, "onSingleEvent exception:", e);
        }
    }
}
