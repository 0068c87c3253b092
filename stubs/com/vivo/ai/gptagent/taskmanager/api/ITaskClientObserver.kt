// Stand-in for the agent app's task-manager SDK: receives every response to a registered request.
package com.vivo.ai.gptagent.taskmanager.api

import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse

interface ITaskClientObserver {
    fun onReceive(taskResponse: TaskResponse)
}
