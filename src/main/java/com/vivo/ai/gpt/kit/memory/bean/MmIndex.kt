/*
 * Describes one multimedia file by path, optional URL, MIME type and optional extra text. The
 * constructors fill only these fields, so mediaId stays null until it is set through its property.
 */
package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * 多媒体索引
 *
 * @property filePath 文件路径 mandatory
 * @property fileUrl 文件地址
 * @property mimeType 文件类型 mandatory
 * @property extra 附加字段 optional
 */
@Keep
class MmIndex {
    var mediaId: String? = null
    var filePath = ""
    var fileUrl: String? = null
    var mimeType = ""
    var extra: String? = null

    constructor()
    /**
     * Leaves extra and mediaId null.
     */
    constructor(filePath: String, fileUrl: String?, mimeType: String) {
        this.filePath = filePath
        this.fileUrl = fileUrl
        this.mimeType = mimeType
    }

    constructor(filePath: String, fileUrl: String?, mimeType: String, extra: String?) {
        this.filePath = filePath
        this.fileUrl = fileUrl
        this.mimeType = mimeType
        this.extra = extra
    }

    /**
     * extra sits inside quotes here, so when it is unset the output shows 'null' with quotes.
     */
    override fun toString(): String {
        return "MmIndex(mediaId=$mediaId, filePath='$filePath', fileUrl=$fileUrl, mimeType='$mimeType', extra='$extra')"
    }
}
