/*
 * Gson body for checking an uploaded file on the large model service. The SerializedName
 * annotations make Gson write snake_case keys such as file_id and trace_id. Each new instance gets
 * fresh trace and request UUIDs. The session id is taken from KitContext when one exists.
 */
package com.vivo.ai.gpt.kit.upload.http

import com.google.gson.annotations.SerializedName
import com.vivo.ai.gpt.kit.core.KitContext
import java.util.UUID

/**
 * @Description: 大模型文件信息检查
 */
open class CheckFileRequest() {
    var module: String = ""
    /**
     * When KitContext has no session id, a random UUID stands in, so sid is never left unset.
     */
    var sid: String = KitContext.getSessionId() ?: UUID.randomUUID().toString()

    @SerializedName("file_id")
    var fileId: String = ""

    @SerializedName("trace_id")
    var traceId: String = UUID.randomUUID().toString()

    @SerializedName("request_id")
    var requestId: String = UUID.randomUUID().toString()

    @SerializedName("openid")
    var openId: String = ""

    @SerializedName("task_id")
    var taskId: String = ""
}
