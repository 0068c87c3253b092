// Stand-in for the agent app's task-manager SDK: the agent's answer to a task (status code and JSON body).
package com.vivo.ai.gptagent.taskmanager.aidl

class TaskResponse private constructor() {
    var code: Int = 0
    var from: String = ""
    var op: String = ""
    var body: String = ""
    private val extendDataParams = HashMap<String, Any?>()

    fun getExtendDataParams(): HashMap<String, Any?> = extendDataParams

    class Builder {
        fun build(): TaskResponse = TaskResponse()
    }
}
