package com.vivo.ai.gpt.kit.intent.bean

import android.os.Bundle
import com.vivo.ai.gpt.kit.LogMessageBuilder

/**
 * Result info to describe skill result.
 */
class SkillResult {

    // Execution error code
    var code: Int = 0

    // Error message
    var message: String = ""

    // Result bundle with result info inside.
    var resultBundle: Bundle = Bundle()

    /**
     * Defaults to an empty string, so it is never null.
     */
    var rid: String = ""

    /**
     * Produces "code=..,message=..,rid=..,resultBundle=.." with fields in this fixed order.
     */
    override fun toString(): String {
        return LogMessageBuilder.begin("code=")
            .append(code)
            .append(",message=")
            .append(message)
            .append(",rid=")
            .append(rid)
            .append(",resultBundle=")
            .append(resultBundle)
            .toString()
    }
}
