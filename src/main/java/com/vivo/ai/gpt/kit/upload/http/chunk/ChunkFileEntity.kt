/*
 * Holds one chunked upload's state: fixed file data copied in from the constructor, plus a mutable
 * chunkIndex that callers advance. The offset, progress and success flag are recomputed from
 * chunkIndex on each read, and success needs chunkIndex to reach chunkTotalNum (e.g. 4*100/4 =
 * 100).
 */
package com.vivo.ai.gpt.kit.upload.http.chunk

class ChunkFileEntity(filePath: String, fileId: String, fileLength: Long, requestId: String, blockSize: Long, chunkTotalNum: Int) {

    /**
     * 文件路径
     */
    var filePath = ""

    /**
     * 后端定义的文件id
     */
    var fileId = ""

    /**
     * 文件大小
     */
    var fileLength: Long = 0

    /**
     * 文件上传请求Id
     */
    var requestId = ""

    /**
     * 分块文件chunkIndex, 从-1，0，1，2... 用于标识当前分块位置
     */
    var chunkIndex = 0

    /**
     * 分块大小
     */
    var blockSize: Long = 0

    /**
     * 分块总数量
     */
    var chunkTotalNum = 1

    /**
     * 当前所应该上传的偏移量
     */
    val uploadOffset: Long
        get() = blockSize * chunkIndex

    /**
     * 当前上传进度
     */
    var curProgress = 0

    /**
     * 上传进度
     */
    fun getUploadProgress(): Int {
        // Integer percentage that counts the current chunk as done: index 1 of 4 gives 2*100/4 =
        // 50, and index -1 gives 0.
        return if (chunkIndex < 0) 0 else ((chunkIndex + 1) * 100 / chunkTotalNum)
    }

    /**
     * 是否已经上传成功
     */
    val isUploadSuccess: Boolean
        get() = chunkIndex > 0 && (chunkIndex * 100 / chunkTotalNum) == 100

    /**
     * This runs after the field initializers above, so these values replace the defaults.
     */
    init {
        this.filePath = filePath
        this.fileId = fileId
        this.fileLength = fileLength
        this.requestId = requestId
        this.blockSize = blockSize
        this.chunkTotalNum = chunkTotalNum
    }

}
