/*
 * Changes the window title of a PopupWindow by reading its private mWindowManager and mDecorView
 * fields through reflection. It sets the title on the decor view's WindowManager.LayoutParams and
 * pushes them with updateViewLayout. If the window manager, decor view or layout params is null,
 * the method logs the problem and returns without changing anything. Reflection errors are caught
 * and logged.
 */
package com.vivo.penengine.common.util

import android.annotation.SuppressLint
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class PopupWindowUtils {
    companion object {
        private const val TAG = "PopupWindowUtils"

        @SuppressLint("DiscouragedPrivateApi")
        fun updatePopupWindowTitle(window: PopupWindow, title: String) {
            try {
                val windowManagerField =
                    PopupWindow::class.java.getDeclaredField("mWindowManager")
                // Both fields are private to PopupWindow, so reading them needs isAccessible set
                // first.
                windowManagerField.isAccessible = true

                val windowManager =
                    windowManagerField.get(window) as WindowManager?

                if (windowManager == null) {
                    LogUtil.e(TAG, "updatePopupWindowTitle: WindowManager is null")
                    return
                }

                val decorViewField =
                    PopupWindow::class.java.getDeclaredField("mDecorView")
                decorViewField.isAccessible = true
                val decorView = decorViewField.get(window) as View?

                if (decorView == null) {
                    LogUtil.e(TAG, "updatePopupWindowTitle: decorView is null")
                    return
                }
                val layoutParams =
                    decorView.layoutParams as WindowManager.LayoutParams?

                if (layoutParams == null) {
                    LogUtil.e(TAG, "updatePopupWindowTitle: LayoutParams is null")
                    return
                }
                // Changing the params object alone does not reach the window; updateViewLayout is
                // what sends the new title to the window manager.
                layoutParams.title = title
                windowManager.updateViewLayout(decorView, layoutParams)
            } catch (e: Exception) {
                LogUtil.e(TAG, "updatePopupWindowTitleError: $e")
            }
        }
    }


}
