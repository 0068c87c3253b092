/*
 * Gathers connection and transfer metrics for the SDK and forwards them as single events through
 * one shared ITrackTool. setTrackTool must run first: it picks or builds the tool, initialises
 * UserExperienceManager with the application, registers the module and stores the tool in a static
 * field. Each track method returns early while that field is null or the user-experience setting
 * is off. Otherwise it builds a map starting with the business id, adds its own fields and sends
 * it under an event id made of the module id, a pipe and a five-digit code. release only stops the
 * setting observer, and the stored tool stays in place.
 */
package com.vivo.vsync.sdk.track;

import android.app.Application;

import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.LinkLogger;

import java.util.HashMap;
import java.util.Map;

public class TrackerUtil {

    private static final String TAG = "TrackerUtil";
    private static final boolean LOG_DEBUG = true;

    private static final String MODULE_ID = "S699";
    /**
     * Returns false only when the host application's package name equals the hard-coded package,
     * which stops getTrackTool from building a default tool for that host.
     */
    private static boolean canTrackInit() {
        String selfPkgName = getApplication().getPackageName();
        String handoffPkg = "com.vivo.phonehandoff";
        return !selfPkgName.equals(handoffPkg);
    }

    /**
     * Asks UserExperienceManager on every call, and that reads the system setting afresh rather
     * than the cached flag. After release the manager has no context, so this returns false and
     * all events are dropped until setTrackTool runs init again.
     */
    private static boolean canUploadTrack() {
        if (!UserExperienceManager.getInstance().isUserExperienceImprovePlan()) return false;
        return true;
    }

    public static Application getApplication() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    /**
     * Builds the default VCodeTool for the given service name, or returns null when canTrackInit
     * rules tracking out.
     */
    private static ITrackTool getTrackTool(final String service) {
        if (canTrackInit()) {
            return new VCodeTool(service);
        }
        return null;
    }

    /**
     * Shared by all track methods. It stays null until setTrackTool assigns it, and each sender
     * checks it first so getBaseMap never reads a null tool.
     */
    private static ITrackTool trackTool;

    /**
     * Unregisters the settings observer and drops the manager's context. trackTool is left as it
     * is, so a later setTrackTool replaces it.
     */
    public static void release() {
        LinkLogger.w(TAG, "release");
        UserExperienceManager.getInstance().release();

    }

    /**
     * A null tool falls back to getTrackTool(service); if that also yields null, the method
     * returns before touching the manager or the field. Initialising the manager first means
     * canUploadTrack already has a context once the tool becomes visible to the senders. Any
     * exception is caught and logged. Because trackTool is assigned before initByComponent, a
     * failure there still leaves the new tool in place.
     */
    public static void setTrackTool(String service, ITrackTool tool) {
        LinkLogger.i(TAG, "setTrackTool:" + service + "." + tool);
        try {
            if (tool == null) {
                LinkLogger.e(TAG, "setTrackTool trackTool == null");
                tool = getTrackTool(service);
                if (tool == null) {
                    LinkLogger.e(TAG, "setTrackTool trackTool == null:after getTrackTool");
                    return;
                }
            }
            UserExperienceManager.getInstance().init(DeviceLinkManager.getInstance().getApplication());
            trackTool = tool;
            // Registers module S699 with fixed name and version strings; each ITrackTool
            // implementation decides how it uses these arguments.
            trackTool.initByComponent(MODULE_ID, "1232", "1.2.3.2");
            LinkLogger.i(TAG, "setTrackTool business id:" + trackTool.getBusinessId());
        } catch (Exception e) {
            LinkLogger.i(TAG, "setTrackTool:" + tool);
        }
    }

    private static final String PARAMETER_BUSINESS_ID = "businessid";

