/*
 * Works out which display the app's focus is on: either a secondary display or the default one. It
 * then reports that display's sizes, metrics, letterbox rect and physical display token. The
 * constructor sets the display id once from system services. After that, every getter looks the
 * display up again through focusedDisplay, so sizes follow the live display while the id stays
 * fixed. Callers reach the class through the double-checked singleton in the companion. Hidden
 * platform methods are called by reflection, and each one falls back to an empty, zero or null
 * result when it fails.
 */
package com.vivo.penengine.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.multidisplay.MultiDisplayManager
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import com.vivo.content.VivoContext

@SuppressLint("WrongConstant")
class VivoMultiWindowManager private constructor(context: Context) {
    /**
     * The safe casts let both managers be null when a service lookup fails or returns another
     * type, so every use goes through a null-safe call.
     */
    private val mDisplayManager: DisplayManager?
    private val mMultiDisplayManager: MultiDisplayManager?

    private val mDisplayId: Int

    /**
     * 首选屏幕：在副屏上为2，否则为1
     */
    var preferredDisplay: Int = 0
        private set

    /**
     * VivoMultiWindowManager对象
     *
     * @param context
     */
    init {
        val applicationContext = context.applicationContext
        val windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        mMultiDisplayManager =
            applicationContext.getSystemService(VivoContext.MULTI_DISPLAY_SERVICE) as? MultiDisplayManager
        mDisplayManager =
            applicationContext.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val secondaryDisplay = mDisplayManager?.getDisplay(DISPLAY_ID_SECONDARY)
        LogUtil.d(TAG, "secondary display: ${secondaryDisplay}")
        val isSupported = isSecondaryDisplaySupported(secondaryDisplay)
        // With a secondary display and the multi-display service both present, the focused display
        // id is used; otherwise the default display's id is used, and each branch falls back to 0
        // when its service is missing.
        mDisplayId = if (isSupported) {
            mMultiDisplayManager?.focusedDisplayId ?: 0
        } else {
            windowManager?.defaultDisplay?.displayId ?: 0
        }
        LogUtil.d(TAG, "displayId: $mDisplayId")
        // Must run after mDisplayId is assigned, because it reads isOnSecondaryScreen, which
        // compares displayId.
        calculatePreferredDisplay()
    }

    private fun isSecondaryDisplaySupported(secondaryDisplay: Display?): Boolean {
        // Both the display and the multi-display service are required; if either is null the
        // secondary display counts as unsupported.
        return secondaryDisplay != null && mMultiDisplayManager != null
    }

    val isSecondaryDisplaySupported: Boolean
        get() {
            // Unlike the check in init, this asks the display manager again on each access, so it
            // can differ from the state that chose mDisplayId.
            val secondaryDisplay = mDisplayManager?.getDisplay(DISPLAY_ID_SECONDARY)
            return isSecondaryDisplaySupported(secondaryDisplay)
        }

    val displayId: Int
        get() = mDisplayId

    private fun calculatePreferredDisplay() {
        // Maps the secondary display id to 2 and any other id to 1.
        preferredDisplay = if (isOnSecondaryScreen) 2 else 1
    }

    /**
     * 是否切屏
     */
    var isScreenSwitched = false

    /**
     * 判断是否有黑边
     *
     * @return
     */
    fun hasToolBar(): Boolean {
        // Short-circuits, so the reflective letterBox lookup runs only when the secondary display
        // is supported and is the fixed display.
        return isSecondaryDisplaySupported && isOnSecondaryScreen && !letterBox.isEmpty
    }

    /**
     * 反射Display#getDisplayLetterBox
     */
    private val letterBox: Rect
        get() {
            // Stays empty when reflection fails, including when focusedDisplay is null, since
            // invoking an instance method on a null receiver throws and is caught below.
            val letterBox = Rect()
            try {
                @SuppressLint("SoonBlockedPrivateApi") val getDisplayLetterBox =
                    Display::class.java.getDeclaredMethod("getDisplayLetterBox", Rect::class.java)
                getDisplayLetterBox.isAccessible = true
                getDisplayLetterBox.invoke(focusedDisplay, letterBox)
            } catch (e: Exception) {
                LogUtil.d(TAG, "hasToolBar exception, e = $e")
            }
            LogUtil.d(TAG, "hasToolBar: letterbox is ${letterBox.flattenToString()}")
            return letterBox
        }

    val metrics: DisplayMetrics
        /**
         * 获取DisplayMetrics对象 [DisplayMetrics]
         *
         * @return
         */
        get() {
            val displayMetrics = DisplayMetrics()
            val display = focusedDisplay
            // With no display found, the returned metrics are left unfilled instead of being null.
            display?.getMetrics(displayMetrics)
            return displayMetrics
        }

