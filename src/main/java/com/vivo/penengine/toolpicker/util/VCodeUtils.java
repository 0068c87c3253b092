/*
 * Collects tool-picker usage data and sends it as single analytics events through
 * Tracker.onSingleEvent. Each reporting method builds a string-to-string parameter map, either in
 * the shared sVCodeParamsMap buffer or in a fresh HashMap. It then passes that map, an event id
 * and a timestamp to uploadVCodeEvent, which adds app and pen-connection fields and a random uuid,
 * then picks the module id from the event id prefix. Tool usage is collected between reports:
 * recordUsedTool and getToolRecord fill sToolRecord, and putPenInfo flattens it into joined
 * strings, adds favourite pen counts and clears it. putPenInfo and stylusUseTimeVCodeEvent share
 * one 2000 ms throttle stamp, and only stylusUseTimeVCodeEvent moves it forward.
 */
package com.vivo.penengine.toolpicker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCodeUtils {

    private static final String TAG = "VCodeUtils";
    public static final String MODULE_ID = "S664";

    /*******************************************笔尖上报相关*********************************************/
    public static final String EVENT_ONLY_PEN = "S664|10011";//仅笔
    public static final String EVENT_STYLUS_GESTURE_DOUBLE_CLICK = "S664|10012";//笔双击事件
    public static final String EVENT_STYLUS_LASSO_ADJUST_CLICK = "S664|10013";
    // 笔记传 040，其它传 S664
    public static final String NOTE_MODULE_ID = "040";
    public static final String EVENT_TOOLBAR_EXPOSURE = "S664|10006";//工具栏曝光
    public static final String EVENT_TOOLBAR_OPERATION = "S664|10007";//工具栏操作
    public static final String JSON = "json";

    public static final String EVENT_LASSO_OPERATION = "S664|10008";//套索操作
    public static final String LASSO_ADJUST_BTN = "1";//常态调整按钮
    public static final String LASSO_ADJUST_BOARD_BTN = "3";//展开调整按钮
    public static final String LASSO_MOVE_BTN = "4";//移动按钮

    public static final String EVENT_SHAPE = "S664|10009";//图形操作

    public static final String LASSO_DELETE = "1";
    public static final String LASSO_COPY = "2";
    public static final String LASSO_CUT = "3";
    public static final String LASSO_PASTE = "4";
    public static final String LASSO_MOVE = "5";
    public static final String LASSO_CHANGE_COLOR = "6";
    public static final String LASSO_AI_CREATE = "7";
    public static final String LASSO_BEAUTIFY = "8";
    public static final String LASSO_SCALE_AND_ROTATE = "9";

    public static final String LASSO_ROTATE_BTN = "2";

    public static final String BTN_NAME = "btn_name";
    public static final String FIELD_TYPE_NUM = "type_num";
    public static final String FIELD_TYPE_CONTENT = "type_content";

    public static final String FIELD_COLOR= "color";
    public static final String FIELD_DIAP= "diap";
    public static final String FIELD_THICK_THIN= "thick_thin";
    public static final String FIELD_OPTION= "option";
    public static final String FIELD_OPTION_TYPE= "op_type";
    public static final String NUM= "num";

    public static final String FIELD_MESSAGE = "message";

    public static final String FIELD_AI_COST_TIME = "ai_cost_time";

    public static final String FIELD_TOTAL_COST_TIME = "total_cost_time";

    /**
     * Besides toolbar codes, getPenTypeRecord uses these values as sToolRecord keys.
     * stylusUseTimeVCodeEvent and getFavoriteJsonArray also reuse some of them as plain "type"
     * values in their JSON arrays, where only the string value matters.
     */
    public static final String TOOLBAR_UNDO = "1";
    public static final String TOOLBAR_REDO = "2";
    public static final String TOOLBAR_PENCIL = "3";
    public static final String TOOLBAR_FOUNTAIN_PEN = "4";
    public static final String TOOLBAR_MARK_PEN = "6";
    public static final String TOOLBAR_WATERCOLOR_PEN = "7";
    public static final String TOOLBAR_ERASER = "8";
    public static final String TOOLBAR_LASSO = "9";
    /**
     * getPenTypeRecord maps pen type 1 to this key.
     */
    public static final String TOOLBAR_BALL_POINT = "13";
    public static final String TOOLBAR_SETTING = "11";
    public static final String TOOLBAR_FAVORITE = "12";

    public static final String FIELD_TYPE = "type";

    public static final String EVENT_SPELL_CHECK_RESULT_RESPONSE = "S664|10033";
    public static final String EVENT_SPELL_CHECK_RESULT_EXPOSURE = "S664|10034";
    public static final String EVENT_SPELL_CHECK_RESULT_PREVIEW = "S664|10035";
    public static final String EVENT_SPELL_CHECK_RESULT_OPERATE = "S664|10036";
    public static final String EVENT_SPELL_CHECK_RESULT_INVALID = "S664|10037";

    public static final String REASON_SPELL_CHECK_FAILED_UNKNOWN = "0";
    public static final String REASON_SPELL_CHECK_FAILED_HTTP = "1";
    public static final String REASON_SPELL_CHECK_FAILED_AI = "2";
    public static final String REASON_SPELL_CHECK_FAILED_EMPTY = "3";
    public static final String REASON_SPELL_CHECK_FAILED_ORIGIN_STROKE_CLEAR = "4";
    public static final String REASON_SPELL_CHECK_FAILED_INVALID = "5";
    public static final String REASON_SPELL_CHECK_FAILED_IGNORE = "6";

    public static final String TYPE_SPELL_CHECK_RESULT_OPERATE_APPLY = "1";
    public static final String TYPE_SPELL_CHECK_RESULT_OPERATE_IGNORE = "2";
    public static final String TYPE_SPELL_CHECK_RESULT_OPERATE_NONE = "3";

    /**
     * Measured in milliseconds, because both throttle checks compare it with differences of
     * System.currentTimeMillis().
     */
    public static final int REPORT_TIME_GAP = 2000;

    /**
     * Shared scratch map for the methods that report through it. Each of them clears it before
     * filling it and again after uploading. The clear afterwards does not touch the event, because
     * uploadVCodeEvent copies the entries into its own new map first.
     */
    private static final HashMap<String, String> sVCodeParamsMap = new HashMap<>();


    /**
     * Starts at 0, so the first throttle check always passes. stylusUseTimeVCodeEvent sets it only
     * after an actual upload, and putPenInfo reads it without changing it.
     */
    private static long sLastStylusUseTimeReportStamp = 0;

    private static boolean sRecordState = false;

    /**
     * Maps a toolbar record key to a JSONArray of setting objects. recordUsedTool adds keys,
     * getToolRecord exposes the live map so callers can add to the arrays, and putPenInfo reads it
     * and then empties it.
     */
    private static HashMap<String, JSONArray> sToolRecord = new HashMap<>();

    /**
     * Starts at -1 until one of the click or favourites reports, or the setter, stores a window
     * type.
     */
    private static int mLastWindowType = -1;


    /**
     * 上次记录的窗口类型
     */
    public static int getLastWindowType() {
        return mLastWindowType;
    }

    public static boolean getRecordState() {
        return sRecordState;
    }

    /**
     * Returns the live map rather than a copy, so callers that change it change what the next
     * putPenInfo reports.
     */
    public static HashMap<String, JSONArray> getToolRecord() {
        return sToolRecord;
    }

    public static void setLastWindowType(int lastWindowType) {
        mLastWindowType = lastWindowType;
    }

    public static void setRecordState(boolean recordState) {
        sRecordState = recordState;
    }


    /**
     * S664|10021
     * @param type 类型
     * @param status 状态
     */
    public static void toolPickerSwitchOperationVCodeEvent(String type, String status, Context context) {
        // Uses a fresh map instead of sVCodeParamsMap, so there is nothing to clear afterwards.
        HashMap<String, String> params = new HashMap<>();
        params.put(FIELD_TYPE, type);
        params.put("status", status);
        uploadVCodeEvent(params, "S664|10021", System.currentTimeMillis(), context);
    }


    /**
     * 触发事件：笔的使用上报
     * S664|10016
     */
    public static void stylusUseVCodeEvent(String type, String fromType, String thickThin, String diap, String color, boolean isEraser, Context context) {
        // The params argument is the shared buffer itself, and it is emptied again once the upload
        // returns.
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();
        params.put("type", type);//当前笔触的类型
        params.put("from_type", fromType);
        params.put("thick_thin", thickThin);
        params.put("diap", diap);
        params.put("color", color);//色值
        // The eraser flag is sent as "1" for true and "2" for false, not as 1/0.
        params.put("eraser", isEraser ? "1" : "2");
        params.put("drawing_switch", PenDataManager.isMarkPenDrawLineEnable(context, false) ? "1" : "0");//荧光笔划线开关，1表示开，0表示关
        uploadVCodeEvent(params, "S664|10016", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }

    /**
     * 上报记录过的工具使用情况
     * S664|10007
     */
    public static void putPenInfo(Context context, String fromType) {
        // Skips the whole report, and keeps sToolRecord for the next call, when a time-use report
        // was sent less than REPORT_TIME_GAP ms ago. At exactly 2000 ms this check lets the report
        // through, while the strict check in stylusUseTimeVCodeEvent would not.
        if (System.currentTimeMillis() - sLastStylusUseTimeReportStamp < REPORT_TIME_GAP) {
            return;
        }

        HashMap<String, String> eventParams = new HashMap<>();

        StringBuilder eventDiap = new StringBuilder();
        StringBuilder eventTypeContent = new StringBuilder();
        StringBuilder eventColor = new StringBuilder();
        StringBuilder eventThickThin = new StringBuilder();
        StringBuilder eventOption = new StringBuilder();

        // Each key is added to type_content followed by " | ". For example, keys "3" and "8" give
        // "3 | 8 | ", in the map's iteration order.
        for (Map.Entry<String, JSONArray> entry : sToolRecord.entrySet()) {
            String key = entry.getKey();
            eventTypeContent.append(key).append(" | "); // 记录笔类型内容
            // Keys equal to TOOLBAR_UNDO, TOOLBAR_REDO and TOOLBAR_SETTING add only their key.
            // Their arrays are never read.
            if ("1".equals(key) || "2".equals(key)|| "11".equals(key)) {
                eventDiap.append("");
                eventColor.append("");
                eventThickThin.append("");
            }else {
                JSONArray eventParamsRecord = entry.getValue();

                // Each element must be an object with int diap, color, thick_thin and option
                // fields. Within one entry, values are joined with ", ".
                for (int i = 0; i < eventParamsRecord.length(); i++) {
                    String last = (i == eventParamsRecord.length() - 1) ? "" : ", ";
                    try {
                        JSONObject fieldObject = eventParamsRecord.getJSONObject(i);
                        int diap = fieldObject.getInt(FIELD_DIAP);
                        int color = fieldObject.getInt(FIELD_COLOR);
                        int thickThin = fieldObject.getInt(FIELD_THICK_THIN);
                        int option = fieldObject.getInt(FIELD_OPTION);

                        // A value of -1 means "not set" and leaves that field's string unchanged.
                        // For example, {diap 50, color -1, thick_thin 2, option -1} as the only
                        // element adds "50" to diap and "2" to thick_thin.
                        if (diap != -1) {
                            eventDiap.append(diap).append(last);
                        }
                        if (color != -1) {
                            eventColor.append(color).append(last);
                        }
                        if (thickThin != -1) {
                            eventThickThin.append(thickThin).append(last);
                        }
                        if (option != -1) {
                            eventOption.append(option).append(last);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "json error", e);
                        // A malformed element stops reading the rest of this key's array. Values
                        // already appended stay, and the loop moves on to the next key.
                        break;
                    }
                }

            }
            // The " | " between keys is added only when that field already holds text. Fields that
            // stayed empty through this entry therefore get no separator.
            if (!eventDiap.toString().trim().isEmpty()) {
                eventDiap.append(" | ");
            }
            if (!eventColor.toString().trim().isEmpty()) {
                eventColor.append(" | ");
            }
            if (!eventThickThin.toString().trim().isEmpty()) {
                eventThickThin.append(" | ");
            }
            if (!eventOption.toString().trim().isEmpty()) {
                eventOption.append(" | ");
            }

        }
        eventParams.put(FIELD_DIAP, eventDiap.toString());
        eventParams.put(FIELD_COLOR, eventColor.toString());
        eventParams.put(FIELD_THICK_THIN, eventThickThin.toString());
        eventParams.put(FIELD_TYPE_CONTENT, eventTypeContent.toString());
        eventParams.put(FIELD_OPTION, eventOption.toString());
        // Adds the favourite pen counts from getFavoriteJsonArray under the "json" key.
        eventParams.put(JSON, getFavoriteJsonArray(context).toString());
        eventParams.put("from_type", fromType);

        uploadVCodeEvent(eventParams, EVENT_TOOLBAR_OPERATION, System.currentTimeMillis(), context);
        // Cleared only after the upload call, so an early return above keeps the recorded tools
        // for a later report.
        sToolRecord.clear();
    }


    /**
     * 记录使用过的工具，调用putPenInfo方法时会清空
     */
    public static void recordUsedTool(String key) {
        // Recreates the map if it is ever null, so later containsKey and put calls always have a
        // map to work on.
        if (sToolRecord == null) {
            sToolRecord = new HashMap<>();
        }
        // A repeated key keeps its existing array. Objects already added through getToolRecord are
        // kept until putPenInfo clears the map.
        if (!sToolRecord.containsKey(key)) {
            JSONArray parentParams = new JSONArray();
            sToolRecord.put(key, parentParams);
        }
    }

    /**
     * 传入笔类型，返回对应的工具栏记录key，未知类型返回空串
     */
    public static String getPenTypeRecord(int penType) {
        String type = "";
        // Example: pen type 1 gives "13", 4 gives "3", both 6 and 7 give "8", and 8 gives "9".
        // Types 0, 9 or any other value give "".
        switch (penType) {
            case 1:
                type = TOOLBAR_BALL_POINT;
                break;
            case 2:
                type = TOOLBAR_FOUNTAIN_PEN;
                break;
            case 3:
                type = TOOLBAR_MARK_PEN;
                break;
            case 4:
                type = TOOLBAR_PENCIL;
                break;
            case 5:
                type = TOOLBAR_WATERCOLOR_PEN;
                break;
            case 6:
            case 7:
                type = TOOLBAR_ERASER;
                break;
            case 8:
                type = TOOLBAR_LASSO;
                break;
            default:
                break;
        }
        return type;
    }


    /**
     * 触发事件：笔的使用时长上报
     * S664|10017
     */
    public static void stylusUseTimeVCodeEvent(Context context) {
        // The shared buffer is cleared first so that entries left by an earlier call cannot leak
        // into this event.
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();

        // Holds seven objects, each with a "type" value and the pen_dur and hand_dur totals read
        // from StylusUseTimeConfig. The type values in order are "11", "1", "2", "3", "4", "5",
        // "6".
        JSONArray priceArray = new JSONArray();
        try {
            // 球珠笔
            JSONObject ballPoint = new JSONObject();
            ballPoint.put(FIELD_TYPE, TOOLBAR_SETTING);
            ballPoint.put("pen_dur", StylusUseTimeConfig.getBallPointTotalUseTime());
            ballPoint.put("hand_dur", StylusUseTimeConfig.getBallPointHandTotalUseTime());
            priceArray.put(ballPoint);

            // 钢笔
            JSONObject fountainPen = new JSONObject();
            fountainPen.put(FIELD_TYPE, TOOLBAR_UNDO);
            fountainPen.put("pen_dur", StylusUseTimeConfig.getFountainTotalUseTime());
            fountainPen.put("hand_dur", StylusUseTimeConfig.getFountainHandTotalUseTime());
            priceArray.put(fountainPen);

            // 铅笔
            JSONObject pencil = new JSONObject();
            pencil.put(FIELD_TYPE, TOOLBAR_REDO);
            pencil.put("pen_dur", StylusUseTimeConfig.getPencilPenTotalUseTime());
            pencil.put("hand_dur", StylusUseTimeConfig.getPencilPenHandTotalUseTime());
            priceArray.put(pencil);

            // 水彩笔
            JSONObject watercolorPen = new JSONObject();
            watercolorPen.put(FIELD_TYPE, TOOLBAR_PENCIL);
            watercolorPen.put("pen_dur", StylusUseTimeConfig.getWatercolorPenTotalUseTime());
            watercolorPen.put("hand_dur", StylusUseTimeConfig.getWatercolorPenHandTotalUseTime());
            priceArray.put(watercolorPen);

            // 荧光笔
            JSONObject markPen = new JSONObject();
            markPen.put(FIELD_TYPE, TOOLBAR_FOUNTAIN_PEN);
            markPen.put("pen_dur", StylusUseTimeConfig.getMarkPenTotalUseTime());
            markPen.put("hand_dur", StylusUseTimeConfig.getMarkPenHandTotalUseTime());
            priceArray.put(markPen);

            // 橡皮
            JSONObject eraser = new JSONObject();
            // Eraser and lasso use literal type values because no toolbar constant equals "5" and
            // the lasso constant is "9", not "6".
            eraser.put(FIELD_TYPE, "5");
            eraser.put("pen_dur", StylusUseTimeConfig.getEraserTotalUseTime());
            eraser.put("hand_dur", StylusUseTimeConfig.getEraserHandTotalUseTime());
            priceArray.put(eraser);

            // 套索
            JSONObject lasso = new JSONObject();
            lasso.put(FIELD_TYPE, "6");
            lasso.put("pen_dur", StylusUseTimeConfig.getLassoTotalUseTime());
            lasso.put("hand_dur", StylusUseTimeConfig.getLassoHandTotalUseTime());
            priceArray.put(lasso);

        }catch (JSONException e) {
            LogUtil.e(TAG, "stylusUseTimeVCodeEvent has exception:" + e.getMessage());
        }

        params.put("json", priceArray.toString());
        params.put("dur", String.valueOf(StylusUseTimeConfig.getDurTotalUseTime()));

        // Uploads only when more than REPORT_TIME_GAP ms have passed since the last sent report.
        // The stamp moves only on a real upload, so calls in quick succession are dropped until
        // 2000 ms have passed since the last one that was sent.
        if (System.currentTimeMillis() - sLastStylusUseTimeReportStamp > REPORT_TIME_GAP) {
            uploadVCodeEvent(params, "S664|10017", System.currentTimeMillis(), context);
            sLastStylusUseTimeReportStamp = System.currentTimeMillis();
        }
        sVCodeParamsMap.clear();
        // resetParams runs whether or not the upload happened.
        StylusUseTimeConfig.resetParams();

    }

    /**
     * S664|10018
     *
     * @param fromType 源窗口
     * @param color 色值
     */
    public static void panelColorClickVCodeEvent(int fromType, String type, String from_type, String from, String color, Context context) {
        // Stores the window type before uploading. The int fromType argument is kept separately
        // from the from_type string that is reported.
        mLastWindowType = fromType;
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();
        params.put(FIELD_TYPE, type);
        params.put("from_type", from_type);
        params.put("from", from);
        params.put("color", color);
        uploadVCodeEvent(params, "S664|10018", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }


    /**
     * S664|10020
     *
     * @param type 类型
     * @param action 操作
     */
    public static void undoRedoVCodeEvent(String type, String action, Context context) {
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();

        params.put(FIELD_TYPE, type);
        params.put("action", action);

        uploadVCodeEvent(params, "S664|10020", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }

    /**
     * Reports event "S664|10015" with the same pen fields as stylusUseVCodeEvent, minus from_type
     * and drawing_switch. It also records the window type.
     */
    public static void stylusPopupClickVCodeEvent(int fromType, String type, String thickThin, String diap, String color, boolean isEraser, Context context) {
        mLastWindowType = fromType;//窗口类型
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();

        params.put(FIELD_TYPE, type);//当前笔触的类型
        params.put("thick_thin", thickThin);
        params.put("diap", diap);
        params.put("color", color);//色值
        params.put("eraser", isEraser ? "1" : "2");

        uploadVCodeEvent(params, "S664|10015", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }

    /**
     * S664|10012
     * @param enable 使能
     */
    public static void switchToolVCodeEvent(boolean enable, Context context) {
        HashMap<String, String> params = new HashMap<>();
        // enable true is sent as "0" and false as "2".
        params.put("type", enable ? "0" : "2");

        uploadVCodeEvent(params, "S664|10012", System.currentTimeMillis(), context);
    }

    /**
     * S664|10028
     */
    public static void easyPickerExposureVCodeEvent(String pos, String status, Context context) {
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();

        params.put("pos", pos);
        params.put("status", status);

        uploadVCodeEvent(params, "S664|10028", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }


    /**
     S664|10024
     @param from 源窗口
     @param action 操作
     @param type 收藏笔类型
     */
    public static void brushFavoritesOperationVCodeEvent(String from, String action, String type, Context context) {
        // Only when from is "2" and action is anything but "5" is the last window type set to 3.
        // Every other combination leaves it unchanged.
        if(!"5".equals(action) && "2".equals(from)) {
            mLastWindowType = 3;
        }
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();
        params.put("from", from);
        params.put("action", action);
        params.put("type", type);
        uploadVCodeEvent(params, "S664|10024", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }


    /**
     S664|10027，操作前只有一种颜色且与操作后相同时不上报
     @param model 操作模式
     @param beforeSet 操作前颜色集合
     @param afterColor 操作后的颜色
     */
    public static void changeColorOperationVCodeEvent(String model,
                                                      Set<Integer> beforeSet,
                                                      int afterColor, Context context) {
        // A null or empty set sends nothing.
        if(beforeSet == null || beforeSet.isEmpty()) {
            return;
        }
        // With exactly one element, findFirst always has a value. The Integer is unboxed and
        // compared with afterColor, so {5} changed to 5 is skipped, while {5} changed to 7 is
        // reported.
        if (beforeSet.size() == 1 && beforeSet.stream().findFirst().get() == afterColor) {
            return;
        }
        StringBuilder before = new StringBuilder();
        // Each colour is followed by a comma. For example, {5, 7} becomes "5,7," in the set's
        // iteration order.
        for (Integer beforeColor : beforeSet) {
            before.append(beforeColor).append(",");
        }
        HashMap<String, String> params = sVCodeParamsMap;
        params.clear();
        params.put("model", model);
        params.put("before", before.toString());
        params.put("after", afterColor+"");
        uploadVCodeEvent(params, "S664|10027", System.currentTimeMillis(), context);
        sVCodeParamsMap.clear();
    }


    /**
     转义发起结果上报
     S664|10031
     @param type 错误类型
     */
    public static void uploadFormulaVCodeEvent(Context context, int type) {
        // The null argument selects the String overload, since a null cannot convert to long. The
        // event is therefore sent with error_type only and no content.
        uploadFormulaVCodeEvent(context, type, null);
    }

    /**
     * Sends "S664|10031" with the int code as error_type. The overload taking a long sends a
     * different event.
     */
    public static void uploadFormulaVCodeEvent(Context context, int type, String reason) {
        HashMap<String, String> params = new HashMap<>();
        LogUtil.d(TAG, "uploadFormulaVCodeEvent errorCode = " + type + "; reason = " + reason);
        params.put("error_type", String.valueOf(type));
        // A null reason leaves out the "content" key, instead of sending a null value.
        if(reason != null) {
            params.put("content", reason);
        }

        uploadVCodeEvent(params, "S664|10031", System.currentTimeMillis(), context);
    }

    /**
     S664|10032
     @param type 数据类型
     @param costTime 大于0时作为内容上报
     */
    public static void uploadFormulaVCodeEvent(Context context, int type, long costTime) {
        HashMap<String, String> params = new HashMap<>();
        LogUtil.d(TAG, "uploadFormulaVCodeEvent:eventId = " + type);
        params.put("data_type", String.valueOf(type));
        if(costTime > 0) {
            params.put("content", String.valueOf(costTime));
        }

        uploadVCodeEvent(params, "S664|10032", System.currentTimeMillis(), context);
    }


    /**
     上报单个参数的事件，事件id为空时不上报
     */
    public static void simpleUploadVCodeEvent(String paramKey, String paramValue, String eventId, long presetTime, Context context) {
        if(TextUtils.isEmpty(eventId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(paramKey)) {
            params.put(paramKey, paramValue);
        }
        uploadVCodeEvent(params, eventId, presetTime, context);
    }

    /**
     转义功能发起请求结果上报
     @param type 请求类型
     */
    public static void requestFormulaVCodeEvent(String result, String type, String reason, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("type", type);
        // fail_reason is added only for a non-null reason, while result and type are always put,
        // even when null.
        if(reason != null) {
            params.put("fail_reason", reason);
        }
        LogUtil.d(TAG, "requestFormulaVCodeEvent params:" + params);
        // The event id comes from VCodeConfig instead of a constant here, and uploadVCodeEvent
        // calls startsWith on it, so it must not be null.
        String eventId = VCodeConfig.FormulaRequestResult.getEventId(context);
        uploadVCodeEvent(params, eventId, System.currentTimeMillis(), context);
    }

    /**
     * 具体VCode上报的接口
     * @param params 需要上报的参数
     * @param eventId 事件id，以 040 开头时使用笔记模块id，否则使用 S664
     */
    @SuppressLint("SecDev_Quality_DR_28")
    public static void uploadVCodeEvent(HashMap<String, String> params, String eventId, long behaviorTime, Context context) {
        // Only PackageManager.NameNotFoundException is caught, which ends in a log entry and no
        // event. Any other exception thrown here reaches the caller.
        try {
            LogUtil.d(TAG, "event id : " + eventId);
            // A new map is built for each event, so callers' buffers are never handed to the
            // tracker.
            HashMap<String, String> eventParams = new HashMap<>();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String appName = String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
            int connectStatus = VivoStylusGestureManager.getInstance(context).getPenConnectionStatus() ==
                    VivoStylusGestureManager.PenConnectionStatus.CONNECTED ? 1 : 0;
            String penName = VivoStylusGestureManager.getInstance(context).getConnectedPenName();
            eventParams.put("app_package", packageInfo.packageName);
            eventParams.put("app_name", appName);
            // A random UUID is generated for each upload, so every event carries a distinct uuid.
            eventParams.put("uuid", UUID.randomUUID().toString());
            eventParams.put("is_connect", connectStatus != 0 ? "1" : "0");
            eventParams.put("name", penName);
            // Caller parameters are copied in last, so a caller key such as "name" overrides the
            // common value of the same name.
            if (params != null) {
                eventParams.putAll(params);
            }

            String moduleId = MODULE_ID;
            // Module selection example: "S664|10016" keeps MODULE_ID, while an id starting with
            // "040" is sent under NOTE_MODULE_ID.
            if (eventId.startsWith(NOTE_MODULE_ID)) {
                moduleId = NOTE_MODULE_ID;
            }
            LogUtil.d(TAG, "moduleId id : " + moduleId);
            // The event carries a 0 in the position after behaviorTime, together with the merged
            // parameter map.
            Tracker.onSingleEvent(new SingleEvent(moduleId, eventId, behaviorTime, 0, eventParams));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "failed to use package manager", e);
        }
    }

    @SuppressLint({"SecDev_Quality_DR_49", "SecDev_Quality_DR_48"})
    private static JSONArray getFavoriteJsonArray(Context context){
        JSONArray array = new JSONArray();
        int ballPointCount = 0, fountainCount = 0, pencilCount = 0, watercolorCount = 0, markPenCount = 0;
        try {
            // The favourite list is copied before it is counted. A null copy returns an empty
            // array, so the "json" field becomes "[]".
            List<Pen> penModelList = PenDataManager.copyPenList(PenDataManager.getFavoritePenList(context));
            if (penModelList == null) {
                return array;
            }

            for (Pen penModel : penModelList) {
                if (penModel == null) {
                    continue;
                }
                int penType = penModel.getPenType();
                // Null entries are skipped, and types other than 1 to 5 are not counted in any
                // bucket.
                if (penType == 1) {
                    ++ballPointCount;
                } else if (penType == 2) {
                    ++fountainCount;
                } else if (penType == 4) {
                    ++pencilCount;
                } else if (penType == 5) {
                    ++watercolorCount;
                }else if (penType == 3) {
                    ++markPenCount;
                }
            }

            // 球珠笔
            JSONObject ballPoint = new JSONObject();
            ballPoint.put(FIELD_TYPE, TOOLBAR_SETTING);
            ballPoint.put(NUM, ballPointCount);
            array.put(ballPoint);
            // 钢笔
            JSONObject fountainPen = new JSONObject();
            fountainPen.put(FIELD_TYPE, TOOLBAR_UNDO);
            fountainPen.put(NUM, fountainCount);
            array.put(fountainPen);
            // 铅笔
            JSONObject pencil = new JSONObject();
            pencil.put(FIELD_TYPE, TOOLBAR_REDO);
            pencil.put(NUM, pencilCount);
            array.put(pencil);
            // 水彩笔
            JSONObject watercolorPen = new JSONObject();
            watercolorPen.put(FIELD_TYPE, TOOLBAR_PENCIL);
            watercolorPen.put(NUM, watercolorCount);
            array.put(watercolorPen);
            // 荧光笔
            JSONObject markPen = new JSONObject();
            markPen.put(FIELD_TYPE, TOOLBAR_FOUNTAIN_PEN);
            markPen.put(NUM, markPenCount);
            array.put(markPen);
        } catch (JSONException e) {
            LogUtil.e(TAG, "putPenInfo has exception:" + e.getMessage());
        }
        return array;
    }

}
