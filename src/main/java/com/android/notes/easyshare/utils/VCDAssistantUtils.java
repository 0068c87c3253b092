/*
 * Reports touch-share statistics events: the outcome and duration of a share, recovery progress,
 * errors with stack traces, and file-check counts. Each method fills a string map and passes it to
 * StatisticsUtils.reportEventWithMap under its own event code. The methods share no state.
 */
package com.android.notes.easyshare.utils;

import android.net.Uri;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCDAssistantUtils {
    private static final String TAG = "touchshare_VCDAssistantUtils";

    public static void afterTouchShare(long startTime, boolean result, int failReason, int number, int from) {
        long endTime = System.currentTimeMillis();

        Map<String, String> params = new HashMap<>();
        params.put("from", Integer.toString(from));
        params.put("result", result ? "1" : "0");
        params.put("fail_reason", Integer.toString(failReason));
        // Duration is the time in milliseconds from the caller's startTime to now; a start of 1000
        // and an end of 1250 give "250".
        params.put("duration", Long.toString((endTime - startTime)));
        params.put("number", Integer.toString(number));
        StatisticsUtils.reportEventWithMap("040|10069", true, params);
    }

    public static void reportRecoveryProgress(String name, String info, int from) {
        Map<String, String> params = new HashMap<>();
        params.put("methodName", name);
        params.put("progress", info);
        params.put("from", Integer.toString(from));
        // The current time is sent as text in the args field, prefixed with TimeMillis:.
        params.put("args", "TimeMillis:" + System.currentTimeMillis());
        StatisticsUtils.reportEventWithMap("040|10071", true, params);
    }

    public static void reportTouchShareError(String msg, Throwable thr, String tag, String className, int from) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        // The exception field is added only when a throwable is given.
        if (thr != null) {
            params.put("exception", StatisticsUtils.getStackTraceString(thr));
        }
        params.put("methodName", tag);
        params.put("fileName", className);
        params.put("from", Integer.toString(from));
        params.put("key", "");
        StatisticsUtils.reportEventWithMap("040|10072", true, params);
    }


    public static void reportTouchShareFileInfo(HashMap<String, List<Uri>> fileUris, HashMap<String, List<String>> filePaths, int from) {
        Map<String, String> params = new HashMap<>();
        params.put("from", Integer.toString(from));
        // Both counts start at -1, so a failed lookup, such as on a null map, is still reported.
        int fileUrisSize = -1;
        try {
            fileUrisSize = fileUris.values().size();
        } catch (Exception e) {
            LogUtils2.errorWithThrowable(TAG, "reportTouchShareFileInfo fileUris.size Exception", e);
        }
        int checkSucceedNum = -1;
        try {
            checkSucceedNum = filePaths.values().size();
        } catch (Exception e) {
            LogUtils2.errorWithThrowable(TAG, "reportTouchShareFileInfo filePaths.size Exception", e);
        }
        params.put("checkSucceedNum", Integer.toString(checkSucceedNum));
        // These are counts of map entries, not list lengths. With 3 URI entries and 2 path
        // entries, checkFailNum is 1. With a null URI map it becomes -1 - 2 = -3.
        params.put("checkFailNum", Integer.toString(fileUrisSize - checkSucceedNum));
        StatisticsUtils.reportEventWithMap("040|10073", true, params);
    }
}