    /**
     * 获取焦点屏幕的真实DisplayMetrics [DisplayMetrics]
     *
     * @return
     */
    val realMetrics: DisplayMetrics
        get() {
            val displayMetrics = DisplayMetrics()
            val display = focusedDisplay
            if (display != null) {
                display.getRealMetrics(displayMetrics)
            }
            return displayMetrics
        }

    /**
     * 获取去掉黑边后的rect
     *
     * @return
     */
    val fastShotRect: Rect
        get() {
            val letterBox = letterBox
            // Example: on the secondary display with a letterbox of (0,100,1080,2300) that rect is
            // returned; otherwise a real size of 1080x2400 gives Rect(0,0,1080,2400).
            if (isOnSecondaryScreen && !letterBox.isEmpty) {
                return letterBox
            }
            val realPoint = realPoint
            return Rect(0, 0, realPoint.x, realPoint.y)
        }

    val realPoint: Point
        /**
         * 获取Point
         * 获取当前屏幕 包含了虚拟键盘（导航栏）
         *
         * @return
         */
        get() {
            val point = Point()
            val display = focusedDisplay
            // getRealSize includes system decoration areas such as the navigation bar; the point
            // stays (0,0) when there is no display.
            display?.getRealSize(point)
            return point
        }
    val point: Point
        /**
         * 获取Point
         * 获取当前屏幕 去掉了任务栏
         *
         * @return
         */
        get() {
            val point = Point()
            val display = focusedDisplay
            // getSize leaves out system decoration areas, unlike realPoint.
            display?.getSize(point)
            return point
        }

    /**
     * 焦点所在的显示设备
     *
     * @return
     */
    val focusedDisplay: Display?
        get() = mDisplayManager?.getDisplay(mDisplayId)

    /**
     * 是否在副屏上
     *
     * @return
     */
    val isOnSecondaryScreen: Boolean
        get() = displayId == DISPLAY_ID_SECONDARY

    /**
     * 获取IBinder对象
     *
     * @return
     */
    @SuppressLint("BlockedPrivateApi")
    fun getPhysicalDisplay(): IBinder? {
        var iBinder: IBinder? = null
        try {
            val displayToken =
                Class.forName("android.view.SurfaceControl").getDeclaredMethod(
                    "getPhysicalDisplayToken",
                    java.lang.Long.TYPE
                )
            // The static method is invoked with a null receiver; the id comes from
            // getPhysicalDisplayId, which yields 0 when its own reflection fails, and that 0 is
            // passed on as is.
            val invoke = displayToken.invoke(null, getPhysicalDisplayId())
            // Any result that is not an IBinder, including null, leaves the return value null.
            if (invoke is IBinder) {
                iBinder = invoke
            }
        } catch (e: Exception) {
            LogUtil.w(TAG, "getPhysicalDisplay failed: $e")
        }
        return iBinder
    }

    /**
     * 获取物理id
     *
     * @return
     */
    fun getPhysicalDisplayId(): Long {
        var physicalId: Long = 0
        val display: Display? = focusedDisplay
        if (display == null) {
            return physicalId
        }
        try {
            @SuppressLint("BlockedPrivateApi") val getPhysicalId =
                Display::class.java.getDeclaredMethod("getPhysicalId")
            // A null or non-Long return fails the cast and is caught, so the method returns 0.
            val invoke = getPhysicalId.invoke(display) as Long
            physicalId = invoke
        } catch (e: Exception) {
            LogUtil.w(TAG, "getPhysicalId failed:$e")
        }
        return physicalId
    }

    companion object {
        private const val TAG = "VivoMultiWindowManager"
        /**
         * Display id that every secondary-display check in this class compares against.
         */
        private const val DISPLAY_ID_SECONDARY = 4096

        @Volatile
        private var sInstance: VivoMultiWindowManager? = null

        @JvmStatic
        fun getInstance(context: Context): VivoMultiWindowManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the re-read inside synchronized stops two threads from each constructing one.
            // Only the first caller's context is used for construction.
            var vivoMultiWindowManager: VivoMultiWindowManager? = sInstance
            if (vivoMultiWindowManager == null) {
                synchronized(this) {
                    vivoMultiWindowManager = sInstance
                    if (vivoMultiWindowManager == null) {
                        vivoMultiWindowManager = VivoMultiWindowManager(context)
                        sInstance = vivoMultiWindowManager
                    }
                }
            }
            return vivoMultiWindowManager!!
        }
    }
}
