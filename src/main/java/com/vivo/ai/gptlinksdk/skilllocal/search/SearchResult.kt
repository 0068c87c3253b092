/*
 * Mutable outcome of one search: status, sorted data, message, quality label.
 */
package com.vivo.ai.gptlinksdk.skilllocal.search

data class SearchResult (
    var code: ResultCode = ResultCode.Success,
    var data: String = "",
    var msg: String = "",
    var resultScore: String = ""
    )
