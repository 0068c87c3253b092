/*
 * Connects a chat kit to a task client that carries its traffic over a websocket. `init` builds
 * one shared `TaskRequest` carrying header params and interceptors. Every later operation
 * (register, send, cancel, reset, unregister, event) rewrites that same request's `to`, `op` and
 * sometimes `body` before handing it to the client. Responses come back through the observer added
 * in `registerListener`: Auth traffic is forwarded as events, while successful chat bodies go
 * through a `ChatFlowSplice` whose callback feeds the `ChatListener` and closes the turn when a
 * task-end flag appears. Until `init` has built the request, register, send, cancel and reset do
 * nothing, because they all run inside `taskRequest?.let`.
 */
package com.vivo.ai.gpt.kit.websocket

import android.text.TextUtils
import com.vivo.ai.gpt.kit.core.flow.ChatFlowSplice
import com.vivo.ai.gpt.kit.ipc.KitTrackBus
import com.vivo.ai.gpt.kit.vcode.VCodeTracker
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.BaseRecommendRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptagent.taskmanager.util.Utils
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import je.ChatListener
import je.KitContext
import je.ProtocolBuilder
import me.JsonUtils
import me.Logger
import ke.InitListener
import le.AgentSwitchManager
import oe.DefaultProtocolStep
import oe.VersionProtocolStep
import org.json.JSONException
import org.json.JSONObject
import pe.VersionHelper

class WebSocketImpl : IWebSocket {

    companion object {
        const val TAG = "GptKit-WebSocketImpl"
        /**
         * Error code given to `InitListener.onError` when the installed agent's protocol version
         * is below the minimum this kit needs.
         */
        const val INIT_FAIL = -1000
    }

    /**
     * Set by `init` and destroyed and nulled by `unInit`; a null client makes every send or
     * register call a silent no-op.
     */
    private var taskClient: ITaskClient? = null
    /**
     * Single request object reused by every operation; each call overwrites `to` and `op`, and
     * `sendChat` also overwrites `body`, so nothing from a previous operation is assumed to still
     * hold.
     */
    private var taskRequest: TaskRequest? = null
    private var chatListener: ChatListener? = null
    /**
     * True only after `init` has passed the agent version check and built `taskRequest`; `unInit`
     * sets it back to false.
     */
    private val mIsInitAtomic: AtomicBoolean = AtomicBoolean(false)
    private val ENGINE_TYPE = "agent"

    /**
     * Ids of the most recently sent request, parsed in `sendChat`, used by `cancelChat` for its
     * cancel report, and cleared on task end, server error, cancel and unregister.
     */
    private var mRequestId: String? = null
    private var mSid: String? = null
    private var mTraceId: String? = null

    /**
     * Returns the request id from a JSON body, or an empty string when the key is missing or the
     * text is not valid JSON.
     */
    private fun parseRequestId(jsonStr: String): String {
        return try {
            JSONObject(jsonStr).optString(ChatFlowSplice.DATA_KEY_REQUEST_ID)
        } catch (e: JSONException) {
            Logger.error(TAG, "parseRequestId error is ", e)
            ""
        }
    }

    private fun parseSId(jsonStr: String): String {
        return try {
            JSONObject(jsonStr).optString(ChatFlowSplice.DATA_KEY_S_ID)
        } catch (e: JSONException) {
            Logger.error(TAG, "parseSId error is ", e)
            ""
        }
    }

    private fun parseSubsType(jsonStr: String): String {
        return try {
            JSONObject(jsonStr).optString(ChatFlowSplice.DATA_KEY_SUBS_TYPE)
        } catch (e: JSONException) {
            Logger.error(TAG, "parseSubsType error is ", e)
            ""
        }
    }

    /**
     * Missing key and invalid JSON both yield false, so a malformed chunk never ends the turn.
     */
    private fun parseTaskEnd(jsonStr: String): Boolean {
        return try {
            JSONObject(jsonStr).optBoolean(ChatFlowSplice.DATA_KEY_TASK_END, false)
        } catch (e: JSONException) {
            Logger.error(TAG, "parseSubsType error is ", e)
            false
        }
    }

    private fun parseTraceId(jsonStr: String): String {
        return try {
            JSONObject(jsonStr).optString(ChatFlowSplice.DATA_KEY_TRACE_ID)
        } catch (e: JSONException) {
            Logger.error(TAG, "parseTraceId error is ", e)
            ""
        }
    }

