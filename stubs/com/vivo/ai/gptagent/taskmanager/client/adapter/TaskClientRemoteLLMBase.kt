// Stand-in for the agent app's task-manager SDK: the base of the on-device model client, a task
// client (its timed build is its plain build) that is itself the callback the agent's service answers through.
package com.vivo.ai.gptagent.taskmanager.client.adapter

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.aidl.ITaskManagerCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

abstract class TaskClientRemoteLLMBase : ITaskManagerCallback.Stub(), ITaskClient {
    override fun build(context: Context, resultTimeoutValue: Int, callbackTimeoutValue: Int): ITaskClient = build(context)
}
