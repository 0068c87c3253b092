// Stand-in for the agent app's task-manager SDK: its status codes.
package com.vivo.ai.gptagent.taskmanager.protocol

object TaskConstant {
    enum class StatusCode(val status: Int) {
        Error(-1)
    }
}
