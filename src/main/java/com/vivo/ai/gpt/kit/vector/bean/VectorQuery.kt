package com.vivo.ai.gpt.kit.vector.bean

/**
 * 向量数据库查询类， 主要是用于加载想要查询的的query和指定超时时间
 * query：查询的关键词
 * timeOut：查询超时时间
 */
class VectorQuery {
    var query: String = ""
    /**
     * -1 is the default when no timeout has been set.
     */
    var timeout: Int = -1
}
