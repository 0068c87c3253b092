/*
 * Parsed server reply for a file upload or check, carrying ids, task data, document name, word
 * count and a status code.
 */
package com.vivo.ai.gpt.kit.upload.http

class FileResponse(
    var file_id:String="",
    var sid:String="",
    var cid:String?="",
    var task_type:String?="",
    var url:String?="",
    var trace_id:String,
    var code:Int = -1,
    var msg:String?="",
    var task_id:String?="",
    var doc_name:String? = "",
    var word_count:String? = ""
) {
    /**
     * code defaults to -1, so a reply without a code counts as failed, and only code 0 counts as
     * success.
     */
    val isSuccessful get() = code == 0

    override fun toString(): String {
        return "FileResponse(file_id='$file_id', sid='$sid', cid='$cid', task_type='$task_type', url='$url', trace_id='$trace_id', code=$code, msg='$msg',task_id='$task_id',doc_name=$doc_name,word_count=$word_count)"
    }
}
