/*
 * Thin wrappers that turn analytics event ids and parameters into DataReporter calls. Every send
 * method picks the delayed or immediate reporter by the same rule. The reportEvent methods fix an
 * id and always ask for immediate sending. reportError shares the error event id used by
 * VcdExceptionUtils, and getStackTraceString produces a trace text of bounded length.
 */
package com.android.notes.utils;

import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.vcd.DataReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VcdAssistantUtils {
    private static final String TAG = "VCDAssistantUtils";

    /**
     * The delayed reporter is used only when the caller asks for delay and DataReporter.sdkEnabled
     * is false; with the flag true, a delay request is reported immediately. Events go out with
     * high priority and no parameters.
     */
    public static void sendEvent(String eventId,boolean isDelayEvent) {
        Logger.d(TAG, "nonParam :" + eventId);
        if (isDelayEvent && !DataReporter.sdkEnabled) {
            DataReporter.reportTraceDelayEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    DataReporter.priorityHigh,
                    null,
                    null,
                    false);
        } else {
            DataReporter.reportTraceImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    DataReporter.priorityHigh,
                    null,
                    null,
                    false);
        }
    }

    /**
     * Same routing as sendEvent, but passes the caller's map through as the event parameters.
     */
    public static void sendEventWithParams(String eventId, boolean isDelayEvent, Map<String,
            String> paramsMap) {
        Logger.d(TAG, "withParamt :" + eventId);
        if (isDelayEvent && !DataReporter.sdkEnabled) {
            DataReporter.reportTraceDelayEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    DataReporter.priorityHigh,
                    paramsMap,
                    null,
                    false);
        } else {
            DataReporter.reportTraceImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    DataReporter.priorityHigh,
                    paramsMap,
                    null,
                    false);
        }
    }

    // 参数按 key, value 成对传入
    public static void sendEventWithVarargs(String eventId, boolean isDelayEvent,
            String...paramsList) {
        // A null array sends nothing. An odd trailing key is dropped and a repeated key keeps its
        // last value, so ("a","1","b") yields {a=1}.
        if (paramsList == null) return;
        Logger.d(TAG, "--withParamt--withParamt :" + eventId + " args:" + Arrays.toString(paramsList));
        Map<String,String> paramsMap = new HashMap<String, String>();
        for (int i = 0; i + 1 < paramsList.length; i += 2) {
            paramsMap.put(paramsList[i], paramsList[i + 1]);
        }
        if(!"".equals(paramsMap.toString())) {
            if (isDelayEvent && !DataReporter.sdkEnabled) {
                DataReporter.reportTraceDelayEvent(
                        NotesApplication.getInstance().getApplicationContext(),
                        eventId,
                        DataReporter.priorityHigh,
                        paramsMap,
                        null,
                        false);
            } else {
                DataReporter.reportTraceImmediateEvent(
                        NotesApplication.getInstance().getApplicationContext(),
                        eventId,
                        DataReporter.priorityHigh,
                        paramsMap,
                        null,
                        false);
            }
        }
    }

    /**
     * Uses the single-event reporter, stamping the current epoch milliseconds as a decimal string
     * ahead of the fixed "0" argument. The delay rule matches sendEvent.
     */
    public static void sendTimedEvent(String eventId, boolean isDelayEvent,
            Map<String,String> paramsMap) {
        Logger.d(TAG, "withParams :" + eventId);
        if (isDelayEvent && !DataReporter.sdkEnabled) {
            DataReporter.reportSingleDelayEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    paramsMap);
        } else {
            DataReporter.reportSingleImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    eventId,
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    paramsMap);
        }
    }

    public static void noop() {

    }

    /**
     * Each reportEvent method below sends its fixed id as an immediate event. The map-taking ones
     * go through sendTimedEvent and carry the caller's parameters.
     */
    public static void reportEvent029001() {
        sendEvent("029|001|01|040", false);
    }
    public static void reportEvent029002() {
        sendEvent("029|001|02|040", false);
    }
    public static void reportEvent029048() {
        sendEvent("029|001|48|040", false);
    }


    public static void reportEvent028001() {
        sendEvent("028|001|01|040", false);
    }
    public static void reportEvent028048() {
        sendEvent("028|001|48|040", false);
    }

    public static void reportEvent030002() {
        sendEvent("030|001|02|040", false);
    }

    public static void reportEvent030201() {
        sendEvent("030|002|01|040", false);
    }
    public static void reportEvent030301() {
        sendEvent("030|003|01|040", false);
    }

    public static void reportEvent00003(Map<String, String> map) {
        sendTimedEvent("00003|040", false, map);
    }

    public static void reportEvent00020(Map<String, String> map) {
        sendTimedEvent("00020|040", false, map);
    }
    public static void reportEvent00007(Map<String, String> map) {
        sendTimedEvent("00007|040", false, map);
    }

    /**
     * Reports an error immediately, formatted as code, comma, text: code 3 with text "io" gives
     * "3, io" under errortype. Reporter failures are caught and only logged.
     */
    public static void reportError(int code, String text) {
        try {
            Map<String,String> map = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.toString(code)).append(", ").append(text);
            map.put("errortype", sb.toString());
            DataReporter.reportSingleImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    "00006|040",
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    map);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Captures the full printed trace and cuts it to its first 5000 characters. If printing fails,
     * including for a null tr, the result is a short failure message instead. Both writers are
     * closed afterwards, each with its own errors ignored.
     */
    public static String getStackTraceString(Throwable tr) {
        String expTraceStr = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            tr.printStackTrace(pw);
            expTraceStr = sw.toString();
            if (!TextUtils.isEmpty(expTraceStr) && expTraceStr.length() > 5000) {
                expTraceStr = expTraceStr.substring(0, 5000);
            }
        } catch (Exception e) {
            expTraceStr = "getExceptionStackTrace FAILED:" + e.getMessage();
        } finally {
            try{
                sw.close();
            }catch (Exception e){}
            try{
                pw.close();
            }catch (Exception e){}
        }

        return expTraceStr;
    }
}
