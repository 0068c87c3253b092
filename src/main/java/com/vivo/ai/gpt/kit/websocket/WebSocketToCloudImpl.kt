/*
 * Sends chat, intention and recommendation requests as JSON over a websocket and relays the
 * replies to one registered IChatListener. Every send overload serializes its bean with Gson and
 * ends in sendChat(String), which stores the text, checks connectivity and writes it to the
 * socket. Incoming "data" frames pass through interceptorOpt and then ChatFlowSplice, whose
 * callback forwards each result and ends the turn when the task-end flag is set. Disconnects and
 * network changes share interceptorOpt: while a task runs, a countdown or a reconnect message
 * replaces an immediate error. registerListener must run before replies can arrive, and
 * unregisterListener undoes it.
 */
package com.vivo.ai.gpt.kit.websocket

import android.content.Context
import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.flow.ChatFlowSplice
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.utils.NetWorkUtils
import com.vivo.ai.gpt.kit.vcode.VCodeDataReportUtil
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.BaseRecommendRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.pre.PreRecommendRequest
import com.vivo.ai.gpt.kit.websocket.track.TrackBus
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class WebSocketToCloudImpl : IWebSocket{

    companion object {
        const val TAG = "WebSocketToCloudImpl"
    }

    /**
     * Set by registerListener and nulled by unregisterListener, so every callback uses a safe call
     * and is silently skipped while no listener is registered.
     */
    var chatListener: IChatListener? = null
    /**
     * Created lazily by whichever of sendChat or registerListener runs first, so both paths share
     * one handler.
     */
    private var webSocket: WebSocketHandler? = null
    private var appContext: Context = KitContext.getContext()
    private var interceptorOpt: WebSocketInterceptorOpt = WebSocketInterceptorOpt()
    /**
     * Only init sets this to true; unInit is left to the interface default.
     */
    private var mIsInitAtomic = AtomicBoolean(false)

    // 接入引擎类型
    private val ENGINE_TYPE = "websocket"

    /**
     * Last request sent, kept so error callbacks can report its request id; resetChat and
     * unregisterListener set it to "", which JSONObject rejects, so parseRequestId then yields "".
     */
    private var requestMessage = "{}"

    /**
     * Receives each spliced result: it is always forwarded first, and only a result whose task-end
     * flag is true also triggers onEnd and a sync-response report built from its own ids.
     */
    private val chatFlowSplice = ChatFlowSplice({ jsonStr, enter ->
        chatListener?:run {
            LogUtils.i("WebSocketToAgentImpl","chatFlowSplice onChatResult chatListener = null")
        }
        chatListener?.onChatResult(jsonStr)
        if (parseTaskEnd(jsonStr)){
            chatListener?.onEnd()
            val requestId = parseRequestId(jsonStr)
            val sId = parseSId(jsonStr)
            val traceId = parseTraceId(jsonStr)
            VCodeDataReportUtil.sendSyncResponseVcodeData(ENGINE_TYPE, sId, traceId, requestId, true)
        }
    })

    /**
     * On regained connectivity during a running task, the pending disconnect countdown is dropped
     * and a reconnect message is sent instead of an error. In every other case checkNetWork
     * reports -2 only if the internet is really unavailable, so regained connectivity with no task
     * running produces no callback.
     */
    private val networkCallback = object : NetworkStatusMonitor.Callback {
        override fun onStatusChanged(isConnected: Boolean) {
            if (interceptorOpt.checkTaskRunning() && isConnected) {
                // 停止计时器
                interceptorOpt.stopCountDown()
                //构建一个message，发给agent，在有任务执行中要求agent断掉之前的连接
                val reconnectMessage = interceptorOpt.createReconnectMessage()

                // The current connection is told to disconnect before the reconnect message is
                // handed to the same handler.
                webSocket?.disconnect()
                KitLogUtils.d(TAG,"断连续接")
                webSocket?.sendMessage(reconnectMessage)
            } else {
                checkNetWork(-2)
            }
        }
    }

    /**
     * The pre-recommend bean is serialized on its own and stored as a string in extraData, so it
     * travels as JSON text nested inside the outer payload.
     */
    override fun requestPreRecommend(recRequest: PreRecommendRequest) {
        val request = BaseRecommendRequest()
        request.firstIntention = "rec_system"
        val recJson = GsonUtils.toJson(recRequest)
        request.extraData = recJson

        val params = BaseGptParams()
        params.mainType = "cmd"
        params.subsType = "intention"
        params.data = request
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(params)
        sendChat(sendJsonString)
    }

    /**
     * Common end point of every send overload. The message is stored before the network check so
     * that a no-network error can still carry its request id.
     */
    override fun sendChat(requestJson: String) {
        if (webSocket == null) {
            webSocket = OkWebSocket.create()
        }
        requestMessage = requestJson
        if (checkNetWork()) {
            TrackBus.sendMessage(requestJson)
            // interceptorOpt is cleared for each new request before the message goes out.
            interceptorOpt.clear()

            // Invalid JSON makes JSONObject throw JSONException here, after TrackBus has already
            // received the text and before anything is written to the socket.
            val requestObject = JSONObject(requestJson)
            webSocket?.sendMessage(requestObject.toString())
            // onStart fires only after the message was handed to the socket, never when the
            // network check fails.
            chatListener?.onStart()
        }
    }

    override fun sendIntention(intentionRequest: BaseIntentionRequest) {
        val params = BaseGptParams()
        params.mainType = "cmd"
        params.subsType = "intention"
        params.data = intentionRequest
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(params)
        sendChat(sendJsonString)
    }

    /**
     * Recommendations use the same "cmd"/"intention" type pair as intentions; only the data bean
     * differs.
     */
    override fun sendRecommend(recommendRequest: BaseRecommendRequest) {
        val params = BaseGptParams()
        params.mainType = "cmd"
        params.subsType = "intention"
        params.data = recommendRequest
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(params)
        sendChat(sendJsonString)
    }

    /**
     * The caller's gptParams object is changed in place: its type fields and data are overwritten.
     */
    override fun sendIntention(intentionRequest: BaseIntentionRequest, gptParams: BaseGptParams) {
        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = intentionRequest
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(gptParams)
        sendChat(sendJsonString)
    }

    override fun sendRecommend(recommendRequest: BaseRecommendRequest, gptParams: BaseGptParams) {
        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = recommendRequest
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(gptParams)
        sendChat(sendJsonString)
    }

    override fun requestPreRecommend(recRequest: PreRecommendRequest, gptParams: BaseGptParams) {
        val request = BaseRecommendRequest()
        request.firstIntention = "rec_system"
        val recJson = GsonUtils.toJson(recRequest)
        request.extraData = recJson

        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = request
        // Gson 序列化为规范 JSON 字符串
        val sendJsonString = GsonUtils.toJson(gptParams)
        sendChat(sendJsonString)
    }

    override fun sendChat(messageExtents: BaseMessageExtents) {
        // Only data is set; every other field keeps the BaseRequestParams default.
        val params:BaseGptParams = BaseRequestParams()
        params.data = messageExtents
        val sendJsonString = GsonUtils.toJson(params)
        sendChat(sendJsonString)
    }

    override fun sendChat(gptParams: BaseRequestParams) {
        val sendJsonString = GsonUtils.toJson(gptParams)
        sendChat(sendJsonString)
    }

    /**
     * Returns true when the network supports the internet. Otherwise it reports messageCode
     * (default -2) with the id of the last request, for example onChatError(-2, "", "") right
     * after resetChat.
     */
    private fun checkNetWork(messageCode:Int = -2): Boolean {
        // 检查网络状态
        if (NetWorkUtils.isNetworkSupportInternet(appContext)) {
            return true
        }
        val requestId = parseRequestId(requestMessage) ?: ""
        chatListener?.onChatError(messageCode, requestId, requestMessage)
        return false
    }

    /**
     * optString returns "" when the key is absent, and the catch returns "" for malformed input,
     * so callers always get a non-null string.
     */
    private fun parseRequestId(jsonStr: String): String {
        return try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.optString(ChatFlowSplice.DATA_KEY_REQUEST_ID)
        } catch (e: JSONException) {
            KitLogUtils.e("WebSocketToAgentImpl", "parseRequestId error is ", e)
            ""
        }
    }

    private fun parseSId(jsonStr: String): String {
        return try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.optString(ChatFlowSplice.DATA_KEY_S_ID)
        } catch (e: JSONException) {
            KitLogUtils.e("WebSocketToAgentImpl", "parseSId error is ", e)
            ""
        }
    }

    /**
     * A missing key, a non-boolean value or malformed JSON all count as "not ended".
     */
    private fun parseTaskEnd(jsonStr: String): Boolean {
        return try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.optBoolean(ChatFlowSplice.MULTI_TASK_END, false)
        } catch (e: JSONException) {
            KitLogUtils.e("WebSocketToAgentImpl", "parseSubsType error is ", e)
            false
        }
    }

    private fun parseTraceId(jsonStr: String): String {
        return try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.optString(ChatFlowSplice.DATA_KEY_TRACE_ID)
        } catch (e: JSONException) {
            KitLogUtils.e("WebSocketToAgentImpl", "parseTraceId error is ", e)
            ""
        }
    }

    override fun addFlowSubTypes(subTypes: ArrayList<String>) {
        chatFlowSplice.addFlowSubTypes(subTypes)
    }

    /**
     * Splicing stops first, then a stop message from interceptorOpt is built, the interceptor is
     * cleared, and the message is sent just before the socket is cancelled.
     */
    override fun cancelChat() {
        chatFlowSplice.stopInputProcessing()
        val stopMessage = interceptorOpt.createStopMessage()
        interceptorOpt.clear()
        webSocket?.sendMessage(stopMessage)
        webSocket?.cancel()
    }

    override fun getRegisteredListener(): IChatListener? {
        return chatListener
    }

    /**
     * Only sets the init flag, reports it and calls onSuccess on the calling thread; kitParams is
     * used just for the report.
     */
    override fun init(
        kitParams: HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        KitLogUtils.i(TAG, "GPTKit.init WebSocketToCloudImpl begin")
        mIsInitAtomic.set(true)
        VCodeDataReportUtil.sendKitInitVcodeData(ENGINE_TYPE, kitParams, mIsInitAtomic.get())
        KitLogUtils.i(TAG, "GPTKit.init WebSocketToCloudImpl end success")
        initListener?.onSuccess()
    }

    override fun isInit(): Boolean {
        return mIsInitAtomic.get()
    }

    /**
     * Replacing the listener also reinstalls both socket callbacks and registers the network
     * callback with the monitor.
     */
    override fun registerListener(chatListener: IChatListener) {
        this.chatListener = chatListener
        if (webSocket == null) {
            webSocket = OkWebSocket.create()
        }

        // Frames are routed by main_type; any other value, including a missing one, is dropped
        // without a callback.
        webSocket?.setWebSocketListener(onMessageReceived = { jsonStr ->
            when (JSONObject(jsonStr).optString("main_type")) {
                "data" -> {
                    val requestId = parseRequestId(jsonStr)
                    // interceptorOpt sees every data frame, even one that is then rejected by the
                    // shortcut check.
                    interceptorOpt.onMessageReceived(jsonStr)
                    // 检查agent的版本 判断shortcut场景，要求agent支持类型4
                    val messageJson = JSONObject(jsonStr)
                    val subType = messageJson.optString("subs_type")
                    // A "shortcut" frame is spliced only if the agent reports support for type 4;
                    // otherwise the listener gets an error with this frame's request id and the
                    // frame goes no further.
                    if (subType == "shortcut") {
                        val support =
                            Utils.isAgentSupport(KitContext.getContext(), 4)
                        if (!support) {
                            this@WebSocketToCloudImpl.chatListener?.onChatError(
                                TaskConstant.StatusCode.Error.status,
                                requestId,
                                "agent版本过低,请升级agent"
                            )
                            return@setWebSocketListener
                        }
                    }
                    chatFlowSplice.processInput(jsonStr)
                }
                "tts", "audio", "asr" -> {
                    // tts, audio and asr frames skip splicing and reach onChatResult unchanged.
                    chatListener.onChatResult(jsonStr)
                }
            }
        }, onDisconnected = {
            val requestId = parseRequestId(requestMessage) ?: ""
            if (interceptorOpt.checkTaskRunning()) {
                //正在执行任务，检查断连影响，直接触发重试机制
                interceptorOpt.startCountDown {
                    //倒计时结束后回调错误
                    this@WebSocketToCloudImpl.chatListener?.onChatError(-4, requestId, it.second.toString())
                }
            } else {
                // With no task running, the disconnect's first value is passed as the error code
                // and its second value as the message. While a task runs, the countdown above
                // reports -4 instead once it expires.
                this@WebSocketToCloudImpl.chatListener?.onChatError(it.first, requestId, it.second.toString())
            }

        })
        // Connectivity changes reach networkCallback from here until unregisterListener removes
        // it.
        NetworkStatusMonitor.getInstance(appContext).registerNetworkCallback(networkCallback)
    }

    /**
     * A new session id is started, and clearing the stored request makes later error reports carry
     * an empty request id.
     */
    override fun resetChat() {
        KitContext.updateSessionId()
        requestMessage = ""
    }

    override fun resetConfig(map: HashMap<String, String>) {
        super.resetConfig(map)
    }

    override fun resetConnect() {
        webSocket?.resetConnect()
    }

    override fun sendEvent(
        event: EventConstant.ClientToServer,
        jsonStr: String
    ) {
        // Only writes a debug log; nothing reaches the socket.
        KitLogUtils.d(TAG,"sendEvent")
    }

    override fun unInit() {
        super.unInit()
    }

    /**
     * Tears down in order: new session id, splicing stopped, interceptor and stored request
     * cleared, listener dropped, network callback removed and the socket disconnected.
     */
    override fun unregisterListener() {
        KitContext.updateSessionId()
        chatFlowSplice.stopInputProcessing()
        interceptorOpt.clear()
        requestMessage = ""
        chatListener = null
        NetworkStatusMonitor.getInstance(appContext)
            .unregisterNetworkNetworkCallback(networkCallback)
        webSocket?.disconnect()
    }
}
