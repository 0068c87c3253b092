/*
 * Groups MIME type strings as constants in nested objects by media category, so callers write
 * references such as MmMimeType.Image.PNG.
 */
package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * 多媒体文件类型
 */
@Keep
object MmMimeType {

    object Image {
        const val PNG = "image/png"
        const val JPEG = "image/jpeg"
        const val GIF = "image/gif"
        const val WEBP = "image/webp"
    }

    object Video {
        const val AVI = "video/x-msvideo"
        const val MPEG = "video/mpeg"
    }

    object Audio {
        const val BASIC = "audio/basic"
        const val RAM = "audio/x-pn-realaudio"
    }

    /**
     * These values share a file/ prefix and are plain strings, so they only equal other strings
     * written in this same form.
     */
    object File {
        const val TXT = "file/txt"
        const val PPT = "file/ppt"
        const val EXCEL = "file/excel"
        const val DOC = "file/doc"
        const val PDF = "file/pdf"
    }

    object Zip {
        const val GZIP = "application/x-gzip"
        const val TAR = "application/x-tar"
    }
}
