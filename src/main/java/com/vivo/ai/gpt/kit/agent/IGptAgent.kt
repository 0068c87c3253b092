/*
 * Contract for building the fixed task request and sending a request.
 */
package com.vivo.ai.gpt.kit.agent

import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest

interface IGptAgent {

    fun buildFixedTaskRequestParams(): TaskRequest?
    fun sendMessage(taskRequest: TaskRequest)

}
