package com.vivo.ai.gpt.kit.sse.http

/**
 * Mutable fields with defaults, so an instance can be created first and filled in field by field.
 */
class OptimizeRequest {
    var another: Int = 0
    var experience: Int = 0
    var query: String = ""
    var pkg: String = ""
    var lastResult: String = ""
}
