/*
 * Holds the lookup inputs for fetching context: an optional session id, a round count and an
 * optional pair of Long values.
 */
package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * 获取context的参数
 */
@Keep
class ContextGetParams : GetParams() {
    var sid: String? = null
    var round = 0
    var time: Pair<Long, Long>? = null

    override fun toString(): String {
        return "ContextGetParams(sid=$sid, round=$round, time=$time)"
    }
}
