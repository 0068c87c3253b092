/*
 * Decides from the file extension alone whether a path names a supported image; null or empty
 * paths are logged and rejected.
 */
package com.vivo.ai.gpt.kit.utils

import com.vivo.ai.gptlinksdk.LogUtils
import java.util.Locale

object ImageUtils {

    /**
     * 判断是否为支持的图片类型
     */
    fun isSupportImgFile(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) {
            LogUtils.w("GPTKit", "isSupportImgFile---图片路径为空")
            return false
        }
        val supportFormats = listOf(
            "png",
            "jpg",
            "jpeg",
            "bmp",
            "webp",
            "gif",
            "heic",
            "dng"
        )
        // With no dot the start index is 0, so the whole path counts as the extension. For
        // example, "a/b.JPG" yields "jpg", which matches.
        val fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1)
        return supportFormats.contains(fileExtension.lowercase(Locale.ENGLISH))
    }
}
