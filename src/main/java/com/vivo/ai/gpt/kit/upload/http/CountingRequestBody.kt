/*
 * Wraps an OkHttp RequestBody so that upload progress reaches an UploadFileCallback as a
 * percentage. Length and content type come straight from the wrapped body. On writeTo, the wrapped
 * body's bytes go through a buffered CountingSink. That sink forwards each chunk to the real sink
 * and then reports bytesWritten as a share of contentLength.
 */
package com.vivo.ai.gpt.kit.upload.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * @Description: 上传文件的请求体
 */
class CountingRequestBody(
    private val requestBody: RequestBody,
    private val progressListener: UploadFileCallback?,
) : RequestBody() {
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // A new CountingSink is made on every writeTo, so its count starts at zero if OkHttp
        // writes the body again on a retry.
        val countingSink = CountingSink(sink, progressListener, contentLength())
        val bufferedSink = countingSink.buffer()
        requestBody.writeTo(bufferedSink)
        // The flush pushes the last buffered bytes through CountingSink before returning, so the
        // final progress report is sent and the data reaches the real sink.
        bufferedSink.flush()
    }

    inner class CountingSink(sink: Sink, private val progressListener: UploadFileCallback?, private val contentLength: Long) : ForwardingSink(sink) {
        private var bytesWritten: Long = 0

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            // Integer percent, e.g. 500 of 2000 bytes gives 100*500/2000 = 25. The multiplication
            // by 100 comes first so that the Long division does not truncate to 0.
            val progress = (100 * bytesWritten / contentLength).toInt()
            progressListener?.onProgress(progress)
        }
    }
}
