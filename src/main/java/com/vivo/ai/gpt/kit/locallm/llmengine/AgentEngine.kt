/*
 * Builds a task client of type LLM and one template request addressed to "LocalLM" from the init
 * params. init binds the service asynchronously; on success it marks the engine initialised and
 * registers the observer under that request. Chat, cancel and active-state ops reuse the shared
 * request through send, while query clones it for ops that carry their own callback. Successful
 * streamed responses go through the flow combiner to the chat listener, and failed ones go to it
 * directly. release undoes the registration.
 */
package com.vivo.ai.gpt.kit.locallm.llmengine

import com.google.gson.Gson
import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.GPTEngineType
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.manager.EngineClientManager
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.locallm.SupportInfo
import com.vivo.ai.gpt.kit.locallm.callback.ICallback
import com.vivo.ai.gpt.kit.locallm.callback.SupportInfoCallback
import com.vivo.ai.gpt.kit.websocket.MessageParse
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.client.TaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams
import com.vivo.ai.gptagent.taskmanager.util.Utils
import org.json.JSONObject

/**
 * The on-device model reached through the agent app: the task client of type LLM, registered as
 * the kit's local engine client. Chats, cancels, the active state, the ban check and the support
 * query go to the agent's "LocalLM" part as ops of one request; the model's streamed answers come
 * back through the registered observer and reach the chat listener chunk by chunk.
 */
class AgentEngine : ILMEngine {
    companion object {
        const val TAG = "AgentEngine"
        private const val TO = "LocalLM"
        /**
         * Reported both when binding fails and when a query runs before a successful bind.
         */
        private const val INIT_FAIL = -1000
    }

    private var taskClient: ITaskClient? = null
    private var taskRequest: TaskRequest? = null
    private var chatListener: IChatListener? = null
    private val flowCombiner = AgentLocalLMFlowCombiner()

    /**
     * Written from the bind callbacks and read by send and query; volatile makes each write
     * visible to the other threads.
     */
    @Volatile
    private var mIsInit = false

    private val observer = object : ITaskClientObserver {
        override fun onReceive(taskResponse: TaskResponse) {
            // Responses that arrive with no listener, including any after unregisterListener, are
            // dropped.
            if (chatListener == null) {
                return
            }
            if (taskResponse.code == TaskConstant.StatusCode.Success.status) {
                flowCombiner.processInput(taskResponse.body)
            } else {
                chatListener?.onChatError(
                    taskResponse.code, MessageParse.parseRequestId(taskResponse.body), taskResponse.body
                )
            }
        }
    }

    override fun init(sharedKitParams: HashMap<String, String>, initListener: InitListener?): ILMEngine {
        val context = KitContext.context
        val client = TaskClient.Builder()
            .with(context)
            .appId(sharedKitParams["appId"])
            .appKey(sharedKitParams["appKey"])
            .type(TaskClient.Type.LLM)
            .build()
        taskClient = client
        // Registered before binding finishes, so the manager holds the client even if the bind
        // later fails.
        EngineClientManager.registerEngineClient(GPTEngineType.ENGINE_LOCAL, client)
        // Header params are all the init params plus kitProtocolVersion. The observer is
        // registered under this request, whose op later sends overwrite.
        val request = TaskRequest.Builder()
            .addHeadParams(sharedKitParams)
            .addHeadParams("kitProtocolVersion", Utils.getCurGptKitProtocolVersion(context).toString())
            .from(context.packageName)
            .to(TO)
            .op("locallm-register")
            .build()
        taskRequest = request
        client.initBindService(object : IBindCallback {
            override fun onSuccess() {
                mIsInit = true
                // The observer is registered only after a successful bind.
                client.registerClientObserver(request, observer)
                initListener?.onSuccess()
            }

            override fun onFail(errorMsg: String) {
                KitLogUtils.e(TAG, "init bind fail $errorMsg")
                mIsInit = false
                initListener?.onError(INIT_FAIL, errorMsg)
            }
        })
        // Returns at once; the bind outcome arrives only through initListener, and isInit stays
        // false until then.
        return this
    }

    override fun isInit(): Boolean = mIsInit

