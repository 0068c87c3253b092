/*
 * Reads single fields out of a JSON message string for the chat flow, using keys defined in
 * ChatFlowSplice. Each method parses the whole string again, so reading several fields from one
 * message costs one parse per field. Malformed JSON is caught and logged and never thrown from
 * here. It becomes an empty string, or false for the task-end flag.
 */
package com.vivo.ai.gpt.kit.websocket

import com.vivo.ai.gpt.kit.core.flow.ChatFlowSplice
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import org.json.JSONException
import org.json.JSONObject

internal object MessageParse {

    private const val TAG = "MessageParse"

    /**
     * Returns an empty string both when the JSON is malformed and when the key is absent, because
     * optString gives an empty string for a missing key. Callers cannot tell these two cases
     * apart.
     */
    fun parseDesc(jsonStr: String): String {
        try {
            val messageObj = JSONObject(jsonStr)
            return messageObj.optString(ChatFlowSplice.DATA_KEY_DESC)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseDesc error ")
        }
        return ""
    }

    fun parseTraceId(jsonStr: String): String {
        try {
            val messageObj = JSONObject(jsonStr)
            return messageObj.optString(ChatFlowSplice.DATA_KEY_TRACE_ID)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseTraceId error ")
        }
        return ""
    }

    fun parseRequestId(jsonStr: String): String {
        try {
            val messageObj = JSONObject(jsonStr)
            return messageObj.optString(ChatFlowSplice.DATA_KEY_REQUEST_ID)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseRequestId error")
        }
        return ""
    }

    fun parseSId(jsonStr: String): String {
        try {
            val messageObj = JSONObject(jsonStr)
            return messageObj.optString(ChatFlowSplice.DATA_KEY_S_ID)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseSId error")
        }
        return ""
    }

    /**
     * Logs a failure at error level, while the other parsers here log at info level.
     */
    fun parseSubsType(jsonStr: String): String {
        try {
            val buildData = JSONObject(jsonStr)
            return buildData.optString(ChatFlowSplice.DATA_KEY_SUBS_TYPE)
        } catch (e: JSONException) {
            KitLogUtils.e(TAG, "parseSubsType error")
        }
        return ""
    }

    fun parseMainType(jsonStr: String): String {
        try {
            val buildData = JSONObject(jsonStr)
            return buildData.optString(ChatFlowSplice.MULTI_MAIN_TYPE)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseMainType error")
        }
        return ""
    }

    /**
     * Returns true only when the MULTI_TASK_END field is present and reads as true. A missing
     * field, a value that is not a boolean, or malformed JSON all give false.
     */
    fun parseTaskEnd(jsonStr: String): Boolean {
        try {
            val buildData = JSONObject(jsonStr)
            return buildData.optBoolean(ChatFlowSplice.MULTI_TASK_END, false)
        } catch (e: JSONException) {
            KitLogUtils.i(TAG, "parseSubsType error")
        }
        return false
    }

}
