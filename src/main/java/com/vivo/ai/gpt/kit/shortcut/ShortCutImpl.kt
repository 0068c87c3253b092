/*
 * Sends shortcut requests as JSON through a task client to the "shortcut" target and hands the
 * reply to the caller's listener. Either init stores the client and marks the instance as
 * initialised. executeShortCut checks the agent version, builds a TaskRequest with a
 * kitProtocolVersion header and sends it. The listener gets code 0 on success, the response's own
 * code on failure, 404 when the agent is unsupported and 405 when no client was stored.
 */
package com.vivo.ai.gpt.kit.shortcut

import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

class ShortCutImpl : IShortCut {
    /**
     * Volatile, so isInit sees a value that init wrote on another thread.
     */
    @Volatile
    private var mIsInit: Boolean = false

    @Volatile
    private var taskClient: ITaskClient? = null

    /**
     * Ignores kitParams, stores the client and reports success to the listener right away.
     */
    override fun init(
        kitParams: java.util.HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        this.taskClient = taskClient
        mIsInit = true
        initListener?.onSuccess()
    }

    override fun init(taskClient: ITaskClient) {
        LogUtils.i(TAG, "init ShortCutImpl")
        this.taskClient = taskClient
        mIsInit = true
    }

    override fun executeShortCut(json: String, listener: IShortCut.IShortCutListener) {
        var context = KitContext.getContext()
        // If Utils.isAgentSupport rejects SHORT_CUT_VERSION, replies with code 404 and sends
        // nothing.
        if (!Utils.isAgentSupport(context, SHORT_CUT_VERSION)) {
            listener.onResult(AGENT_UN_SUPPORT_MSG, 404)
            return
        }
        var taskRequest = TaskRequest.Builder()
            .addHeadParams(
                "kitProtocolVersion",
                Utils.getCurGptKitProtocolVersion(context).toString()
            ).to(to).body(json).build()
        LogUtils.i(TAG, "executeShortCut begin ${taskRequest.uniqueID}" +
                ", taskClient = ${taskClient != null}")
        if (taskClient != null) {
            taskClient!!.send(taskRequest, object : ITaskClientCallback {
                override fun onSuccess(taskResponse: TaskResponse) {
                    LogUtils.i(
                        TAG,
                        "executeShortCutEnd ${taskRequest.uniqueID} taskResponse = ${taskResponse}"
                    )
                    listener.onResult(taskResponse.body, 0)
                }

                override fun onFail(error: String, taskResponse: TaskResponse) {
                    LogUtils.i(TAG, "executeShortCutEnd ${taskRequest.uniqueID} error = $error")
                    // Passes the response body and code on unchanged; the error string is only
                    // logged.
                    listener.onResult(taskResponse.body, taskResponse.code)
                }

            })
        } else {
            // With no stored client, nothing is sent and the listener gets code 405.
            listener.onResult(CLIENT_NOT_INIT, ERROR_CLIENT_NOT_INIT)
        }
    }

    override fun isInit() = mIsInit

    companion object {
        const val TAG = "ShortCutImpl"
        const val to = "shortcut"
        const val AGENT_UN_SUPPORT_MSG = "agent版本过低,请升级agent"
        const val CLIENT_NOT_INIT = "taskClient 未初始化"
        const val ERROR_CLIENT_NOT_INIT = 405 //client没有初始化返回的错误码
        const val SHORT_CUT_VERSION = 4 //shortcut所需的最低agent版本
    }
}