    override fun registerListener(chatListener: IChatListener) {
        this.chatListener = chatListener
        flowCombiner.setChatListener(chatListener)
    }

    override fun unregisterListener() {
        chatListener = null
        flowCombiner.stopInputProcessing()
    }

    /**
     * Returns false when the engine was never built, has been released, or is not yet bound.
     */
    private fun send(op: String, body: String): Boolean {
        val client = taskClient ?: return false
        val request = taskRequest ?: return false
        if (!mIsInit) {
            return false
        }
        // This changes the shared request in place, so it keeps the last op and body sent.
        request.op = op
        request.body = body
        client.send(request)
        return true
    }

    override fun handleSendChat(gptParams: GptParams): Boolean {
        val sent = send("locallm-send", GsonUtils.toJson(gptParams))
        if (sent) {
            // onStart fires only when the request was actually handed to the client.
            chatListener?.onStart()
        }
        return sent
    }

    override fun handleCancelChat(requestId: String) {
        // Local pacing stops even if the cancel op cannot be sent because the engine is not bound.
        flowCombiner.stopInputProcessing()
        send("locallm-cancel", JSONObject().put("request_id", requestId).toString())
    }

    override fun handleActiveStateOperation(intention: BaseIntentionRequestLocal?, active: Boolean): Boolean {
        // A null intention is sent as the body "{}".
        val body = if (intention == null) "{}" else GsonUtils.toJson(intention)
        return send(if (active) "locallm-enter-active" else "locallm-exit-active", body)
    }

    /**
     * Sends one query op with its own callback; the answer's code and body, or INIT_FAIL when the
     * engine never bound to the agent app.
     */
    private fun query(op: String, intention: BaseIntentionRequestLocal, onResult: (Int, String) -> Unit): String {
        val client = taskClient
        // The clone keeps this query's op and body off the shared request; it is null when no
        // request was built.
        val request = taskRequest?.clone() as TaskRequest?
        if (!mIsInit || client == null || request == null) {
            // The callback runs synchronously with INIT_FAIL, and the caller gets an empty id.
            onResult(INIT_FAIL, "LocalLM agent engine not init")
            return ""
        }
        request.op = op
        request.body = GsonUtils.toJson(intention)
        client.send(request, object : ITaskClientCallback {
            override fun onSuccess(taskResponse: TaskResponse) {
                onResult(taskResponse.code, taskResponse.body)
            }

            override fun onFail(error: String, taskResponse: TaskResponse) {
                // A failure that reports code 0 is given the Error status, so the callback never
                // sees 0 for a failure.
                onResult(if (taskResponse.code == 0) TaskConstant.StatusCode.Error.status else taskResponse.code, taskResponse.body)
            }
        })
        // The clone's id lets the caller match this query to its answer.
        return request.uniqueID
    }

    fun checkLLmIsBan(intention: BaseIntentionRequestLocal, callback: ICallback) {
        query("locallm-check-ban", intention) { code, result -> callback.onResult(code, result) }
    }

    fun getSupportInfo(intention: BaseIntentionRequestLocal, callback: SupportInfoCallback): String {
        return query("locallm-support-info", intention) { code, result ->
            val info = if (code == TaskConstant.StatusCode.Success.status) {
                try {
                    Gson().fromJson(result, SupportInfo::class.java)
                } catch (e: Exception) {
                    KitLogUtils.e(TAG, "getSupportInfo parse error", e)
                    null
                }
            } else {
                null
            }
            callback.onResult(code, info)
        }
    }

    override fun resetConfig(map: HashMap<String, String>) {
        // Changes the headers of every later send and query clone; it does nothing before init has
        // built the request.
        taskRequest?.extendHeadParams?.putAll(map)
    }

    override fun release() {
        // The observer is unregistered before the client is destroyed, and mIsInit is cleared so
        // send and query refuse afterwards.
        taskRequest?.let { taskClient?.unregisterClientObserver(it) }
        taskClient?.destroy()
        taskClient = null
        EngineClientManager.unregisterEngineClient(GPTEngineType.ENGINE_LOCAL)
        mIsInit = false
    }
}
