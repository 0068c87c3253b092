// Stand-in for the agent app's task-manager SDK: the base of its test adapters, a task client whose
// timed build is its plain build and that binds to no service.
package com.vivo.ai.gptagent.taskmanager.client.adapter

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

abstract class TaskClientAdapterBase : ITaskClient {
    override fun build(context: Context, resultTimeoutValue: Int, callbackTimeoutValue: Int): ITaskClient = build(context)

    override fun initBindService(callback: IBindCallback) {
        callback.onSuccess()
    }
}
