// Stand-in for the agent app's task-manager SDK: the run status of one sent task.
package com.vivo.ai.gptagent.taskmanager.api

import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse

interface ITaskClientCallback {
    fun onSuccess(response: TaskResponse)
    fun onFail(message: String, response: TaskResponse)
}