    /**
     * Receives each chunk the splicer produces. The chunk always reaches `onResult` first, so the
     * final chunk is delivered and then followed by `onEnd`. Ids for the success report come from
     * that final chunk, not from the stored fields.
     */
    private val chatFlowSplice = ChatFlowSplice { chatString, isParsedCompleted ->
        if (chatListener == null) {
            Logger.info(TAG, "chatFlowSplice onChatResult chatListener = null")
        }
        chatListener?.onResult(chatString)
        if (parseTaskEnd(chatString)) {
            chatListener?.onEnd()
            val requestId = parseRequestId(chatString)
            val sid = parseSId(chatString)
            val traceId = parseTraceId(chatString)
            VCodeTracker.instance.reportResult(ENGINE_TYPE, sid, traceId, requestId, true)
            Logger.info(TAG, "chatFlowSplice onChatResult onEnd rquestId=$requestId")
            // Clearing the ids means a later `cancelChat` finds `mRequestId` empty and sends no
            // cancel report for a turn that already finished.
            mRequestId = null
            mSid = null
            mTraceId = null
        }
    }

    /**
     * Builds a fresh observer on each call, and `registerListener` calls it once per registration.
     */
    private fun taskResponseObserver(): ITaskClientObserver {
        return object : ITaskClientObserver {
            override fun onReceive(taskResponse: TaskResponse) {
                Logger.debug(TAG, "onReceive taskResponse$taskResponse")
                // Responses from Auth skip the splicer entirely; only the app-permission notify op
                // is forwarded, and any other Auth op is dropped.
                if (taskResponse.from == "Auth") {
                    if (taskResponse.op == "auth_notify-app-permission") {
                        // The permission payload travels in `extendDataParams`, not in `body`; a
                        // missing entry yields a null string passed to `onEvent`.
                        val jsonStr = taskResponse.extendDataParams["auth_permission_params"] as String?
                        chatListener?.onEvent(
                            EventConstant.ServerToClient.NOTIFY_APP_AUTH_Permission,
                            jsonStr
                        )
                    }
                } else {
                    Logger.debug(TAG, "onReceive" + taskResponse.code)
                    if (taskResponse.code == TaskConstant.StatusCode.Success.status) {
                        // Reads the body's `subs_type`; a body without that key gives an empty
                        // string, which never matches "shortcut".
                        val subsType = JSONObject(taskResponse.body).optString("subs_type")
                        // Shortcut responses need an agent that supports protocol level 4
                        if (subsType == "shortcut" && !Utils.isAgentSupport(
                                KitContext.instance.context,
                                4
                            )
                        ) {
                            // The chunk is not passed to the splicer here, so no `onEnd` or result
                            // report follows this error and the stored ids stay set.
                            chatListener?.onError(404, "agent版本过低,请升级agent")
                        } else {
                            chatFlowSplice.process(taskResponse.body)
                        }
                    } else {
                        // Any code other than the success status is passed to the listener with
                        // the raw body. The ids are then read from the error body for a failure
                        // report carrying the code as text, for example "500".
                        chatListener?.onError(taskResponse.code, taskResponse.body)
                        val errorRequestId = parseRequestId(taskResponse.body)
                        val errorSid = parseSId(taskResponse.body)
                        val errorTraceId = parseTraceId(taskResponse.body)
                        VCodeTracker.instance.reportResult(
                            ENGINE_TYPE,
                            errorSid,
                            errorTraceId,
                            errorRequestId,
                            false,
                            taskResponse.code.toString()
                        )
                        mRequestId = null
                        mSid = null
                        mTraceId = null
                    }
                }
            }
        }
    }

    override fun addFlowSubTypes(subTypes: ArrayList<String>) {
        chatFlowSplice.addSubTypes(subTypes)
    }

    /**
     * Stops the splicer before sending `websocket-cancel`. The cancel report is sent only while
     * `mRequestId` is non-empty, so cancelling after an end or an error produces no second report.
     */
    override fun cancelChat() {
        Logger.info(TAG, "cancelChat")
        chatFlowSplice.stop()
        taskRequest?.let {
            it.to = "Net"
            it.op = "websocket-cancel"
            taskClient?.send(it)
            if (!TextUtils.isEmpty(mRequestId)) {
                VCodeTracker.instance.reportCancel(ENGINE_TYPE, mSid, mTraceId, mRequestId)
                mRequestId = null
                mSid = null
                mTraceId = null
            }
        }
    }

