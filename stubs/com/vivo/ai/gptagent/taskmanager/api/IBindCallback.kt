// Stand-in for the agent app's task-manager SDK: the outcome of binding the agent's service.
package com.vivo.ai.gptagent.taskmanager.api

interface IBindCallback {
    fun onSuccess()
    fun onFail(errorMsg: String)
}
