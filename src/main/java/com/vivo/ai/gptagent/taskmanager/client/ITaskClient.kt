package com.vivo.ai.gptagent.taskmanager.client

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver

/**
 * All interfaces which will be used by app.
 */
interface ITaskClient {

    /**
     * Returns a client, so setup can be chained straight into a send.
     */
    fun build(context: Context): ITaskClient

    fun build(context: Context, resultTimeoutValue: Int, callbackTimeoutValue: Int): ITaskClient

    /**
     * Send a task
     */
    fun send(taskRequest: TaskRequest)

    /**
     * Send a task and specify the callback to receive the task run status.
     */
    fun send(taskRequest: TaskRequest, callback: ITaskClientCallback)

    /**
     * Synchronously send a task
     */
    fun sendSync(taskRequest: TaskRequest): TaskResponse

    /**
     * Synchronously send a task and specify the callback to receive the task run status.
     */
    fun sendSync(taskRequest: TaskRequest, callback: ITaskClientCallback?): TaskResponse
    fun initBindService(callback: IBindCallback)

    fun registerClientObserver(taskRequest: TaskRequest, observer: ITaskClientObserver)
    /**
     * Only the request is passed, so the observer to remove is matched by the request it was
     * registered with.
     */
    fun unregisterClientObserver(taskRequest: TaskRequest)
    fun destroy()
    /**
     * The default body does nothing, so implementations that do not override it ignore the type.
     */
    fun setLocalModerationType(type : String) {

    }
}
