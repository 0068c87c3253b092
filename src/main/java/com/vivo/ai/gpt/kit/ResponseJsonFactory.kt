package com.vivo.ai.gpt.kit

import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import org.json.JSONObject

/**
 * The JSON body of a response the client makes up itself (a bind timeout, a dead or failing
 * service): the status code and the id of the request it answers.
 */
object ResponseJsonFactory {
    @JvmStatic
    fun create(status: TaskConstant.StatusCode, response: TaskResponse): JSONObject {
        return JSONObject()
            .put("code", status.status)
            .put("request_id", response.uniqueID)
    }
}
