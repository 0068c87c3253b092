/*
 * Writes a Bitmap into the app's private files directory and returns its absolute path, or null
 * when input is rejected or writing fails. Checks run in order: the bitmap must exist and not be
 * recycled, the name must not be blank, and quality must lie in 0..100. The stream is closed by
 * use even when compression fails, and problems are logged through LogUtil instead of being
 * thrown.
 */
package com.vivo.penengine.engine.util

import android.content.Context
import android.graphics.Bitmap
import com.vivo.penengine.common.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 通用Bitmap工具类
 *
 * 目前支持
 * - [保存到私有目录][saveBitmapToAppFiles]
 */
object BitmapUtil {

    private const val TAG = "BitmapUtil"

    /**
     * 将 Bitmap 保存到应用私有文件目录
     *
     * @param context 应用上下文
     * @param bitmap 要保存的 Bitmap 对象
     * @param fileName 文件名（默认使用当前时间戳驱动）
     * @param format 压缩格式（默认 PNG）
     * @param quality 图片质量（0-100，对 PNG 无效）
     * @return 成功时返回文件路径，失败返回 null
     */
    fun saveBitmapToAppFiles(
        context: Context,
        bitmap: Bitmap?,
        fileName: String? = "img_${System.currentTimeMillis()}.png",
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100
    ): String? {
        // 参数校验
        if (bitmap == null || bitmap.isRecycled) {
            LogUtil.e(TAG, "Bitmap is null or recycled")
            return null
        }
        // The default name is evaluated at each call, so every call without a name gets a new
        // timestamped file.
        if (fileName.isNullOrBlank()) {
            LogUtil.e(TAG, "Invalid file name")
            return null
        }
        if (quality !in 0..100) {
            LogUtil.e(TAG, "Quality must be between 0 and 100")
            return null
        }

        return try {
            // A name such as "sub/a.png" places the file in a subdirectory, which mkdirs creates
            // first.
            val file = File(context.filesDir, fileName)

            // 确保目标目录存在
            file.parentFile?.mkdirs()

            FileOutputStream(file).use { outputStream ->
                // 压缩 Bitmap
                bitmap.compress(format, quality, outputStream).let {
                    if (it) file.absolutePath else {
                        LogUtil.e(TAG, "Failed to compress bitmap")
                        null
                    }
                }
            }
        } catch (e: IOException) {
            LogUtil.e(TAG, "Save bitmap failed: ${e.message}")
            null
        }
    }
}
