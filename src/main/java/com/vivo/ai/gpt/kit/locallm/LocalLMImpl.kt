/*
 * Implements the local-model kit by choosing engines from the "localLMType" init parameter and
 * handing calls to one LocalLMTaskDispatcher. init must run first, because it decides which
 * engines are added; the agent engine is added only when the GptAgent protocol version is at least
 * 5. All sendChat overloads end on the JSON string path, so objects are serialized with GsonUtils
 * and parsed back by the dispatcher. resetChat only renews the KitContext session id.
 */
package com.vivo.ai.gpt.kit.locallm

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.locallm.callback.ICallback
import com.vivo.ai.gpt.kit.locallm.callback.SupportInfoCallback
import com.vivo.ai.gpt.kit.locallm.llmengine.AISEngine
import com.vivo.ai.gpt.kit.locallm.llmengine.AgentEngine
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.util.Utils
import java.util.HashMap

class LocalLMImpl : ILocalLM {

    private val TAG = "LocalLMImpl"

    /**
     * Shared by every call. unInit releases its engines, but the dispatcher instance stays.
     */
    private var taskDispatcher = LocalLMTaskDispatcher()

    private val ENGINE_TYPE = "locallm"

    private val INIT_FAIL = -1000

    private var isAISEngineEnable = false
    private var isAgentEngineEnable = false

    /**
     * The ITaskClient is not used here; this overload only forwards to the two-argument init.
     */
    override fun init(kitParams: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?) {
        init(kitParams, initListener)
    }

    override fun sendChat(requestJson: String): String? {
        return taskDispatcher.sendChat(requestJson)
    }

    override fun init(kitParams: HashMap<String, String>, initListener: InitListener?) {

        // A missing key means "agent". An unknown value matches no branch, so both flags keep
        // their previous values (false on a first call) and no engine is added.
        when (kitParams["localLMType"] ?: "agent") {
            "ais" -> {
                isAISEngineEnable = true
                isAgentEngineEnable = false
            }

            "agent" -> {
                isAISEngineEnable = false
                isAgentEngineEnable = true
            }

            "ais|agent" -> {
                isAISEngineEnable = true
                isAgentEngineEnable = true
            }
        }
        if (isAISEngineEnable) {
            // The AIS engine is added before the agent one, so the dispatcher offers work to it
            // first. With "ais|agent" it stays added even if the agent check below fails.
            taskDispatcher.addEngine(AISEngine().init(kitParams, initListener))
        }

        if (isAgentEngineEnable) {
            //获取 GptAgent 版本信息
            val curAgentVersion =
                Utils.getAgentProtocolMetaVersion(KitContext.context)

            // Example: version 4 logs the minimum required version, reports INIT_FAIL and returns
            // without adding the agent engine.
            if (curAgentVersion < 5) {
                val minAgentVersion =
                    Utils.getMinGptAgentProtocolVersion(KitContext.context)
                KitLogUtils.e(
                    TAG,
                    "LocalLM initf Fail! GptAgent is low,curAgentVersion = $curAgentVersion , minAgentVersion = $minAgentVersion"
                )
                initListener?.onError(INIT_FAIL, "Init Failed! LocalLM GptAgent need update")
                return
            }
            taskDispatcher.addEngine(AgentEngine().init(kitParams, initListener))
        }
    }

    override fun sendChat(messageExtents: BaseMessageExtents): String? {
        val baseGptParams = BaseRequestParams().apply {
            data = messageExtents
        }
        // Wraps the body into request params so it takes the same parse-and-dispatch route as raw
        // JSON.
        return sendChat(GsonUtils.toJson(baseGptParams))
    }

    override fun sendChat(gptParams: BaseRequestParams): String? {
        return sendChat(GsonUtils.toJson(gptParams))
    }

    override fun cancelChat(requestId: String) {
        taskDispatcher.cancelChat(requestId)
    }


    override fun checkLLMIsBan(intention: BaseIntentionRequestLocal, callback: ICallback) {
        taskDispatcher.checkLLMIsBan(intention, callback)
    }

    override fun enterActiveState(intention: BaseIntentionRequestLocal) {
        taskDispatcher.enterActiveState(intention)
    }

    override fun exitActiveState(intention: BaseIntentionRequestLocal?) {
        taskDispatcher.exitActiveState(intention)
    }

    override fun getSupportInfo(
        intention: BaseIntentionRequestLocal, callback: SupportInfoCallback
    ): String {
        return taskDispatcher.getSupportInfo(intention, callback)
    }

    override fun isInit(): Boolean {
        return taskDispatcher.isEngineInit()
    }

    override fun registerListener(chatListener: IChatListener) {
        taskDispatcher.registerListener(chatListener)
    }

    override fun resetChat() {
        // Only the session id changes; dispatch records and engine state are left as they are.
        KitContext.updateSessionId()
    }

    override fun resetConfig(map: HashMap<String, String>) {
        taskDispatcher.resetConfig(map)
    }

    override fun sendIntention(intentionRequest: BaseIntentionRequestLocal): String? {
        val baseGptParams = BaseGptParams().apply {
            // These routing fields mark the request as a local intention command before it goes
            // through the JSON sendChat path.
            mainType = "@local/cmd"
            subsType = "intention"
            data = intentionRequest
        }

        val requestId = sendChat(GsonUtils.toJson(baseGptParams))
        return requestId
    }

    override fun unInit() {
        // Runs the inherited unInit before releasing every added engine.
        super.unInit()
        taskDispatcher.releaseEngine()
    }

    override fun unregisterListener() {
        taskDispatcher.unregisterListener()
    }
}
