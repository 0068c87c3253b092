/*
 * Carries a vector query's status code, float score array and message.
 */
package com.vivo.ai.gpt.kit.vector.bean

/**
 * 向量数据库结果类，返回查询结果内容
 */
internal class VectorResult {
    var code: Int = 0
    var score: FloatArray = FloatArray(0)
    var message: String = ""
}
