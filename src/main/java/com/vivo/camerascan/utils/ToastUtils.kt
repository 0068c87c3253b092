/*
 * Shows toasts through one reused Toast, updating its text and duration instead of stacking new
 * ones.
 */
package com.vivo.camerascan.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.android.notes.utils.ApplicationUtils
import java.lang.ref.WeakReference

object ToastUtils {

    /**
     * Held weakly, so once the Toast is collected the next call builds a fresh one from the
     * application context.
     */
    private var toastRef: WeakReference<Toast?>? = null

    /**
     * 显示字符串资源对应的Toast
     */
    fun showToastResource(@StringRes msgRes: Int, duration: Int) {
        var msg: String
        // Resolves the string resource through the application context.
        msg = ApplicationUtils.getApplicationContext(null).getString(msgRes)
        showToast(msg, duration)
    }

    /**
     * 替换旧的Toast显示
     */
    fun showToast(msg: String, duration: Int) {
        if (toastRef?.get() != null) {
            toastRef?.get()?.setText(msg)
            toastRef?.get()?.setDuration(duration)
        } else {
            val toast = Toast.makeText(ApplicationUtils.getApplicationContext(null), msg, duration)
            toastRef = WeakReference(toast)
        }
        toastRef?.get()?.show()
    }

}
