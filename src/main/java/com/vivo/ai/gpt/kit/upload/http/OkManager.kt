package com.vivo.ai.gpt.kit.upload.http

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.ipc.IPCParamsCache
import com.vivo.ai.gpt.kit.ipc.KitTrackBus
import com.vivo.ai.gpt.kit.upload.http.chunk.ChunkFileEntity
import com.vivo.ai.gpt.kit.upload.http.chunk.ChunkRequestBody
import com.vivo.ai.gpt.kit.utils.ImageUtils
import com.vivo.ai.gpt.kit.utils.NetWorkUtils
import com.vivo.ai.gpt.kit.vcode.VCodeDataReportUtil
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.DefaultConstraint
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * okhttp的封装库
 */
object OkManager {
    /**
     * Log tag for every message in this object; it is public, so other code can log under the same
     * tag.
     */
    const val TAG = "FileUpload"
    /**
     * Exception message that onFailure treats as a cancelled call: it logs it and reports nothing
     * to the callback.
     */
    private const val SOCKET_CLOSE = "Socket closed"

    /**
     * Form field name of the file part. The "file" entry of the params map is skipped under this
     * name so that the field is not sent twice.
     */
    private const val NAME = "file"
    /** Bytes per chunk of a chunked upload (5 MB). */
    private const val CHUNK_SIZE = 5 * 1024 * 1024
    /**
     * Holds the live call for each request_id so that cancelUpload can reach it. A chunked upload
     * replaces the entry with each new chunk's call. Entries are only removed by cancelUpload or
     * clearCallList.
     */
    private val mFilesHttpCallsMap = ConcurrentHashMap<String, Call>()
    /**
     * Built on first use and shared by both upload paths, so they share its connection pool, its
     * timeouts and UploadInterceptor.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(UploadInterceptor())
            .connectionPool(ConnectionPool(3, 5, TimeUnit.MINUTES))
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }


    /**
     * Runs upload work off the main thread on the IO dispatcher, where file reads and compression
     * belong. Because of SupervisorJob, one failing launch does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Sends a single request asynchronously. isMutable is passed to handleSuccess and
     * handleFailure, which then skip the KitTrackBus report and mark the vcode report as
     * multi-file.
     */
    fun asyncUploadFile(
        fileRequest: UploadRequest,
        isMutable: Boolean = false,
        callback: UploadFileCallback
    )  {
        scope.launch {
            // Picks one of three bodies. A non-file request sends only form fields. A non-empty
            // bytes array is sent as the file part. Otherwise the file at filePath is read, and
            // compressed first if it is a supported image.
            val requestBody = buildParamsMap(fileRequest).let { paramsMap ->
                if (!fileRequest.isFile) {//非文件请求，只传表单参数
                    buildNomalRequest(paramsMap)
                } else if (fileRequest.bytes.isNotEmpty()) {//有文件字节数组时直接上传字节
                    buildBytesRequest(paramsMap, fileRequest.bytes, fileRequest.file_name)
                } else {
                    File(fileRequest.filePath)
                        .run {
                            //文件不存在或不可读时返回错误
                            if (!exists() || !canRead()) {
                                // The callback gets code -100 and the coroutine ends before any
                                // request is built.
                                KitLogUtils.d(TAG, "File cannot be empty")
                                callback.onFail(
                                    fileRequest,
                                    buildRepose(fileRequest, -100, "File cannot be empty")
                                )
                                return@launch
                            }
                            //支持的图片先压缩再上传
                            if (fileRequest.isImageZip && ImageUtils.isSupportImgFile(absolutePath)) {
                                // Compressor.compress suspends inside the coroutine and returns a
                                // new file. That file, not the original, becomes the upload body.
                                Compressor.compress(KitContext.context, this@run) {
                                    // Limits the image to 800 by 800 and re-encodes it as JPEG at
                                    // quality 80.
                                    constraint(DefaultConstraint(800, 800, android.graphics.Bitmap.CompressFormat.JPEG, 80))
                                }
                            } else {
                                this@run
                            }
                        }.let {
                            // The part name "file" is passed as fileName, so it matches NAME, the
                            // key that buildFileRequestBody leaves out of the form fields.
                            buildFileRequestBody(paramsMap, "file", it, callback)
                        }
                }
            }
            val url = UploadApi.getUrl()
            KitLogUtils.d(TAG, "asyncUploadFile begin url=$url")
            KitLogUtils.d(TAG, "asyncUploadFile send request = $fileRequest")
            KitLogUtils.i(
                TAG,
                "asyncUploadFile kitVersion=3.3.0.9,business=" + KitConfig.initParams["businessName"]
            )
            // Uses the single-upload URL. The chunked path uses getChunkFileUrl instead.
            val request = Request.Builder().url(url).post(requestBody).build()

            val call = okHttpClient.newCall(request)
            // enqueue returns at once. The callbacks run later on OkHttp's dispatcher thread, not
            // in this coroutine.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Messages that mean the call was cancelled, for example by cancelUpload, end
                    // here silently, so cancelling never produces an onFail.
                    if (SOCKET_CLOSE == e?.message
                        || e?.message?.contains("Canceled")==true
                        || e?.message?.contains("Socket is closed")==true
                    ) {
                        KitLogUtils.i(TAG, "asyncUploadFile isCancel $SOCKET_CLOSE")
                    } else {
                        // Maps the exception text to a code. Hostname lookup, connection abort and
                        // connect failures all give -300, and any other message gives -999.
                        val messageCode = when {
                            e?.message?.contains("No address associated with hostname") ?: false -> {
                                -300
                            }
                            e?.message?.contains("Software caused connection abort") ?: false -> {
                                -300
                            }
                            e?.message?.contains("Failed to connect") ?: false -> {
                                -300
                            }
                            else -> {
                                -999
                            }
                        }
                        // With no usable internet connection, the code becomes -300 whatever the
                        // message said.
                        val netCode = if(!NetWorkUtils.isNetworkSupportInternet(KitContext.context)){
                            -300
                        }else messageCode
                        KitLogUtils.e(TAG, "asyncUploadFile onFailure $netCode")
                        KitLogUtils.d(TAG, "asyncUploadFile onFailure $netCode,message=${e.message}")
                        handleFailure(fileRequest, isMutable, netCode, e?.message, callback)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    KitLogUtils.i(TAG, "asyncUploadFile onResponse response")
                    KitLogUtils.d(TAG, "asyncUploadFile onResponse response=$response")
                    // A non-2xx status skips body parsing. The HTTP status code and reason phrase
                    // go to handleFailure instead.
                    if (response.isSuccessful) {
                        // The whole body is read on OkHttp's callback thread, so the callbacks
                        // never run on the main thread. A read that breaks off is handled like a
                        // failed call.
                        val body = try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) }
                        handleSuccess(fileRequest, isMutable, body, callback)
                    } else {
                        // Closed here because the body is never read on this branch.
                        response.close()
                        handleFailure(fileRequest, isMutable, response.code, response.message, callback)
                    }
                }
            })
            // Registered after enqueue, so cancelUpload can cancel the call while it is in flight.
            mFilesHttpCallsMap[fileRequest.request_id] = call
        }
    }

    /**
     * Uploads a document in chunks of CHUNK_SIZE bytes, one request after the other, to the chunk
     * upload method; each chunk goes as a ChunkRequestBody, which reports the progress. The
     * server's answer to the last chunk is the upload's result.
     */
    fun asyncUploadChunkFile(fileRequest: UploadRequest, callback: UploadFileCallback) {
        // The chunks are sent with blocking execute calls inside the coroutine, so each chunk
        // starts only after the previous one has answered.
        scope.launch {
            val file = File(fileRequest.filePath)
            if (!file.exists() || !file.canRead()) {
                callback.onFail(fileRequest, buildRepose(fileRequest, -100, "File cannot be empty"))
                return@launch
            }
            // The whole file is read into memory once. Each chunk is then a copy of one slice of
            // it.
            val content = file.readBytes()
            // Rounds up. A 12 MB file (12582912 bytes) gives (12582912 + 5242879) / 5242880 = 3
            // chunks. An empty file still gets one chunk, so the server receives one request.
            val total = if (content.isEmpty()) 1 else ((content.size + CHUNK_SIZE - 1) / CHUNK_SIZE)
            val entity = ChunkFileEntity(fileRequest.filePath, fileRequest.file_id, content.size.toLong(),
                fileRequest.request_id, CHUNK_SIZE.toLong(), total)
            // Each chunk request carries chunk_index, chunk_total and file_size, plus the same
            // form fields as a single upload.
            for (index in 0 until total) {
                // Set before this chunk's body is built, so the shared entity describes the chunk
                // being sent.
                entity.chunkIndex = index
                val from = index * CHUNK_SIZE
                // The last chunk is cut at the file's end. In the 12 MB example, index 2 covers
                // bytes 10485760 to 12582912. With an empty file, the single chunk is empty.
                val chunk = content.copyOfRange(from, minOf(content.size, from + CHUNK_SIZE))
                val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                    buildParamsMap(fileRequest).forEach { if (NAME != it.key) addFormDataPart(it.key, it.value) }
                    addFormDataPart("chunk_index", index.toString())
                    addFormDataPart("chunk_total", total.toString())
                    addFormDataPart("file_size", content.size.toString())
                    addFormDataPart(NAME, fileRequest.file_name,
                        ChunkRequestBody(chunk, "application/octet-stream", entity, callback))
                }.build()
                val call = okHttpClient.newCall(Request.Builder().url(UploadApi.getChunkFileUrl()).post(body).build())
                // Replaces the previous chunk's call, so cancelUpload cancels the chunk currently
                // being sent.
                mFilesHttpCallsMap[fileRequest.request_id] = call
                try {
                    call.execute().use { response ->
                        if (!response.isSuccessful) {
                            // Any non-2xx chunk ends the whole upload. The remaining chunks are
                            // never sent.
                            handleFailure(fileRequest, false, response.code, response.message, callback)
                            return@launch
                        }
                        val answer = response.body?.string()
                        // Only the last chunk's answer is parsed into a FileResponse. A middle
                        // chunk whose JSON code is not 0 goes through handleSuccess, which turns
                        // that code into onFail, and then the loop stops. Otherwise progress is
                        // reported and the next chunk follows.
                        if (index == total - 1) {
                            handleSuccess(fileRequest, false, answer, callback)
                        } else if (JSONObject(answer ?: "{}").optInt("code") != 0) {
                            handleSuccess(fileRequest, false, answer, callback)
                            return@launch
                        } else {
                            callback.onProgress(entity.getUploadProgress())
                        }
                    }
                } catch (e: JSONException) {
                    // A middle chunk's answer that is not valid JSON ends the upload with code
                    // -400.
                    handleFailure(fileRequest, false, -400, e.message ?: "解析异常", callback)
                    return@launch
                } catch (e: IOException) {
                    // If cancelUpload cancelled the call, the IOException is swallowed and no
                    // callback runs. Other IO errors report -300.
                    if (!call.isCanceled()) {
                        handleFailure(fileRequest, false, -300, e.message, callback)
                    }
                    return@launch
                }
            }
        }
    }

    /**
     * Sends the in-memory bytes as the "file" part instead of reading a file from disk.
     */
    private fun buildBytesRequest(
        params: Map<String, String>,
        bytes: ByteArray,
        fileName: String,
    ): RequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach {
            val key = it.key
            val value = it.value
            // buildParamsMap never sets a "bytes" key, so this entry can only come from
            // extendParams. It is left out of the form fields.
            if ("bytes" == key) {
                return@forEach
            }
            builder.addFormDataPart(key, value)
        }

        val body = builder
            .addFormDataPart(
                "file", fileName,
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), bytes)
            )
            .build()

        return body
    }


    /**
     * The file part is added under the fileName argument, and file.name is used as its filename.
     * That name is the compressed file's name when compression ran.
     */
    private fun buildFileRequestBody(
        params: Map<String, String>,
        fileName: String,
        file: File,
        progressListener: UploadFileCallback
    ): RequestBody {
        return MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            params.forEach {
                val key = it.key
                val value = it.value
                // Skips the params' "file" string so it does not clash with the file part added
                // below.
                if (NAME == key) {
                    return@forEach
                }
                addFormDataPart(key, value)
            }
            // The body is wrapped in CountingRequestBody together with the callback, which is the
            // progress listener.
            val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), file)
            addFormDataPart(
                fileName,
                file.name,
                CountingRequestBody(requestBody, progressListener)
            )
        }.build()
    }

    /**
     * Used when isFile is false. Every params entry, "file" included, becomes a form field.
     */
    private fun buildNomalRequest(params: Map<String, String>): RequestBody {
        val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        //遍历params
        params.forEach { multipartBodyBuilder.addFormDataPart(it.key, it.value) }
        return multipartBodyBuilder.build()
    }

    /**
     * Holds the form fields shared by all request kinds. extendParams is added last, so its
     * entries overwrite built-in keys that have the same name.
     */
    private fun buildParamsMap(fileRequest: UploadRequest): Map<String, String> {
        return hashMapOf(
            Pair("file", fileRequest.file),
            Pair("type", (fileRequest.type)),
            Pair("file_id", (fileRequest.file_id)),
            Pair("file_name", (fileRequest.file_name)),
            Pair("source", (fileRequest.source)),
            Pair("sid", (fileRequest.sid)),
            Pair("openid", (fileRequest.openid)),
            Pair("request_id", (fileRequest.request_id)),
            Pair("model", (fileRequest.module)),
            Pair("experience", (fileRequest.experience.toString())),
            Pair("batch_size", (fileRequest.batch_size.toString())),
            Pair("extra", (fileRequest.extra)),
            Pair("trace_id", (fileRequest.trace_id)),
            Pair("file_path", (fileRequest.filePath)),
            Pair("verify_code", fileRequest.verify_code)
        ).apply {
            // 添加扩展参数
            fileRequest.extendParams?.let(::putAll)
        }
    }

    /**
     * Builds a response for failures: the request's file_id, sid and trace_id, plus the given code
     * and message. All other fields are null.
     */
    private fun buildRepose(
        fileRequest: UploadRequest,
        code: Int,
        message: String?
    ): FileResponse {
        return FileResponse(
            fileRequest.file_id, fileRequest.sid, null,
            null, null, fileRequest.trace_id,
            code,
            message,
            null,
            null, null
        )
    }

    /**
     * 统一处理失败
     */
    private fun handleFailure(
        fileRequest: UploadRequest,
        isMutable: Boolean,
        messageCode: Int = -999,
        message: String? = null,
        callback: UploadFileCallback
    ) {
        // The KitTrackBus report goes out only when isMutable is false. The vcode report below is
        // always sent.
        if (!isMutable) {
            KitTrackBus.sendUp(IPCParamsCache.getIpcParams().apply {
                request = fileRequest
                code = messageCode
                respons = message ?: ""
            })
        }
        VCodeDataReportUtil.fileUploadRequestVcodeData(
            sId = fileRequest.sid,
            traceId = fileRequest.trace_id,
            requestId = fileRequest.request_id,
            fileId = fileRequest.file_id,
            isMultiFile = isMutable,
            errorCode = messageCode.toString(),
            errorMsg = message ?: "上传失败",
            isChunkFile = false,
            isSuccess = false
        )
        KitLogUtils.d(TAG, "Single file uploaded onFail, code = $messageCode, msg = $message")
        // Falls back to the fixed failure text when no message was given.
        callback.onFail(
            fileRequest,
            buildRepose(fileRequest, messageCode, if (message != null) message else "上传失败")
        )
    }

    /**
     * 统一的返回数据处理
     */
    private fun handleSuccess(
        fileRequest: UploadRequest,
        isMutable: Boolean,
        body: String?,
        callback: UploadFileCallback
    ) {
        // Declared outside the let so the KitTrackBus report further down can still read the
        // parsed code.
        var code = 0
        try {
            //解析返回的数据
            JSONObject(body).let {
                // A missing "code" reads as 0 and is treated as success.
                code = it.optInt("code")
                if (code != 0) {
                    val desc = it.optString("desc")
                    handleFailure(fileRequest, isMutable, code, desc ?: "上传失败", callback)
                    return
                }
                // The let returns null when "data" is missing or is not an object. The null check
                // below turns that case into -400.
                it.optJSONObject("data")?.let { jsonObject ->
                    FileResponse(
                        jsonObject.optString("file_id", ""),
                        jsonObject.optString("sid", ""),
                        jsonObject.optString("cid", ""),
                        jsonObject.optString("task_type", ""),
                        jsonObject.optString("url", ""),
                        jsonObject.optString("trace_id", ""),
                        code,
                        null,
                        null,
                        jsonObject.optString("doc_name", ""),
                        jsonObject.optString("word_count", "")
                    )
                }
            }.run {
                if (this == null) {
                    handleFailure(fileRequest, isMutable, -400, "解析异常", callback)
                    return
                }
                try {
                    KitLogUtils.d(TAG, "Single file uploaded onSuccess:$this")
                } catch (e: Exception) {
                    handleFailure(fileRequest, isMutable, -400, e.message ?: "解析异常", callback)
                    return
                }
                // If onSuccess or the vcode report throws, handleFailure runs with -400, so onFail
                // then follows the onSuccess call.
                try {
                    //回调
                    callback.onSuccess(this)
                    VCodeDataReportUtil.fileUploadRequestVcodeData(
                        sId = fileRequest.sid,
                        traceId = this.trace_id,
                        requestId = fileRequest.request_id,
                        fileId = fileRequest.file_id,
                        isMultiFile = isMutable,
                        errorCode = "",
                        errorMsg = "",
                        isChunkFile = false,
                        isSuccess = true
                    )
                } catch (e: Exception) {
                    handleFailure(fileRequest, isMutable, -400, e.message ?: "解析异常", callback)
                    return
                }
                try {
                    if (!isMutable) {
                        // Inside apply, this.code is the IPC params field and code is the parsed
                        // value. respons receives the FileResponse itself, not a text.
                        KitTrackBus.sendUp(IPCParamsCache.getIpcParams().apply {
                            request = fileRequest
                            this.code = code
                            respons = this@run
                        })
                    }
                } catch (e: Exception) {
                    handleFailure(fileRequest, isMutable, -400, e.message ?: "解析异常", callback)
                }
            }
        } catch (e: Exception) {
            handleFailure(fileRequest, isMutable, -400, e.message ?: "解析异常", callback)
            return
        }
    }

    /**
     * 取消上传
     */
    fun cancelUpload() {
        KitLogUtils.i(TAG, "cancelUpload")
        // Nothing to cancel, so only the first log line is written.
        if(mFilesHttpCallsMap.isEmpty()){
            return
        }
        KitLogUtils.i(TAG, "cancelUpload HttpCallsMap")
        mFilesHttpCallsMap.entries.forEach { it.value.cancel() }
        mFilesHttpCallsMap.clear()
    }

    /**
     * 清除请求队列
     */
    fun clearCallList(){
        // Drops the references without cancelling anything, so calls already running still finish
        // and report.
        mFilesHttpCallsMap.clear()
    }
}
