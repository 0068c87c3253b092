package com.vivo.ai.gpt.kit.intent.bean

/**
 * Result of extracting intention
 */
class IntentResult {
    // Execution error code
    var code: Int = 0

    /**
     * Defaults to an empty string, so it is never null.
     */
    var rid: String = ""

    // Error message
    var message: String = ""

    // Result data.
    var data: Any? = null
}
