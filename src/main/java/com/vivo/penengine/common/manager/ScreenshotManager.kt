/*
 * Captures a display into a software Bitmap through hidden window-manager screen-capture APIs
 * reached by reflection, leaving out windows whose names are in an exclusion list. The init block
 * fetches the window manager service once. captureScreenshot builds capture arguments and a
 * listener, caches the resolved capture method, invokes it and converts the returned buffer.
 * addExcludeLayer appends to the same list that every later capture sends. Any reflective failure
 * is logged and turns into a null result.
 */
package com.vivo.penengine.common.manager

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.HardwareBuffer
import android.os.Build
import android.view.Display
import com.vivo.penengine.common.util.LogUtil
import java.lang.reflect.Method

@SuppressLint("DiscouragedPrivateApi")
object ScreenshotManager {
    private const val TAG = "ScreenshotManager"
    /**
     * Default window names left out of every capture; excludeLayers starts as a separate mutable
     * copy, so later additions never change this list.
     */
    private val SCREEN_SHOT_WINDOW_FILTER_LIST: List<String> = listOf(
        "FloatingBallIdleView",
        "FloatingBallEdgeView",
        "FloatingBallExpandedView",
        "FloatingBallContent",
        "FloatingBallDragView",
        "ScreenRecordTrackBall",
        "screen_record_menu",
        "LightEffectView",
        "SmartShotMainFloatView",
        "SuperShotWindowShotView",
        "WINDOW_SHOT_MENU",
        "ScreenshotAnimation",
        "TITLE_AREA_RECT_TIP_VIEW",
        "ThumbnailFloatingWindow",
        "side_dock_gesture_bar",
        "AONGestureGuide",
        "VivoScreenshotDetectionHint",
        "global_except_tool_piker",
        "global_except_root_window",
        "area_screenshot_toolbar",
        "global_except_screenshotsgroup"
    )

    /** 排除层列表 */
    private val excludeLayers = SCREEN_SHOT_WINDOW_FILTER_LIST.toMutableList()

    /**
     * Set only by the init block; if that lookup fails it stays null and every captureScreenshot
     * call returns null at once.
     */
    private var wmsInstance: Any? = null
    /**
     * Resolved on the first capture that reaches it and reused afterwards, so the lookup by name
     * and parameter types happens once.
     */
    private var captureMethod: Method? = null

    init {
        try {
            val wmgClass = Class.forName("android.view.WindowManagerGlobal")
            wmsInstance = wmgClass.getDeclaredMethod("getWindowManagerService").invoke(null)
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to initialize WindowManagerService", e)
        }
    }

    /**
     * The class name depends on the SDK level: 37 or higher gives ScreenCaptureInternal, anything
     * lower gives ScreenCapture. The nested CaptureArgs, Builder and listener names are built from
     * this prefix.
     */
    private fun getSCREEN_CAPTURE_CLASS(): String {
        return if (Build.VERSION.SDK_INT >= 37) "android.window.ScreenCaptureInternal" else "android.window.ScreenCapture"
    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun captureScreenshot(displayId: Int = Display.DEFAULT_DISPLAY, rect: Rect? = null): Bitmap? {
        return try {
            if (wmsInstance == null) return null

            val captureArgsClass = Class.forName("${getSCREEN_CAPTURE_CLASS()}\$CaptureArgs")
            val builderClass = Class.forName("${getSCREEN_CAPTURE_CLASS()}\$CaptureArgs\$Builder")
            val builder = builderClass.getDeclaredConstructor().newInstance()

            // With a null rect no source crop is set, so the whole display is requested.
            rect?.let {
                builderClass.getMethod("setSourceCrop", Rect::class.java).invoke(builder, it)
            }
            // A 1.0 scale on both axes keeps the capture at the display's pixel size.
            builderClass.getMethod("setFrameScale", Float::class.java, Float::class.java)
                .invoke(builder, 1.0f, 1.0f)

            val captureArgs = builderClass.getMethod("build").invoke(builder)
            val internalClass = Class.forName(getSCREEN_CAPTURE_CLASS())
            val listenerClass =
                Class.forName("${getSCREEN_CAPTURE_CLASS()}\$ScreenCaptureListener")

            // The listener comes from createSyncCaptureListener, and getBuffer is read right after
            // the capture call with no other waiting in this method.
            val listener = internalClass.getDeclaredMethod("createSyncCaptureListener").invoke(null)

            if (captureMethod == null) {
                captureMethod = wmsInstance?.javaClass?.getMethod(
                    "captureDisplayExcludeLayers",
                    Int::class.java,
                    captureArgsClass,
                    listenerClass,
                    Array<String>::class.java
                )
            }

            // The exclusion list is copied into a fresh array on each call, so names added by
            // addExcludeLayer apply from the next capture on.
            captureMethod?.invoke(
                wmsInstance,
                displayId,
                captureArgs,
                listener,
                excludeLayers.toTypedArray()
            )

            val buffer = listener.javaClass.getMethod("getBuffer").invoke(listener)
            if (buffer != null) {
                // A HARDWARE bitmap is copied to ARGB_8888 so its pixels can be read. Only after
                // the copy is the hardware bitmap recycled and the HardwareBuffer closed. A bitmap
                // in any other config is returned unchanged.
                val hardwareBitmap = buffer.javaClass.getMethod("asBitmap").invoke(buffer) as? Bitmap
                hardwareBitmap?.let {
                    val software =
                        if (it.config == Bitmap.Config.HARDWARE) it.copy(
                            Bitmap.Config.ARGB_8888,
                            false
                        ).also { _ ->
                            it.recycle()
                            (buffer.javaClass.getMethod("getHardwareBuffer")
                                .invoke(buffer) as? HardwareBuffer)?.close()
                        } else it
                    software
                }
            } else {
                LogUtil.e(TAG, "HardwareBuffer is null")
                null
            }
        } catch (e: Exception) {
            // Any exception from class lookup, reflection or the capture itself ends here, so
            // callers only ever see null on failure.
            LogUtil.e(TAG, "Error during screen capture", e)
            null
        }
    }

    /**
     * 添加排除层
     */
    @JvmStatic
    fun addExcludeLayer(layers:Array<String>) {
        // Names are appended with no duplicate check and there is no removal, so they stay
        // excluded for all later captures in the process.
        excludeLayers.addAll(layers)
    }
}
