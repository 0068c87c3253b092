/*
 * Wraps a skill's result callback so that each result it delivers is also recorded as a tracking
 * step, and the whole run is reported as one analytics event when it ends. proxy wraps only when
 * the command Bundle carries a positive timeStamp under _passthrough/trackerBundle; otherwise it
 * returns the caller's callback unchanged. The wrapper forwards every onResult first and then
 * appends a step built by getStepParams. On the first completing result it builds a summary with
 * getTrackerParams and hands the summary and steps to report, which sends a SingleEvent through
 * Tracker. Results after that are forwarded but not recorded.
 */
package com.vivo.ai.gptlinksdk;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class GPTLinkTracker {
    private static final String TAG = "GPTLinkTracker";
    public static final String MODULE_ID = "S816";
    private static final String EVENT_ID = "S816|10005";
    /**
     * A result whose result_key_msg equals this value ends tracking even when isComplete is false,
     * as checked by isUserAction.
     */
    private static final String EVENT_RES_USER = "userinteraction";
    private static final String JOVI_FUNCTION = "joviNLU/sceneAction";

    private final Gson mGson = new Gson();
    private final Context mContext;

    public GPTLinkTracker(Context context) {
        mContext = context;
    }

    /**
     * 获取指令进入skill的时间戳
     */
    private long getSkillCommandTime(Bundle command) {
        // A missing or empty command, _passthrough or trackerBundle yields 0, and proxy treats 0
        // as "do not track".
        if (command == null || command.isEmpty()) return 0;
        Bundle bundle = command.getBundle("_passthrough");
        if (bundle == null || bundle.isEmpty()) return 0;
        Bundle trackerBundle = bundle.getBundle("trackerBundle");
        return trackerBundle == null || trackerBundle.isEmpty() ? 0 : trackerBundle.getLong("timeStamp", 0);
    }

    /**
     * Builds one step entry by copying only those listed result keys that are present, then adding
     * the step's wall-clock time and its gap from the previous step.
     */
    private Map<String, Object> getStepParams(Bundle result, long timeStamp, long lastTimeStamp) {
        Map<String, Object> params = new LinkedHashMap<>();
        String[] keys = new String[]{
                "result_key_msg",
                "result_key_code",
                "result_key_clientstate",
                "output",
                "resultType",
                "resultTypeStateHooks",
                "result_key_reason"
        };
        for (String key : keys) {
            if (!result.containsKey(key)) continue;
            params.put(key, result.get(key));
        }
        params.put("timeStamp", timeStamp);
        // The first step has no predecessor (lastTimeStamp is 0), so its cost is 0. A step at 1500
        // after one at 1000 gets cost 500.
        long cost = lastTimeStamp > 0 ? (timeStamp - lastTimeStamp) : 0;
        params.put("cost", cost);
        return params;
    }

    /**
     * Returns an empty map when the tracker bundle is missing, which makes report skip the event.
     * Every tracker bundle entry is copied as a string, and retCode, cost, func_id and the
     * optional fields are then added or overwrite entries with the same key.
     */
    private Map<String, String> getTrackerParams(Bundle command, Bundle result,
                                                 String funcId, String commandStr, long timeStamp) {
        Map<String, String> params = new LinkedHashMap<>();
        if (command == null || command.isEmpty()) return params;
        Bundle bundle = command.getBundle("_passthrough");
        if (bundle == null || bundle.isEmpty()) return params;
        Bundle trackerBundle = bundle.getBundle("trackerBundle");
        if (trackerBundle == null || trackerBundle.isEmpty()) return params;
        for (String key : trackerBundle.keySet()) {
            params.put(key, String.valueOf(trackerBundle.get(key)));
        }
        // An absent retCode reads as -1, so it counts as non-zero and the log is attached.
        // String.valueOf turns an absent log into the text "null".
        int code = result.getInt("retCode", -1);
        params.put("retCode", String.valueOf(code));
        if (code != 0) {
            params.put("log", String.valueOf(result.get("log")));
        }
        // Measures total duration from the command's entry timestamp rather than from the first
        // step. An entry time of 1000 with the clock at 4200 gives cost 3200.
        long cost = System.currentTimeMillis() - timeStamp;
        params.put("cost", String.valueOf(cost));
        params.put("func_id", funcId);
        // Only the NLU scene-action function gets an action parsed out of its command JSON.
        if (JOVI_FUNCTION.equals(funcId)) {
            String action = parserNluAction(commandStr);
            if (!TextUtils.isEmpty(action)) {
                params.put("nluAction", action);
            }
        }
        String reason = result.getString("result_key_reason", "");
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        return params;
    }

    private boolean isUserAction(Bundle result) {
        if (result == null) return false;
        return EVENT_RES_USER.equals(result.getString("result_key_msg", ""));
    }

    /**
     * Returns the action of the first scene in scene_list, or an empty string when the list or its
     * first entry is missing.
     */
    private String parseSceneListAction(JSONObject data) {
        JSONArray sceneList = data.optJSONArray("scene_list");
        if (sceneList == null || sceneList.length() <= 0) return "";
        JSONObject firstScene = sceneList.optJSONObject(0);
        if (firstScene == null) return "";
        return firstScene.optString("action", "");
    }

    /**
     * Looks under params.data, preferring the first scene_list action and falling back to
     * nlu_action. Any parse failure is caught and logged, and the method then returns an empty
     * string.
     */
    private String parserNluAction(String commandStr) {
        // {"params":{"data":{"nlu_action":"system.search.app"}}}
        try {
            JSONObject json = new JSONObject(commandStr).optJSONObject("params");
            if (json == null) return "";
            json = json.optJSONObject("data");
            if (json == null) return "";
            String action = parseSceneListAction(json);
            if (!TextUtils.isEmpty(action)) return action;
            action = json.optString("nlu_action", "");
            if (!TextUtils.isEmpty(action)) return action;
        } catch (Throwable e) {
            LogUtils.e(TAG, "command parse json failed!");
        }
        return "";
    }

    /**
     * Skips the event when there are no summary params. The params are copied into a HashMap, so
     * their insertion order is not kept. The step list is serialized by Gson into one JSON string
     * under "steps".
     */
    private void report(Map<String, String> params, List<Map<String, Object>> stepParams) {
        if (params == null || params.isEmpty()) {
            LogUtils.i(TAG, "no tracker params");
            return;
        }
        Map<String, String> extra = new HashMap<>(params);
        String stepStr = null;
        if (stepParams != null && !stepParams.isEmpty()) {
            stepStr = mGson.toJson(stepParams);
        }
        stepStr = stepStr == null ? "" : stepStr;
        if (!TextUtils.isEmpty(stepStr)) {
            extra.put("steps", stepStr);
        }
        long time = System.currentTimeMillis();
        SingleEvent event = new SingleEvent(MODULE_ID, EVENT_ID, time, 0, extra);
        Tracker.onSingleEvent(event);
    }

    public IGptLinkCallback proxy(final String funcId,
                                  final String command,
                                  final Bundle source,
                                  final IGptLinkCallback callback) {
        // A non-positive entry time means the command carries no tracker data, so no wrapper is
        // made and nothing is reported.
        final long time = getSkillCommandTime(source);
        if (time <= 0) return callback;
        LogUtils.i(TAG, "skill start execute. funcId: " + funcId);
        return new IGptLinkCallback.Stub() {
            // Per-wrapper state holds the collected steps, the previous step's time used for cost
            // gaps, and whether the summary has already been sent.
            private final List<Map<String, Object>> mStepsParams = new ArrayList<>();
            private long mLastTimeStamp = 0;
            private boolean mIsCompleted = false;

            @Override
            public void destroy() throws RemoteException {
                callback.destroy();
            }

            @Override
            public void onResult(IGptLinkRequest request, boolean isComplete, Bundle result) {
                // Forwarding happens before any tracking work, and it still happens after
                // completion.
                callback.onResult(request, isComplete, result);
                if (mIsCompleted) {
                    LogUtils.w(TAG, "onResult() of after completed! isComplete: "
                            + isComplete + ", result: " + result);
                    return;
                }

                long timeStamp = System.currentTimeMillis();
                Map<String, Object> stepParams = getStepParams(result, timeStamp, mLastTimeStamp);
                mStepsParams.add(stepParams);
                mLastTimeStamp = timeStamp;
                LogUtils.i(TAG, "onResult() tracker isComplete: " + isComplete
                        + ", stepParams: " + stepParams + ", result: " + result);

                // Tracking ends on the final result or on a user-interaction result. The flag is
                // set before reporting, so any later onResult only forwards and logs a warning.
                if (isComplete || isUserAction(result)) {
                    mIsCompleted = true;
                    Map<String, String> params = getTrackerParams(
                            source, result, funcId, command, time);
                    LogUtils.i(TAG, "skill finished. funcId: " + funcId
                            + ", params: " + params + ", steps: " + mStepsParams);
                    report(params, mStepsParams);
                }
            }
        };
    }
}