    /**
     * Synchronized together with `isInit`, so a caller polling `isInit` does not interleave with a
     * half-finished initialisation.
     */
    @Synchronized
    override fun init(
        kitParams: HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        Logger.info(TAG, "GPTKit.init WebSocketImpl begin")
        this.taskClient = taskClient
        val context = KitContext.instance.context
        val versionCode = VersionHelper.getVersionCode(context).toString()
        val versionName = VersionHelper.getVersionName(context).toString()
        val pageName = context.packageName
        val isLowVersion = Utils.isLowMinGptAgentProtocolVersion(context)
        // On a low agent the method returns early: `taskRequest` keeps whatever value it had
        // before, and the init report records failure.
        if (isLowVersion) {
            mIsInitAtomic.set(false)
            Logger.warn(
                TAG, "GptAgent is low," +
                        "curAgentVersion = ${Utils.getAgentProtocolMetaVersion(context)}" +
                        " , minAgentVersion = ${
                            Utils.getMinGptAgentProtocolVersion(
                                context
                            )
                        }"
            )
            initListener?.onError(INIT_FAIL, "Init Failed! GptAgent need update")
            VCodeTracker.instance.reportInit(ENGINE_TYPE, kitParams, mIsInitAtomic.get())
            return
        }

        // Derives the protocol version from `kitParams` by running the version step and then the
        // default step, in that order.
        val protocolVersion = ProtocolBuilder.instance
            .withParams(kitParams)
            .addStep(VersionProtocolStep())
            .addStep(DefaultProtocolStep())
            .build()

        Logger.info(
            TAG,
            "GPTKit.init WebSocketImpl versionCode = $versionCode, versionName = $versionName, pageName = $pageName, protocolVersion = $protocolVersion"
        )
        // Puts `kitParams` into the headers first, followed by app version, protocol version and
        // kit protocol version.
        val taskRequestBuilder = TaskRequest.Builder()
            .addHeadParams(kitParams)
            .addHeadParams("versionCode", versionCode)
            .addHeadParams("versionName", versionName)
            .addHeadParams("protocolVersion", protocolVersion)
            .addHeadParams(
                "kitProtocolVersion", Utils.getCurGptKitProtocolVersion(context).toString()
            )


        // The global switch interceptor is skipped only when the value is exactly "true"; "TRUE",
        // or a missing key, still adds it.
        if (kitParams["disable_switch_check"] != "true") {
            taskRequestBuilder.addInterceptor("GlobalSwitch-Interceptor")
        }
        taskRequestBuilder
            .addInterceptor("Skill-Interceptor")
            .addInterceptor("VivoAccount-Interceptor")

        taskRequest = taskRequestBuilder.from(pageName)
            .to("Net")
            .build()?.apply {
                // Runs only when `build` returns non-null and the request has extended headers,
                // which are then handed to the tracking bus.
                extendHeadParams?.let { KitTrackBus.instance.trackHeaders(it) }
            }

        mIsInitAtomic.set(true)


