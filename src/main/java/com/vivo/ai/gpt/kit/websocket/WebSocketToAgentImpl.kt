/*
 * Sends chat, media and auth requests to a separate agent process through an ITaskClient, and
 * turns the agent's responses into IChatListener callbacks. init builds two reusable TaskRequest
 * templates, one for the network route and one for media, and binds the client. Each later call
 * changes the to, op and body fields of one of those shared templates and sends it.
 * registerListener attaches the observer that sorts replies into auth events, errors and
 * successful payloads; successful payloads pass through ChatFlowSplice before reaching the
 * listener. The request, session and trace ids captured on a network send are kept for reporting
 * until the task ends, errors, is cancelled or the listener is unregistered.
 */
package com.vivo.ai.gpt.kit.websocket

import android.annotation.SuppressLint
import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.KitBusinessManage
import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.flow.ChatFlowSplice
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.manager.AgentSwitchManager
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.core.version.BusinessCopilot
import com.vivo.ai.gpt.kit.core.version.BusinessNote
import com.vivo.ai.gpt.kit.ipc.KitTrackBus
import com.vivo.ai.gpt.kit.ktx.getAppVersionCode
import com.vivo.ai.gpt.kit.ktx.getAppVersionName
import com.vivo.ai.gpt.kit.vcode.VCodeDataReportUtil
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.BaseRecommendRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.pre.PreRecommendRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptagent.taskmanager.util.Utils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class WebSocketToAgentImpl : IWebSocket, IAgentOther {
    /**
     * Set to true only in the bind success callback. It is reset by a too-old agent protocol, a
     * bind failure and unInit.
     */
    private var mIsInitAtomic = AtomicBoolean()
    private var taskClient: ITaskClient? = null
    /**
     * Template for the Net and Auth routes. Every call changes its fields in place on this one
     * object, so values written by one call stay for later ones. It is null before init and after
     * unInit.
     */
    private var taskRequest: TaskRequest? = null
    /**
     * Template for tts and asr traffic, built without interceptors. unInit does not clear it.
     */
    private var taskMediaRequest: TaskRequest? = null

    private var chatListener: IChatListener? = null
    private val ENGINE_TYPE = "agent"
    /**
     * Ids of the most recent network send. They are overwritten by each new send and cleared on
     * task end, error report, cancel and unregister.
     */
    private var mRequestId: String? = null
    private var mSid: String? = null
    private var mTraceId: String? = null

    private var mPackageName: String = ""

    private val VIVO_COPILOT_PACK = "com.vivo.ai.copilot"

    /**
     * Each spliced result goes to the listener first; only after that is it checked for task end.
     * At the end, reporting uses ids parsed from the result itself rather than the stored ones,
     * and then the stored ids are cleared so a later cancel does not report again.
     */
    private var chatFlowSplice =
        ChatFlowSplice { result, fromPlan ->
            if (chatListener == null) {
                KitLogUtils.i(TAG, "chatFlowSplice onChatResult chatListener = null")
            }
            chatListener?.onChatResult(result)
            if (MessageParse.parseTaskEnd(result)) {
                chatListener?.onEnd()
                val requestId = MessageParse.parseRequestId(result)
                val sId=MessageParse.parseSId(result)
                val traceId=MessageParse.parseTraceId(result)
                VCodeDataReportUtil.sendSyncResponseVcodeData(
                    ENGINE_TYPE,
                    sId,
                    traceId,
                    requestId,
                    true
                )
                KitLogUtils.i(TAG, "chatFlowSplice onChatResult onEnd rquestId=$requestId")
                mRequestId = null
                mSid = null
                mTraceId = null
            }
        }

    companion object {
        const val TAG = "WebSocketToAgentImpl"
        /**
         * Error code passed to onError when the agent protocol is too old. A failed bind reports
         * -2001 instead.
         */
        const val INIT_FAIL = -1000
    }

    /**
     * Routes by the request's main type. For example, mainType "asr" goes to Media with op
     * media/audio, with no onStart call and no id capture. Any other type goes to Net with op
     * websocket-send. If init has not built the templates, nothing is sent and no error is raised.
     */
    override fun sendChat(requestJson: String) {
        val mainType = MessageParse.parseMainType(requestJson)
        KitLogUtils.d(TAG,
            "sendChat kitVersion=3.3.0.9,business=${KitConfig.initParams["businessName"]}"
        )
        if (mainType == "tts" || mainType == "asr"){
            taskMediaRequest?.apply {
                // Only the media template gets this header, and it stays on the template for all
                // later media sends.
                extendHeadParams["Res-Control"] = "Media"
                to = "Media"
                op = "media/audio"
                body = requestJson
                taskClient?.send(this)
            }
        }else{
            taskRequest?.apply {
                to = "Net"
                op = "websocket-send"
                body = requestJson
                KitLogUtils.i(TAG, "sendChat")
                taskClient?.send(this)
                // onStart fires as soon as the send call returns, not when the agent confirms
                // receipt.
                chatListener?.onStart()
                KitTrackBus.sendWsMessage(requestJson)
                // A second send before the first one ends replaces these ids, so cancel and error
                // reports then refer to the newer request.
                mRequestId = MessageParse.parseRequestId(requestJson)
                mSid=MessageParse.parseSId(requestJson)
                mTraceId = MessageParse.parseTraceId(requestJson)
                VCodeDataReportUtil.sendRequestVcodeData(ENGINE_TYPE, mSid, mTraceId, mRequestId)
            }
        }
    }

    /**
     * Serialises the params and goes through the string overload, so the same routing by main type
     * applies.
     */
    override fun sendChat(gptParams: BaseRequestParams) {
        sendChat(GsonUtils.toJson(gptParams))
    }

    /**
     * Wraps the extents as the data field of a new BaseRequestParams before serialising.
     */
    override fun sendChat(messageExtents: BaseMessageExtents) {
        val gptParams = BaseRequestParams()
        gptParams.data = messageExtents
        sendChat(GsonUtils.toJson(gptParams))
    }

    /**
     * The pre-recommend request is serialised to a JSON string and put inside extraData, so the
     * agent receives it as nested text under the rec_system intention.
     */
    override fun requestPreRecommend(recRequest: PreRecommendRequest) {

        val baseDataParams = BaseRecommendRequest()
        baseDataParams.firstIntention = "rec_system"
        baseDataParams.extraData = GsonUtils.toJson(recRequest)

        val gptRequest = BaseGptParams()
        gptRequest.mainType = "cmd"
        gptRequest.subsType = "intention"
        gptRequest.data = baseDataParams

        sendChat(GsonUtils.toJson(gptRequest))
    }

    /**
     * All recommend and intention senders share the same cmd/intention envelope and differ only in
     * their data payload.
     */
    override fun sendRecommend(recommendRequest: BaseRecommendRequest) {

        val gptRequest = BaseGptParams()
        gptRequest.mainType = "cmd"
        gptRequest.subsType = "intention"
        gptRequest.data = recommendRequest

        sendChat(GsonUtils.toJson(gptRequest))
    }

    override fun sendIntention(intentionRequest: BaseIntentionRequest) {
        val gptRequest = BaseGptParams()
        gptRequest.mainType = "cmd"
        gptRequest.subsType = "intention"
        gptRequest.data = intentionRequest

        sendChat(GsonUtils.toJson(gptRequest))
    }

    /**
     * Overwrites mainType, subsType and data on the caller's own object, so the caller sees these
     * changes after the call.
     */
    override fun sendRecommend(recommendRequest: BaseRecommendRequest, gptParams: BaseGptParams) {
        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = recommendRequest

        sendChat(GsonUtils.toJson(gptParams))
    }

    /**
     * Same as the single-argument form, but it fills the caller's params object instead of a fresh
     * one.
     */
    override fun requestPreRecommend(recRequest: PreRecommendRequest, gptParams: BaseGptParams) {
        val baseDataParams = BaseRecommendRequest()
        baseDataParams.firstIntention = "rec_system"
        baseDataParams.extraData = GsonUtils.toJson(recRequest)

        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = baseDataParams

        sendChat(GsonUtils.toJson(gptParams))
    }

    override fun sendIntention(intentionRequest: BaseIntentionRequest, gptParams: BaseGptParams) {
        gptParams.mainType = "cmd"
        gptParams.subsType = "intention"
        gptParams.data = intentionRequest

        sendChat(GsonUtils.toJson(gptParams))
    }

    override fun isAgentSwitchEnable(): Boolean {
        return AgentSwitchManager.isAgentSwitchEnable(KitContext.context)
    }


    override fun observeAgentSwitch(observer: IAgentSwitchObserver) {
        AgentSwitchManager.observeAgentSwitch(KitContext.context, observer)
    }

    override fun unobserveAgentSwitch() {
        AgentSwitchManager.unobserveAgentSwitch(KitContext.context)
    }

    override fun addFlowSubTypes(subTypes: ArrayList<String>) {
        chatFlowSplice.addFlowSubTypes(subTypes)
    }

    /**
     * Splice processing is stopped before the cancel is sent. The cancel report is sent only while
     * a request id is stored, so repeated cancels, or a cancel after the task ended, send it once
     * at most.
     */
    override fun cancelChat() {
        KitLogUtils.i(TAG, "cancelChat")
        chatFlowSplice.stopInputProcessing()
        taskRequest?.apply {
            to = "Net"
            op = "websocket-cancel"
            taskClient?.send(this)
            if (!mRequestId.isNullOrEmpty()) {
                VCodeDataReportUtil.sendCancelRequestVcodeData(ENGINE_TYPE, mSid, mTraceId, mRequestId)
                mRequestId = null
                mSid = null
                mTraceId = null
            }
        }
    }

    override fun getRegisteredListener(): IChatListener? {
        return chatListener
    }

    /**
     * Synchronised so that concurrent inits cannot interleave while building the templates.
     * Completion is asynchronous: isInit turns true only when the bind callback succeeds.
     */
    @Synchronized
    @SuppressLint("SuspiciousIndentation")
    override fun init(
        kitParams: HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        KitLogUtils.i(TAG, "GPTKit.init WebSocketImpl begin")
        val versionCode = KitContext.context.getAppVersionCode().toString()
        val versionName = KitContext.context.getAppVersionName().toString()
        mPackageName = KitContext.context.packageName
        // Returns before any template is built or the client is bound. On a first init the
        // templates therefore stay null and later sends do nothing.
        if (Utils.isLowMinGptAgentProtocolVersion(KitContext.context)) {
            mIsInitAtomic.set(false)
            KitLogUtils.e(
                TAG,
                "GptAgent is low,curAgentVersion = ${Utils.getAgentProtocolMetaVersion(KitContext.context)}" +
                        " , minAgentVersion = ${
                            Utils.getMinGptAgentProtocolVersion(
                                KitContext.context
                            )
                        }"
            )
            val errorMsg = "Init Failed! GptAgent need update"
            initListener?.onError(INIT_FAIL, errorMsg)
            VCodeDataReportUtil.sendKitInitVcodeData(
                ENGINE_TYPE,
                kitParams,
                mIsInitAtomic.get()
            )
            return
        }
        // Registers the note and copilot businesses with the kit params; the protocol version sent
        // in headers comes from that registration.
        val protocolVersion = KitBusinessManage.initBusiness(kitParams)
            .addBusiness(BusinessNote())
            .addBusiness(BusinessCopilot())
            .getProtocolVersion()
        KitLogUtils.i(
            TAG,
            "GPTKit.init WebSocketImpl versionCode = " + versionCode
                    + ", versionName = " + versionName
                    + ", pageName = " + mPackageName
                    + ", protocolVersion = " + protocolVersion
        )
        val gptKitProtocolVersion=Utils.getCurGptKitProtocolVersion(KitContext.context).toString()
        // Both templates carry the same header set: the caller's kit params plus the app version,
        // business protocol and kit protocol versions.
        val requestBuilder = TaskRequest.Builder()
            .addHeadParams(kitParams)
            .addHeadParams("versionCode", versionCode)
            .addHeadParams("versionName", versionName)
            .addHeadParams("protocolVersion", protocolVersion)
            .addHeadParams(
                "kitProtocolVersion",
                gptKitProtocolVersion
            )

        // The global switch interceptor is skipped only when the value is exactly the string
        // "true"; any other value or a missing key keeps it.
        if (kitParams["disable_switch_check"] != "true") {
            requestBuilder.addInterceptor("GlobalSwitch-Interceptor")
        }
        requestBuilder.addInterceptor("Skill-Interceptor")
            .addInterceptor("VivoAccount-Interceptor")
        taskRequest = requestBuilder
            .from(mPackageName)
            .to("Net")
            .build()

        taskMediaRequest = TaskRequest.Builder()
            .addHeadParams(kitParams)
            .addHeadParams("versionCode", versionCode)
            .addHeadParams("versionName", versionName)
            .addHeadParams("protocolVersion", protocolVersion)
            .addHeadParams(
                "kitProtocolVersion",
                gptKitProtocolVersion
            )
            .from(mPackageName)
            .to("Media")
            .build()

        // Reports the network template's header map so tracking sees the parameters used for this
        // init.
        taskRequest?.apply {
            extendHeadParams?.apply {
                KitTrackBus.sendKitInit(this)
            }
        }


        // The templates are built before binding, so they exist even if the bind later fails.
        this.taskClient = taskClient
        this.taskClient?.initBindService(object : IBindCallback {
            override fun onFail(errorMsg: String) {
                mIsInitAtomic.set(false)
                VCodeDataReportUtil.sendKitInitVcodeData(
                    ENGINE_TYPE,
                    kitParams,
                    mIsInitAtomic.get()
                )
                KitLogUtils.i(TAG, "GPTKit.init WebSocketImpl end fail error = $errorMsg")
                initListener?.onError(-2001, errorMsg)
            }

            override fun onSuccess() {
                mIsInitAtomic.set(true)
                VCodeDataReportUtil.sendKitInitVcodeData(
                    ENGINE_TYPE,
                    kitParams,
                    mIsInitAtomic.get()
                )
                KitLogUtils.i(TAG, "GPTKit.init WebSocketImpl end success")
                initListener?.onSuccess()
            }
        })
    }

    /**
     * Reads the flag set by the bind callbacks. It does not check that the client or the templates
     * are non-null.
     */
    @Synchronized
    override fun isInit(): Boolean {
        return mIsInitAtomic.get()
    }

    /**
     * The listener is stored even before init, but the observer is registered only when the
     * template exists, so registering before init receives no responses. Each call creates a new
     * observer object.
     */
    override fun registerListener(chatListener: IChatListener) {
        KitLogUtils.i(TAG, "registerListener")
        this.chatListener = chatListener
        taskRequest?.apply {
            to = "Net"
            op = "websocket-register"

            taskClient?.registerClientObserver(this, taskResponseObserver())
        }
    }

    /**
     * Starts a new session id locally. Nothing is sent to the agent.
     */
    override fun resetChat() {
        KitLogUtils.i(TAG, "resetChat")
        KitContext.updateSessionId()
    }

    /**
     * Updates the global config and the header maps of both templates, so every later send carries
     * the new values. The tracking report is then sent again with the merged headers.
     */
    override fun resetConfig(map: HashMap<String, String>) {
        KitLogUtils.i(TAG, "resetConfig")
        KitConfig.updateInitParams(map)
        map.entries.forEach {
            val key = it.key
            val value = it.value
            taskRequest?.extendHeadParams?.put(key, value)
            taskMediaRequest?.extendHeadParams?.put(key, value)
        }
        taskRequest?.apply {
            extendHeadParams?.apply {
                KitTrackBus.sendKitInit(this)
            }
        }

    }

    /**
     * Asks the agent to reset its socket through the shared Net template, reusing whatever body
     * the last send left on it.
     */
    override fun resetConnect() {
        KitLogUtils.i(TAG, "resetConnect")
        taskRequest?.apply {
            to = "Net"
            op = "websocket-reset"
            taskClient?.send(this)
        }
    }

    /**
     * Only the auth permission check is forwarded; any other event is ignored. The entry put into
     * extendDataParams stays on the shared template for later sends.
     */
    override fun sendEvent(event: EventConstant.ClientToServer, jsonStr: String) {
        when (event) {
            EventConstant.ClientToServer.NOTIFY_AGENT_AUTH_CHECK_PERMISSION -> {
                taskRequest?.apply {
                    to = "Auth"
                    op = "auth_second-check-permission"
                    extendDataParams.put("auth_permission_params", jsonStr);
                    taskClient?.send(this)
                }
            }
            else -> {}
        }
    }

    /**
     * Sorts each response by its source and status code, in this order: auth notifications,
     * success, silent failures, then every other error.
     */
    private fun taskResponseObserver(): ITaskClientObserver {
        return object : ITaskClientObserver {
            override fun onReceive(taskResponse: TaskResponse) {
                KitLogUtils.d(TAG, "onReceive taskResponse$taskResponse")
                // Auth responses are handled before the status code is looked at. Auth operations
                // other than the app-permission notice are dropped without a callback.
                if (taskResponse.from == "Auth") {
                    if (taskResponse.op == "auth_notify-app-permission") {
                        val authAppPermissionParms =
                            taskResponse.getExtendDataParams()
                                .get("auth_permission_params") as String?
                        chatListener?.onReceiveEvent(
                            EventConstant.ServerToClient.NOTIFY_APP_AUTH_Permission,
                            authAppPermissionParms
                        )
                    }
                    return
                }
                KitLogUtils.d(
                    TAG,
                    "onReceive${taskResponse.code}"
                )
                // A successful shortcut payload needs agent support level 4. On an older agent the
                // listener gets an error with the Error status code instead of the content.
                if (taskResponse.code == TaskConstant.StatusCode.Success.status) {
                    val requestId = MessageParse.parseRequestId(taskResponse.body)
                    // The body is parsed as JSON here, so a successful body must be a JSON object
                    // for this check to run.
                    if (JSONObject(taskResponse.body).optString("subs_type")=="shortcut" && !Utils.isAgentSupport(
                            KitContext.context, 4)){
                        chatListener?.onChatError(
                            TaskConstant.StatusCode.Error.status,
                            requestId,
                            "agent版本过低,请升级agent"
                        )
                    }else{
                        chatFlowSplice.processInput(taskResponse.body)
                    }
                } else if (((taskResponse.code == TaskConstant.StatusCode.GptKit_Result_TimeOut.status && VIVO_COPILOT_PACK.equals(
                        mPackageName
                    )))
                    || (taskResponse.code == TaskConstant.StatusCode.Server_Die.status)
                ) {
                    KitLogUtils.i(
                        TAG,
                        "onReceive Error code= ${taskResponse.code},requestId=$mRequestId"
                    )

                    KitLogUtils.d(TAG, "onReceive Error packageName=$mPackageName")
                    VCodeDataReportUtil.sendSyncResponseVcodeData(
                        ENGINE_TYPE,
                        mSid,
                        mTraceId,
                        mRequestId,
                        false,
                        taskResponse.code.toString(),
                        taskResponse.body
                    )
                    mRequestId = null
                    mSid = null
                    mTraceId = null
                } else {
                    // The ids come from the body, with the stored ones as fallback. For example,
                    // an error body without a request id after a send of request "r1" is reported
                    // as "r1"; if nothing is stored either, the empty string is used.
                    val requestId =
                        MessageParse.parseRequestId(taskResponse.body)
                            .ifEmpty { mRequestId ?: "" }
                    val code = taskResponse.code
                    val sId=MessageParse.parseSId(taskResponse.body).ifEmpty { mSid ?: "" }
                    val traceId=MessageParse.parseTraceId(taskResponse.body).ifEmpty { mTraceId ?: "" }
                    KitLogUtils.i(
                        TAG,
                        "onReceive Error code= ${taskResponse.code},requestId=$requestId"
                    )
                    chatListener?.onChatError(code, requestId, taskResponse.body)
                    VCodeDataReportUtil.sendSyncResponseVcodeData(
                        ENGINE_TYPE,
                        sId,
                        traceId,
                        requestId,
                        false,
                        taskResponse.code.toString(),
                        MessageParse.parseDesc(taskResponse.body)
                    )
                    mRequestId = null
                    mSid = null
                    mTraceId = null
                }
            }
        }
    }

    /**
     * Destroys the client and clears the network template and the init flag. The listener and the
     * media template are kept, and init must run again before any more sends.
     */
    override fun unInit() {
        super<IWebSocket>.unInit()
        taskClient?.destroy()
        taskClient = null
        taskRequest = null
        mIsInitAtomic.set(false)
    }

    /**
     * Starts a new session id, stops splicing and removes the observer before dropping the
     * listener and the stored ids. A late response therefore finds no listener.
     */
    override fun unregisterListener() {
        KitLogUtils.i(TAG, "unregisterListener")
        KitContext.updateSessionId()
        chatFlowSplice.stopInputProcessing()
        taskRequest?.apply {
            to = "Net"
            op = "websocket-unregister"
            taskClient?.unregisterClientObserver(this)

        }
        chatListener = null
        mRequestId = null
        mSid = null
        mTraceId = null
    }
}
