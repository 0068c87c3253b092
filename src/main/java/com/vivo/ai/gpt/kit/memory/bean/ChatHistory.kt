/*
 * Holds one stored chat exchange (query and response) with its session, trace and timing data;
 * fields default to empty strings or zero, and only intention can be null.
 */
package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * 对话历史item
 */
@Keep
class ChatHistory {
    var sid = ""
    var traceId = ""
    var query = ""
    var response = ""
    var extra = ""
    var intention: List<String>? = null
    var timestamp: Long = 0
    var securityLevel: Int = 0
    var producer: String = ""

    override fun toString(): String {
        return "ChatHistory(sid='$sid', traceId='$traceId', query='$query', response='$response', extra='$extra', intention=$intention, timestamp=$timestamp, securityLevel=$securityLevel, producer='$producer')"
    }
}
