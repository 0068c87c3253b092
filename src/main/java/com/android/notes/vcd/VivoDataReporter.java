/*
 * Static helpers that send app events to two analytics libraries: the VivoDataReport singleton and
 * Tracker. init2 must run first. It sets up both libraries, picks the identifiers by whether
 * READ_PHONE_STATE is granted, and sets the initialized flag. Every report method and setUserTag2
 * check that flag before doing anything. Each report method adds a fresh random "uuid" entry to
 * its params map and sends the map to VivoDataReport inside a try that only logs failures. It then
 * sends the same map to Tracker outside that try, so the Tracker call runs even when the first
 * send failed.
 */
package com.android.notes.vcd;

import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.Logger;
import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VivoDataReporter {
    public static boolean sdkEnabled = false;

    public static int priorityHigh = 2;
    public static int priorityLow = 1;

    /**
     * The same priorities as constants, as part of the code names them.
     */
    public static final int PRIORITY_HIGH = 2;
    public static final int EVENT_TYPE_SINGLE = 1;
    /**
     * Set only by init2. While it is false, every report method and setUserTag2 return at their
     * first check, so nothing is sent.
     */
    private static boolean initialized = false;

    /** 用于初始化上报SDK;
     *
     * @param context 上下文
     */
    public static void init2(Context context) {
        // A null context returns at once: initialized keeps its old value and the debug log below
        // is skipped.
        if (context == null) {
            return;
        }

        // When this flag is false, init2 only logs, and initialized stays as it was.
        if (StaticUtils.defaultTrue) {
            try {
                // Tracker is configured with the application instance, not the context passed in.
                TrackerConfig.init(NotesApplication.getInstance(), false);
                VivoDataReport.getInstance().init(context);
                VivoDataReport.getInstance().initialize();
                // The identifiers value depends only on whether the phone-state permission is
                // granted when init2 runs.
                if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    VivoDataReport.getInstance().setIdentifiers(0xB9);
                } else {
                    VivoDataReport.getInstance().setIdentifiers(0x138);
                }
                setUserTag2(context, null);
                initialized = true;
            } catch (Exception e) {
                Logger.errorWithTrace("VCDNotesAssistant", "init vivo_data_report sdk is failed!", e);
                initialized = false;
            }  catch (OutOfMemoryError e) {
                Logger.errorWithTrace("VCDNotesAssistant", "init vivo_data_report sdk is failed!", e);
                initialized = false;
            }
        }
        Logger.debug("VCDNotesAssistant", "mIsInitial=" + initialized);
    }

    /** 延时上报的单一事件;
     *
     * @param context  上下文
     * @param eventId  事件ID
     * @param startTime 事件发生的起始时间
     * @param duration 业务持续时长
     * @param params 事件参数
     */
    public static void reportSingleDelayEvent(Context context, String eventId, String startTime, String duration,
        Map<String, String> params) {
        if (!initialized || !StaticUtils.defaultTrue) {
            return;
        }
        String TAG = "VCDNotesAssistant";
        Logger.debug(TAG, String.format("eventId{%s}, startTime{%s}, duration{%s}, params[%s]", eventId, startTime, duration, params));
        // A null map is replaced by a new one. Otherwise the caller's own map is changed: it
        // gains, or has overwritten, the "uuid" key, so each call carries a new id even when the
        // same map is reused.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("uuid", UUID.randomUUID().toString());
        try {
            SingleEvent singleEvent = new SingleEvent(eventId, startTime, duration, params);
            VivoDataReport.getInstance().onSingleDelayEvent(singleEvent);
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "onSingleDelayEvent Exception:", e);
        }
        // The Tracker copy ignores the startTime and duration arguments. It uses the current clock
        // time and a fixed 1000L instead, and it shares the params map, uuid included.
        com.vivo.vcode.bean.SingleEvent newEvent =
                new com.vivo.vcode.bean.SingleEvent("040", eventId, System.currentTimeMillis(), 1000L, params);
        Tracker.onSingleEvent(newEvent);
    }

    /** 立即上报的单一事件;
     *
     * @param context  上下文
     * @param eventId  事件ID
     * @param startTime 事件发生的起始时间
     * @param duration 业务持续时长
     * @param params 事件参数
     */
    public static void reportSingleImmediateEvent(Context context, String eventId, String startTime, String duration,
        Map<String, String> params) {
        if (!initialized || !StaticUtils.defaultTrue) {
            Logger.debug("VCDNotesAssistant", "isInitial wrong! eventId = " + eventId);
            return;
        }
        String TAG = "VCDNotesAssistant";
        Logger.debug(TAG, String.format("eventId{%s}, startTime{%s}, duration{%s}, params[%s]", eventId, startTime, duration, params));

        // Same null handling and uuid tagging as the delayed variant, so both libraries receive
        // the same uuid for this call.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("uuid", UUID.randomUUID().toString());
        try {
            SingleEvent singleEvent = new SingleEvent(eventId, startTime, duration, params);
            VivoDataReport.getInstance().onSingleImmediateEvent(singleEvent);
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "onSingleImmediateEvent Exception:", e);
        }
        Logger.debug("VCDNotesAssistant", "onSingleImmediateEvent end");
        com.vivo.vcode.bean.SingleEvent newEvent =
                new com.vivo.vcode.bean.SingleEvent("040", eventId, System.currentTimeMillis(), 1000L, params);
        Tracker.onSingleEvent(newEvent);
    }

    /** 延时上报的组合事件;
     *
     * @param context  上下文
     * @param eventId  事件ID
     * @param eventType  事件类型
     * @param params 事件参数
     */
    public static void reportTraceDelayEvent(Context context, String eventId, int eventType,
        Map<String, String> params, Map<String, String> pierceParams, Boolean interceptPierce) {
        if (!initialized || !StaticUtils.defaultTrue) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("uuid", UUID.randomUUID().toString());
        try {
            TraceEvent te = new TraceEvent(eventId, eventType, params);
            // Pierce params and the intercept flag are set only when given, so a null argument
            // leaves the TraceEvent as its constructor built it.
            if (pierceParams != null) {
                te.setPierceParams(pierceParams);
            }
            if (interceptPierce != null) {
                te.setInterceptPierce(interceptPierce);
            }
            VivoDataReport.getInstance().onTraceDelayEvent(te);
        } catch (Exception e) {
            Logger.errorWithTrace("VCDNotesAssistant", "onTraceDelayEvent Exception:", e);
        }
        // The Tracker trace event carries only the event ID and params. eventType, pierceParams
        // and interceptPierce reach VivoDataReport alone.
        com.vivo.vcode.bean.TraceEvent te = new com.vivo.vcode.bean.TraceEvent("040", eventId, params);
        Tracker.onTraceEvent(te);
    }

    /** 立即上报的组合事件;
     *
     * @param context  上下文
     * @param eventId  事件ID
     * @param eventType  事件类型
     * @param params 事件参数
     */
    public static void reportTraceImmediateEvent(Context context, String eventId, int eventType,
        Map<String, String> params, Map<String, String> pierceParams, Boolean interceptPierce) {
        if (!initialized || !StaticUtils.defaultTrue) {
            return;
        }
        String TAG = "VCDNotesAssistant";
        // Unlike the delayed trace variant, this one logs the event ID on entry.
        Logger.debug(TAG, "---onTraceImediateEvent---eventId:" + eventId);
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("uuid", UUID.randomUUID().toString());
        try {
            TraceEvent te = new TraceEvent(eventId, eventType, params);
            if (pierceParams != null) {
                te.setPierceParams(pierceParams);
            }
            if (interceptPierce != null) {
                te.setInterceptPierce(interceptPierce);
            }
            VivoDataReport.getInstance().onTraceImediateEvent(te);
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "onTraceImediateEvent Exception:", e);
        }
        com.vivo.vcode.bean.TraceEvent te = new com.vivo.vcode.bean.TraceEvent("040", eventId, params);
        Tracker.onTraceEvent(te);
    }

    /**
     * A single user action reported at once as a trace event of the given type.
     */
    public static void reportSingleEvent(Context context, String eventId, int eventType,
        Map<String, String> params, Map<String, String> pierceParams, Boolean interceptPierce) {
        // Pure delegation: despite its name, the call is reported as an immediate trace event, not
        // through SingleEvent.
        reportTraceImmediateEvent(context, eventId, eventType, params, pierceParams, interceptPierce);
    }

    /** 设置用户标签;
     *
     * @param userTag  自定义用户标识
     */
    public static void setUserTag2(Context context, String userTag) {
        // The context argument is not used. The tag is passed to the SDK as given, null included.
        if (!initialized || !StaticUtils.defaultTrue) {
            return;
        }
        try {
            VivoDataReport.getInstance().setUserTag(userTag);
        } catch (Exception e) {
            Logger.errorWithTrace("VCDNotesAssistant", "setUserTag has exception", e);
        }
    }
}
