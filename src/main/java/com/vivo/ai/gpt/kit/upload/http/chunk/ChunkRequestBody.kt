/*
 * Streams a chunk's bytes to OkHttp in 5120-byte writes, flushing after each one. From time to
 * time it turns the bytes written so far into a whole-file percentage kept on the shared
 * ChunkFileEntity. That estimate is chunkIndex times 5242880 bytes plus this chunk's written
 * offset. The callback fires only when the percentage rises, so curProgress carries across the
 * chunks of one entity.
 */
package com.vivo.ai.gpt.kit.upload.http.chunk

import com.vivo.ai.gpt.kit.upload.http.UploadFileCallback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class ChunkRequestBody(private val content: ByteArray, private val contentType: String,
                       private var chunkFileEntity: ChunkFileEntity, private val callback: UploadFileCallback) : RequestBody() {

    private val ONE_CHUNK_SIZE = 1024 * 5

    override fun contentLength(): Long {
        return content!!.size.toLong()
    }

    override fun contentType(): MediaType? {
        return contentType.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        // Ceiling division: 12000 bytes gives 3 writes, and the last one is 12000 - 2*5120 = 1760
        // bytes. Empty content writes nothing.
        val max: Int =
            if (content.size % ONE_CHUNK_SIZE == 0) content.size / ONE_CHUNK_SIZE else content.size / ONE_CHUNK_SIZE + 1
        var off = 0
        var count = 0
        for (i in 0 until max) {
            val bytesToRead: Int = if (i == max - 1) {
                content.size - ((max - 1) * ONE_CHUNK_SIZE)
            } else {
                ONE_CHUNK_SIZE
            }
            sink.write(content, off, bytesToRead)
            sink.flush()
            off += bytesToRead
            // 每写入16次回调一次进度，偏移按每块5M计算
            if (count == 16) {
                // count first equals 16 at the 17th write and then every 16 writes after that. For
                // example, chunkIndex 2 and off 87040 give 10485760 + 87040.
                val uploadOffset = chunkFileEntity!!.chunkIndex * 5242880L + off
                if (uploadOffset < chunkFileEntity!!.fileLength) {
                    val uploadProgress = (uploadOffset * 100 / chunkFileEntity!!.fileLength).toInt()
                    if (uploadProgress > chunkFileEntity!!.curProgress) {
                        callback!!.onProgress(uploadProgress)
                        chunkFileEntity!!.curProgress = uploadProgress
                    }
                }
                count = 0
            }
            count++
        }
    }

}
