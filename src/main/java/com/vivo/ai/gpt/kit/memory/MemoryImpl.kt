/*
 * Turns memory operations into task requests sent through a task client: creating and fetching
 * media indexes, saving chat history, and forwarding raw memory operations. An init method must
 * run first to store the client and stamp the sender on the shared request template. Each suspend
 * operation serializes its input with Gson, then suspends until the client's callback returns.
 * Only a response code of 200 is treated as success.
 */
package com.vivo.ai.gpt.kit.memory

import com.google.gson.reflect.TypeToken
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.memory.bean.ChatHistory
import com.vivo.ai.gpt.kit.memory.bean.MediaGetParams
import com.vivo.ai.gpt.kit.memory.bean.MmIndex
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GsonUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

import androidx.annotation.Keep

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
class MemoryImpl: IMemory {

    companion object {
        private const val TAG = "MemoryKit"
        private const val CODE_SUCCESS = 200
        /**
         * One request object in the companion is shared by every instance. Each operation sends its
         * own copy of it with its op and body, and the protocol-version header is computed once,
         * when the class loads.
         */
        private val taskRequest =
            TaskRequest.Builder().addHeadParams(
                "kitProtocolVersion",
                Utils.getCurGptKitProtocolVersion(KitContext.context).toString()
            ).to("Context").build()
    }

    /**
     * Stays null until an init overload runs; the suspend operations return an empty list or false
     * while it is null.
     */
    private var taskClient: ITaskClient? = null
    /**
     * Reports whether an init overload has run, not whether the task connection works; nothing
     * resets it.
     */
    private var mIsInit = false

    override fun init(taskClient: ITaskClient) {
        KitLogUtils.d(TAG, "init")
        this.taskClient = taskClient
        // The template lives in the companion, so this sets the sender on the request shared by
        // every instance, and later copies inherit it.
        taskRequest.setFrom(KitContext.context.packageName)
        mIsInit = true
    }

    override fun init(paramsMap: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?) {
        KitLogUtils.d(TAG, "init")
        this.taskClient = taskClient
        taskRequest.setFrom(KitContext.context.packageName)
        mIsInit = true
        // The listener is told of success right away, since this init only stores references and
        // cannot fail.
        initListener?.onSuccess()
    }

    private fun newRequest(op: String, body: String?): TaskRequest {
        // The op and body are set on the copy, so requests built concurrently do not overwrite
        // each other's fields.
        val request = taskRequest.clone() as TaskRequest
        request.setOp(op)
        request.setBody(body)
        return request
    }

    // 挂起直到回调返回结果，失败时同样返回taskResponse
    private suspend fun syncSendRequest(request: TaskRequest): TaskResponse {
        // Both callback paths resume with the response, so callers tell success from failure only
        // by the response code.
        return suspendCoroutine { continuation ->
            GlobalScope.launch {
                taskClient?.send(request, object : ITaskClientCallback{
                    override fun onFail(error: String, taskResponse: TaskResponse) {
                        continuation.resume(taskResponse)
                    }

                    override fun onSuccess(taskResponse: TaskResponse) {
                        continuation.resume(taskResponse)
                    }
                })
            }
        }
    }

    /**
     * 创建多媒体索引
     * @param list 新上报MmIndex的List
     *
     * @return List<MmIndex> 返回新上报成功的MmIndex的List
     *
     */
    override suspend fun createMmIndex(list: List<MmIndex>): List<MmIndex> {
        KitLogUtils.d(TAG, "createMmIndex $list")
        if (taskClient == null) return listOf()
        val body = GsonUtils.toJson(list)
        KitLogUtils.d(TAG, "syncSendRequest")
        val response = syncSendRequest(newRequest("media/create_index", body))
        KitLogUtils.d(TAG, "response $response")
        if (response.code == CODE_SUCCESS) {
            // The response body is parsed as a JSON array of indexes, so a 200 response yields
            // whatever indexes the service returns.
            var res = GsonUtils.fromJson(response.body, object : TypeToken<List<MmIndex>>() {}.type) as List<MmIndex>
            KitLogUtils.d(TAG, "createMmIndex res $res")
            return res
        }
        return listOf()
    }

    /**
     * Fetches indexes by id, returning an empty list when there is no client or the code is not
     * 200.
     */
    override suspend fun getMmIndex(idList: List<String>): List<MmIndex> {
        KitLogUtils.d(TAG, "getMmIndex  $idList")
        if (taskClient == null) return listOf()
        val mediaGetParams = MediaGetParams()
        // The ids are wrapped in a params object, so the body is a JSON object rather than a bare
        // array.
        mediaGetParams.setIds(idList)
        val body = GsonUtils.toJson(mediaGetParams)
        val response = syncSendRequest(newRequest("media/get_index", body))
        if (response.code == CODE_SUCCESS) {
            val res = GsonUtils.fromJson(
                response.body,
                object : TypeToken<List<MmIndex>>() {}.type
            ) as List<MmIndex>
            KitLogUtils.d(TAG, "getMmIndex res $res")
            return res
        }
        return listOf()
    }

    /**
     * 判断Kit是否初始化
     *
     */
    override fun isInit(): Boolean {
        return mIsInit
    }

    /**
     * 保存历史聊天记录
     *
     */
    override suspend fun postMemory(chatHistories: List<ChatHistory>): Boolean{
        KitLogUtils.d(TAG, "postMemory $chatHistories")
        if (taskClient == null) return false
        val body = GsonUtils.toJson(chatHistories)
        val response = syncSendRequest(newRequest("memory/post_memory", body))
        KitLogUtils.d(TAG, "response $response")
        // The response body is ignored, and any code other than 200 gives false.
        if (response.code == CODE_SUCCESS) {
            return true
        }
        return false
    }

    override fun sendMemoryRequest(
        op: String,
        params: String?,
        callback: ITaskClientCallback
    ) {
        KitLogUtils.d(TAG, "sendMemoryRequest  $op, $params")
        // Unlike the suspend operations, this passes the caller's op and callback straight
        // through, and does nothing when no client has been set.
        taskClient?.send(newRequest(op, params), callback)
    }

}
