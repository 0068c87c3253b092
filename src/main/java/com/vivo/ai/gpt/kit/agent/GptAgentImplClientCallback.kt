/*
 * Handles engine replies for GptAgentImpl: failures are only logged under its tag with the error
 * text, and successes are ignored.
 */
package com.vivo.ai.gpt.kit.agent

import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptlinksdk.LogUtils

class GptAgentImplClientCallback: ITaskClientCallback {
    override fun onFail(error: String, taskResponse: TaskResponse) {
        LogUtils.d("GptAgentImpl", "error $error")
    }

    override fun onSuccess(taskResponse: TaskResponse) {
    }
}
