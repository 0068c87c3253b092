// Stand-in for the agent app's task-manager SDK: the client bound to the agent app's service. No
// agent app runs beside this one, so binding fails and every task comes back as an error.
package com.vivo.ai.gptagent.taskmanager.client.adapter

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant

open class TaskClientRemote : ITaskClient {
    private val observers = HashMap<TaskRequest, ITaskClientObserver>()

    override fun build(context: Context): ITaskClient = this

    override fun build(context: Context, resultTimeoutValue: Int, callbackTimeoutValue: Int): ITaskClient = this

    private fun unavailable(): TaskResponse = TaskResponse.Builder().build().apply {
        code = TaskConstant.StatusCode.Error.status
        body = "{\"desc\":\"agent unavailable\"}"
    }

    override fun send(taskRequest: TaskRequest) {
        observers[taskRequest]?.onReceive(unavailable())
    }

    override fun send(taskRequest: TaskRequest, callback: ITaskClientCallback) {
        callback.onFail("agent unavailable", unavailable())
    }

    override fun sendSync(taskRequest: TaskRequest): TaskResponse = unavailable()

    override fun sendSync(taskRequest: TaskRequest, callback: ITaskClientCallback?): TaskResponse = unavailable()

    override fun initBindService(callback: IBindCallback) {
        callback.onFail("agent unavailable")
    }

    override fun registerClientObserver(taskRequest: TaskRequest, observer: ITaskClientObserver) {
        observers[taskRequest] = observer
    }

    override fun unregisterClientObserver(taskRequest: TaskRequest) {
        observers.remove(taskRequest)
    }

    override fun destroy() {
        observers.clear()
    }
}
