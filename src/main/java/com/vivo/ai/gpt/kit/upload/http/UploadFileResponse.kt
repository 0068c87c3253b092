/*
 * Immutable holder of four string fields, which toString prints as quoted name-value pairs.
 */
package com.vivo.ai.gpt.kit.upload.http

class UploadFileResponse(
    val file_id: String,
    val sid: String,
    val cid: String,
    val doc_url: String
) {
    override fun toString(): String {
        return "UploadFileResponse(file_id='$file_id', sid='$sid', cid='$cid', doc_url='$doc_url')"
    }
}