        VCodeTracker.instance.reportInit(ENGINE_TYPE, kitParams, mIsInitAtomic.get())
        initListener?.onSuccess()
        Logger.info(TAG, "GPTKit.init WebSocketImpl end success")
    }

    override fun isAgentSwitchEnable(): Boolean {
        return AgentSwitchManager.instance.isEnabled(KitContext.instance.appContext)
    }

    @Synchronized
    override fun isInit(): Boolean {
        return mIsInitAtomic.get()
    }

    override fun observeAgentSwitch(observer: IAgentSwitchObserver) {
        AgentSwitchManager.instance.observe(KitContext.instance.appContext, observer)
    }

    /**
     * The listener is stored even before `init`, but the observer is registered only when
     * `taskRequest` exists, so registering too early means no responses ever arrive.
     */
    override fun registerListener(chatListener: ChatListener) {
        Logger.info(TAG, "registerListener")
        this.chatListener = chatListener
        taskRequest?.let {
            it.to = "Net"
            it.op = "websocket-register"
            taskClient?.registerClientObserver(it, taskResponseObserver())
        }
    }

    override fun resetChat() {
        Logger.info(TAG, "resetChat")
        KitContext.instance.reset()
    }

    /**
     * Each entry overwrites an existing header key or adds a new one. Before `init` nothing is
     * stored, and the tracking bus receives the updated headers only when they exist.
     */
    override fun resetConfig(map: HashMap<String, String>) {
        Logger.info(TAG, "resetConfig")
        var key: String
        var value: String
        map.forEach { item ->
            key = item.key
            value = item.value
            taskRequest?.extendHeadParams?.put(key, value)
        }
        taskRequest?.extendHeadParams?.let { KitTrackBus.instance.trackHeaders(it) }
    }

    override fun resetConnect() {
        Logger.info(TAG, "resetConnect")
        taskRequest?.let {
            it.to = "Net"
            it.op = "websocket-reset"
            taskClient?.send(it)
        }
    }

    /**
     * Sends first, then calls `onStart`, then stores ids parsed from the request. A second send
     * before the first ends overwrites the ids, so later reports refer only to the newest request.
     */
    override fun sendChat(requestJson: String) {
        taskRequest?.let {
            it.to = "Net"
            it.op = "websocket-send"
            it.body = requestJson

            Logger.info(TAG, "sendChat")
            taskClient?.send(it)
            chatListener?.onStart()
            KitTrackBus.instance.trackRequest(requestJson)

            mRequestId = parseRequestId(requestJson)
            mSid = parseSId(requestJson)
            mTraceId = parseTraceId(requestJson)

            VCodeTracker.instance.reportSend(ENGINE_TYPE, mSid, mTraceId, mRequestId)
        }
    }

    /**
     * Wraps the extents as `data` in a default `BaseRequestParams` and reuses the string path, so
     * tracking and id parsing behave the same.
     */
    override fun sendChat(messageExtents: BaseMessageExtents) {
        val param: BaseGptParams<BaseMessageExtents> = BaseRequestParams<BaseMessageExtents>()
        param.data = messageExtents
        var jsonParam = JsonUtils.toJson(param)
        sendChat(jsonParam)
    }

    override fun sendChat(gptParams: BaseRequestParams<*>) {
        var jsonParam = JsonUtils.toJson(gptParams)
        sendChat(jsonParam)
    }

    /**
     * Only the permission-check event is sent; every other event is ignored. It retargets the
     * shared request to Auth, which is safe for later calls because each of them resets `to`.
     */
    override fun sendEvent(event: EventConstant.ClientToServer, jsonStr: String) {
        if (event == EventConstant.ClientToServer.NOTIFY_AGENT_AUTH_CHECK_PERMISSION) {
            taskRequest?.let {
                it.to = "Auth"
                it.op = "auth_second-check-permission"
                it.extendDataParams["auth_permission_params"] = jsonStr
                taskClient?.send(it)
            }
        }
    }

    /**
     * Wraps the request as a "cmd" message with subs type "intention" and sends it through the
     * chat path.
     */
    override fun sendIntention(intentionRequest: BaseIntentionRequest) {
        val param: BaseGptParams<BaseIntentionRequest> = BaseGptParams()
        param.mainType = "cmd"
        param.subsType = "intention"
        param.data = intentionRequest
        var jsonParam = JsonUtils.toJson(param)
        sendChat(jsonParam)
    }

    /**
     * Built the same way as `sendIntention`, with the same main and subs types, but with a
     * recommend request as its data.
     */
    override fun sendRecommend(recommendRequest: BaseRecommendRequest) {
        val param: BaseGptParams<BaseRecommendRequest> = BaseGptParams()
        param.mainType = "cmd"
        param.subsType = "intention"
        param.data = recommendRequest
        var jsonParam = JsonUtils.toJson(param)
        sendChat(jsonParam)
    }

    /**
     * Destroys the client and drops the request, but leaves the listener and the stored ids in
     * place.
     */
    override fun unInit() {
        super.unInit()
        taskClient?.destroy()
        taskClient = null
        taskRequest = null
        mIsInitAtomic.set(false)
    }

    override fun unobserveAgentSwitch() {
        AgentSwitchManager.instance.unobserve(KitContext.instance.appContext)
    }

    /**
     * Resets the kit context, stops the splicer and removes the observer. It then clears the
     * listener and the ids without sending a cancel report for any request still in flight.
     */
    override fun unregisterListener() {
        Logger.info(TAG, "unregisterListener")
        KitContext.instance.reset()
        chatFlowSplice.stop()
        taskRequest?.let {
            it.to = "Net"
            it.op = "websocket-unregister"
            taskClient?.unregisterClientObserver(it)
        }
        chatListener = null
        mRequestId = null
        mSid = null
        mTraceId = null
    }
}