    /**
     * Starts a fresh map per event so each sender can add its keys. The business id comes from the
     * tool's service mapping as a string: a tool built for "com.android.notes.SYNERGY" gives
     * businessid "1", and an unknown service gives "0".
     */
    private static Map<String, String> getBaseMap() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAMETER_BUSINESS_ID, "" + trackTool.getBusinessId());
        return map;
    }

    /**
     * Reports a failed assemble request with its reason and three counts as decimal strings. With
     * reason 3, fileCount 2, substring 0 and subdata 1, the map holds businessid, fail_reason "3",
     * file_count "2", substring "0" and subdata "1", and it is sent as event "S699|10009".
     */
    public static void trackAssembleRequestFail(int reason, int fileCount, int substring, int subdata) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackAssembleRequestFail canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String FAIL_REASON = "fail_reason";
        map.put(FAIL_REASON, reason + "");
        String FILE_COUNT = "file_count";
        map.put(FILE_COUNT, fileCount + "");
        String SUBSTRING = "substring";
        map.put(SUBSTRING, substring + "");
        String SUBDATA = "subdata";
        map.put(SUBDATA, subdata + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10009", map);
    }

    /**
     * Success counterpart of trackAssembleRequestFail. It sends duration in place of fail_reason
     * under event "S699|10010", and the duration is passed through as given with no unit
     * conversion.
     */
    public static void trackAssembleRequestSuccess(final long duration, final int fileCount, final int substring, final int subdata) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackAssembleRequestSuccess canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        String FILE_COUNT = "file_count";
        map.put(FILE_COUNT, fileCount + "");
        String SUBSTRING = "substring";
        map.put(SUBSTRING, substring + "");
        String SUBDATA = "subdata";
        map.put(SUBDATA, subdata + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10010", map);
    }

    /**
     * The senders below share one shape: guard on trackTool and the setting, build the base map,
     * add one extra key (fail_reason or duration), then send a distinct event code, here 10002.
     */
    public static void trackBasicRequestFail(int reason) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackBasicRequestFail canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String FAIL_REASON = "fail_reason";
        map.put(FAIL_REASON, reason + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10002", map);
    }

    public static void trackBasicRequestSuccess(final long duration) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackBasicRequestSuccess canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10001", map);
    }

    public static void trackBleConnectFail(int reason) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackBleConnectFail canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String FAIL_REASON = "fail_reason";
        map.put(FAIL_REASON, reason + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10006", map);
    }

    public static void trackBleConnectSuccess(final long duration) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackBleConnectSuccess canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10005", map);
    }

    /**
     * A disconnect carries only its duration and goes out as "S699|10011".
     */
    public static void trackDisconnect(final long duration) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackDisconnect canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10011", map);
    }

    public static void trackFileTransferFail(int reason) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackFileTransferFail canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String FAIL_REASON = "fail_reason";
        map.put(FAIL_REASON, reason + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10004", map);
    }

    /**
     * Adds both duration and filesize, each formatted from a long, so a size of 5368709120 bytes
     * stays exact rather than overflowing an int.
     */
    public static void trackFileTransferSuccess(final long duration, final long size) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackBasicRequestSuccess canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        String FILE_SIZE = "filesize";
        map.put(FILE_SIZE, size + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10003", map);
    }

    public static void trackWifiConnectFail(int reason) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackWifiConnectFail canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String FAIL_REASON = "fail_reason";
        map.put(FAIL_REASON, reason + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10008", map);
    }

    /**
     * A Wi-Fi connect success goes out as "S699|10007" with only businessid and duration.
     */
    public static void trackWifiConnectSuccess(final long duration) {
        if (trackTool == null) return;
        if (!canUploadTrack()) {
            LinkLogger.e(TAG, "trackWifiConnectSuccess canUploadTrack false return");
            return;
        }
        Map<String, String> map = getBaseMap();
        String DURATION = "duration";
        map.put(DURATION, duration + "");
        trackTool.onSingleEvent(MODULE_ID, MODULE_ID + "|10007", map);
    }
}
