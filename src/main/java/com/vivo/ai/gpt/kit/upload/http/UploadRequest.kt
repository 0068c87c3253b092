/*
 * Mutable description of one upload. Each instance gets fresh random file, request and trace ids,
 * and sid takes KitContext.sessionId when non-null, otherwise another random id.
 */
package com.vivo.ai.gpt.kit.upload.http

import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.upload.file.FileBean
import java.util.UUID

open class UploadRequest {
    var file_name: String = ""
    var type: String = ""
    var file_id: String = UUID.randomUUID().toString()
    /**
     * Evaluated at construction, so a session id set later does not reach requests that already
     * exist.
     */
    var sid: String = KitContext.sessionId ?: UUID.randomUUID().toString()
    var request_id: String = UUID.randomUUID().toString()
    var trace_id: String = UUID.randomUUID().toString()
    var isFile: Boolean = true
    var file: String = ""
    var openid: String = ""
    var filePath: String = ""
    var module: String = "copilot"
    var fileBean: FileBean? = null
    var source: String = "1"
    var batch_size: Int = 0
    var experience: Boolean = false
    var extra: String = ""
    var extendParams: HashMap<String, String>? = null
    var isImageZip: Boolean = true
    /**
     * Defaults to an empty array rather than null.
     */
    var bytes: ByteArray = ByteArray(0)
    var verify_code: String = ""
    /**
     * Leaves out isImageZip, bytes and verify_code.
     */
    override fun toString(): String {
        return "UploadRequest(file_name='$file_name', type='$type', file_id='$file_id', sid='$sid', request_id='$request_id', trace_id='$trace_id', isFile=$isFile, file='$file', openid='$openid', filePath='$filePath', module='$module', fileBean=$fileBean, source='$source', batch_size=$batch_size, experience=$experience, extra='$extra', extendParams=$extendParams)"
    }
}
