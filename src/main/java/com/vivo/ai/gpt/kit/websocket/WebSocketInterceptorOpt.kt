/*
 * Keeps the last server message and its idx so a session can be resumed or stopped after the
 * socket drops. onMessageReceived records each message. createReconnectMessage and
 * createStopMessage reuse its fields as a template for cmd requests, and checkTaskRunning says
 * whether a multi-part task is still open. startCountDown runs a caller's action after 30 s unless
 * stopCountDown cancels it first.
 */
package com.vivo.ai.gpt.kit.websocket

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class WebSocketInterceptorOpt {
    private var idx = 0
    private var lastOptMessage = "{}"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun clear() {
        // Restores the start values, so the create*Message methods then build from an empty
        // object.
        idx = 0
        lastOptMessage = "{}"
    }

    fun checkTaskRunning(): Boolean {
        // For example, "2.0" does not parse as an int, so the result is false whatever idx is,
        // while "412" with idx 1 gives true.
        val protocolVersion = KitConfig.initParams["protocolVersion"]?.toIntOrNull()
        val protocolVersionHigh = protocolVersion != null && protocolVersion >= 412
        val taskRunning = idx >= 1 && protocolVersionHigh
        KitLogUtils.d("OkWebSocket", "taskRunning:$taskRunning")
        return taskRunning
    }

    fun createReconnectMessage(): String {
        // For example, if the last message had idx 3, data becomes {"idx":4,"text":""}. The other
        // top-level fields carry over unchanged.
        val jsonRequest = JSONObject(lastOptMessage)
        jsonRequest.remove("data")
        jsonRequest.remove("idx")
        jsonRequest.put("data", JSONObject().apply {
            put("idx", idx + 1)
            put("text", "")
        })
        jsonRequest.put("main_type", "cmd")
        jsonRequest.put("subs_type", "get_session_cache")
        jsonRequest.put("request_id", UUID.randomUUID().toString())
        return jsonRequest.toString()
    }

    fun createStopMessage(): String {
        val jsonRequest = JSONObject(lastOptMessage)
        jsonRequest.remove("data")
        jsonRequest.remove("idx")
        jsonRequest.put("main_type", "cmd")
        jsonRequest.put("subs_type", "stop")
        jsonRequest.put("request_id", UUID.randomUUID().toString())
        return jsonRequest.toString()
    }

    fun onMessageReceived(message: String) {
        // Parsing comes first, so a non-JSON message throws before either field changes. A missing
        // idx reads as 0, and multi_task_end true resets it to 0, which makes checkTaskRunning
        // false.
        val jsonObject = JSONObject(message)
        lastOptMessage = message
        idx = jsonObject.optInt("idx")
        if (jsonObject.optBoolean("multi_task_end")) {
            idx = 0
        }
    }

    fun startCountDown(function: () -> Unit) {
        // Each call launches its own countdown, so several can run at once. The function runs on
        // the Default dispatcher.
        scope.launch {
            KitLogUtils.d("OkWebSocket", "startCountDown")
            delay(30000L)
            function.invoke()
        }
    }

    fun stopCountDown() {
        KitLogUtils.d("OkWebSocket", "stopCountDown")
        // Cancels the running countdowns but keeps the scope active, so a later
        // startCountDown still runs its function.
        scope.coroutineContext.cancelChildren()
    }

}
