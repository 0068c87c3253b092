// Stand-in for the agent app's task-manager SDK: its status codes.
package com.vivo.ai.gptagent.taskmanager.protocol

object TaskConstant {
    enum class StatusCode(val status: Int) {
        Success(0),
        Error(-1),
        Bind_Timeout(-2),
        Server_Die(-3),
        GptKit_Agent_Error(-4),
        GptKit_Result_TimeOut(-5)
    }
}
