/*
 * Shared helpers for the camera-scan screens; the only state they update is lastClickTime, read
 * and written by isDoubleClick. The two fitting helpers share one rule: scale the image up or down
 * to the largest size that keeps its aspect ratio inside the view. calculateFitSize returns only
 * that size, while scaleBitmapToFit produces the bitmap. Other helpers convert dp to pixels, build
 * a darkened half-size background bitmap, call a canvas night-mode method by reflection and pick
 * an alert-dialog style.
 */
package com.vivo.camerascan.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.FtBuild
import android.util.Size
import com.android.notes.utils.ApplicationUtils
import com.android.notes.utils.NoteLog
import com.vivo.camerascan.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object CommonUtils {
    /**
     * 双击判断
     */
    private var lastClickTime: Long = 0
    private var tag : String = "CommonUtils"
    private const val MIN_CLICK_DELAY_TIME = 800
    private const val navigationGestureKey = "navigation_gesture_on"
    private var mode = 1

    /**
     * lastClickTime only moves when a click is accepted, so the gap is measured from the last
     * accepted click. Example: clicks at 1000, 1500 and 1900 ms give false, true, false, because
     * 1900 is 900 ms after 1000. abs also treats a clock that moved backwards by less than 800 ms
     * as a double click.
     */
    fun isDoubleClick(): Boolean {
        val currentTimeMills = System.currentTimeMillis()
        if (abs(currentTimeMills - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }

    /**
     * 将dp转为px
     */
    fun dp2px(dpValue: Int): Int {
        val context = ApplicationUtils.getApplicationContext(null)
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest. For example, 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }




    /**
     * 生成模糊背景图
     */
    fun createBlurBitmap(srcBitmap: Bitmap?): Bitmap? {
        if (null == srcBitmap || srcBitmap.isRecycled) {
            NoteLog.error(tag, "createBlurBitmap failed")
            return null
        }
        val inputBmp: Bitmap
        // Canvas needs a mutable bitmap to draw on, so an immutable source is first copied as
        // mutable ARGB_8888.
        inputBmp = if (srcBitmap.isMutable) {
            srcBitmap
        } else {
            srcBitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val matrix = Matrix()
        matrix.setScale(0.5f, 0.5f)
        // The 0.5 scale halves each side (1080x1920 becomes 540x960), with filtering on, before
        // the overlay and BlurJNI.blurBitmap. The same outBmp object is returned afterwards.
        val outBmp =
            Bitmap.createBitmap(inputBmp, 0, 0, inputBmp.width, inputBmp.height, matrix, true)
        val canvas = Canvas(outBmp)
        // Paints black at alpha 0x80 over the whole image to darken it.
        canvas.drawColor(Color.parseColor("#80000000"))
        BlurJNI.blurBitmap(outBmp)
        return outBmp
    }
    fun calculateFitSize(
        srcBitmap: Bitmap?,
        viewWidth: Float,
        viewHeight: Float
    ): Size {
        var fitSize = Size(viewWidth.toInt(), viewHeight.toInt())
        if (null == srcBitmap) {
            return fitSize
        }
        if (srcBitmap.isRecycled) {
            NoteLog.error("Bitmap", "The bitmap has been recycled!!!")
            return fitSize
        }
        val bmpWidth = srcBitmap.width.toFloat()
        val bmpHeight = srcBitmap.height.toFloat()
        var targetWidth = bmpWidth
        var targetHeight = bmpHeight
        if (bmpWidth > viewWidth || bmpHeight > viewHeight) {
            // The larger ratio shrinks the bitmap just enough to fit both sides. For example, a
            // 2000x1000 bitmap in a 1000x1000 view gives ratio 2 and a size of 1000x500. Otherwise
            // the smaller ratio enlarges it: 500x250 gives min(2, 4) = 2 and also 1000x500.
            val ratio = max(bmpWidth / viewWidth, bmpHeight / viewHeight)
            targetWidth = bmpWidth / ratio
            targetHeight = bmpHeight / ratio
        } else {
            val ratio = min(viewWidth / bmpWidth, viewHeight / bmpHeight)
            targetWidth = bmpWidth * ratio
            targetHeight = bmpHeight * ratio
        }
        fitSize = Size(targetWidth.toInt(), targetHeight.toInt())
        return fitSize
    }

    fun scaleBitmapToFit(
        srcBitmap: Bitmap?,
        viewWidth: Float,
        viewHeight: Float
    ): Bitmap? {
        if (null == srcBitmap) {
            return srcBitmap
        }
        if (srcBitmap.isRecycled) {
            NoteLog.error("Bitmap", "The bitmap has been recycled!!!")
            return srcBitmap
        }
        val bmpWidth = srcBitmap.width.toFloat()
        val bmpHeight = srcBitmap.height.toFloat()
        var targetWidth = bmpWidth
        var targetHeight = bmpHeight
        if (bmpWidth > viewWidth || bmpHeight > viewHeight) {
            val ratio = max(bmpWidth / viewWidth, bmpHeight / viewHeight)
            targetWidth = bmpWidth / ratio
            targetHeight = bmpHeight / ratio
        } else {
            val ratio = min(viewWidth / bmpWidth, viewHeight / bmpHeight)
            targetWidth = bmpWidth * ratio
            targetHeight = bmpHeight * ratio
        }
        // A new bitmap is created only when the truncated target size differs from the source.
        // Otherwise, and for null or recycled input, the caller gets the same object back.
        if (targetWidth.toInt() != srcBitmap.width || targetHeight.toInt() != srcBitmap.height) {
            return Bitmap.createScaledBitmap(
                srcBitmap,
                targetWidth.toInt(),
                targetHeight.toInt(),
                true
            )
        }
        return srcBitmap
    }
    /**
     * 调用setNightMode接口点
     * @param canvas
     * @param mode
     */
    fun setNightMode(canvas: Canvas?, mode: Int) {
        // The method is looked up by name on android.graphics.BaseCanvas at runtime. Any failure
        // (missing class or method, null canvas, invocation error) is swallowed, leaving the
        // canvas unchanged.
        try {
            val baseCanvasClass = Class.forName("android.graphics.BaseCanvas")
            val setNightModeMethod =
                baseCanvasClass.getMethod("setNightMode", Int::class.javaPrimitiveType)
            if (setNightModeMethod != null) {
                setNightModeMethod.invoke(canvas, mode)
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
    /**
     * ROM版本 >= 12
     */
    fun isRomVersionAtLeast12(): Boolean {
        return FtBuild.getRomVersion() >= 12.0f
    }
    fun getAlertDialogStyle(isBBK: Boolean): Int {
        var style = R.style.NoteAlertDialogOS11
        if (!isBBK) {
            val context: Context = ApplicationUtils.getApplicationContext(null)
            val resources: Resources = context.getResources()
            val identifier: Int =
                resources.getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide.Message",
                    null,
                    null)
            // getIdentifier returns 0 when the named style does not exist, so the
            // NoteAlertDialogOS11 default is kept.
            if (identifier > 0) {
                style = identifier
            }
        }
        return style
    }

}
