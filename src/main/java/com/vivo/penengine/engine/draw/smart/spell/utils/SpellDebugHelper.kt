/*
 * Writes spell-check debug files into a test folder under the app cache directory, and does so
 * only when the spell_debug system property is "1". saveDebugImage outlines each rectangle on the
 * bitmap in its colour, saves it as a PNG on the calling thread and then recycles the bitmap. The
 * two data savers hand their file work to an IO coroutine. Image and point file names carry the
 * timestamp passed by the caller, while the response file uses the response's own timestamp field.
 */
package com.vivo.penengine.engine.draw.smart.spell.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.BitmapUtil
import com.vivo.penengine.common.util.FileUtil
import com.vivo.penengine.common.util.GsonTool
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.SystemPropertiesUtils
import com.vivo.penengine.engine.draw.smart.spell.network.SpellCheckResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SpellDebugHelper {
    private const val TAG = "SpellDebugHelper"
    /**
     * Read once when the object is first used, so changing the property later has no effect until
     * the process restarts.
     */
    val DEBUG: Boolean = SystemPropertiesUtils.get("com.vivo.penengine.spell_debug", "0") == "1"

    /**
     * Draws straight onto the bitmap passed in, which must be mutable for Canvas, and returns that
     * same bitmap.
     */
    private fun drawRectOnBitmap(bitmap: Bitmap, rect: RectF, color: Int, strokeWidth: Int = 4): Bitmap {
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            this.color = color
            this.style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth.toFloat()
            isAntiAlias = true
        }

        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint)
        LogUtil.d(TAG, "drawRectOnBitmap rect: $rect")

        return bitmap
    }

    fun saveDebugImage(context: Context, bitmap: Bitmap, bounds: Map<RectF, Int>, timestamp: String) {
        if (!DEBUG) return

        for ((rect, color) in bounds) {
            drawRectOnBitmap(bitmap, rect, color, 2)
        }
        BitmapUtil.saveBitmap(bitmap, "${context.cacheDir}/test/img_$timestamp.png")
        // The bitmap is recycled here, so the caller must not use it after this call.
        bitmap.recycle()
    }

    fun saveRequestData(context: Context, requestData: List<Stroke>, timestamp: String) {
        if (!DEBUG) return

        // Each call creates its own unscoped coroutine, so the write is fire-and-forget and is not
        // cancelled with any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val builder = StringBuilder()
            for (stroke in requestData) {
                // Each point becomes one "x y pressure" line and each stroke ends with a "-1"
                // line, so a two-point stroke gives "x1 y1 p1", "x2 y2 p2", "-1".
                stroke.getPoints(true).forEach {
                    builder.append(it.x).append(" ").append(it.y).append(" ").append(it.pressure).append("\n")
                }
                builder.append("-1\n")
            }
            val points = builder.toString()
            FileUtil.saveFile(points, "${context.cacheDir}/test/point_$timestamp.txt")
        }
    }

    fun saveResponseData(context: Context, responseData: SpellCheckResponse) {
        if (!DEBUG) return

        CoroutineScope(Dispatchers.IO).launch {
            val data = GsonTool.toJson(responseData)
            FileUtil.saveFile(data, "${context.cacheDir}/test/response_data_${responseData.timestamp}.txt")
        }
    }
}
