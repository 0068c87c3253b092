/*
 * Gates stroke beautification behind a downloadable font asset archive. A beautify request is
 * stored as a pending resume task. The server's md5 and size are then compared with the local
 * asset md5, and the result either runs the task or shows a download, update or network-error
 * dialog. Download callbacks drive a progress dialog, and a successful download moves the
 * temporary zip to its final path and runs the pending task. needCheckServer lets later requests
 * skip the server query, and every BeautifyStrokeManager call waits for its service connection.
 */
package com.vivo.penengine.common.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import com.torviria.widget.components.progress.VProgressBar
import com.torviria.widget.dialog.VDialog
import com.torviria.widget.dialog.o_2
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.R
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.NetworkUtil
import com.vivo.penengine.common.util.ThemeColorUtil
import com.vivo.penengine.engine.draw.beautify.DownloadFileHelper
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener
import com.vivo.penengine.engine.entity.BeautifyStrokeResult
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.manager.BeautifyStrokeManager
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 字体美化文件管理
 */
class BeautifyManager(private val context: Context) {
    companion object {
        private const val TAG = "BeautifyManager"
        private const val BUCKET_NAME = "beautify-assets"
        private const val KEY_NAME = "beautify_fonts.zip"
        private const val BEAUTIFY_FONT_ASSETS_DOWNLOAD_DIR = "sdcard/Download/"
        private const val TEMP_BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH =
            "sdcard/Download/beautify_fonts_temp.zip"
        /**
         * Final archive path is the directory plus KEY_NAME; downloads land at the temp path and
         * are renamed here only in the download success callback.
         */
        private const val BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH =
            "$BEAUTIFY_FONT_ASSETS_DOWNLOAD_DIR$KEY_NAME"
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: SmartOperationListener? = null
    /**
     * True means the next beautify request queries the server; cleared after a matching md5 or a
     * successful download, set again when the local check finds no md5.
     */
    private var needCheckServer = true

    /**
     * Cached character list; the empty string means it has not been loaded yet.
     */
    private var supportCharList: String = ""
    /**
     * Filled only by checkIfNeedUpdateBeautifyFont and read by the public showDownloadDialog;
     * until then it is 0, which formats as 0.00 MB.
     */
    private var serverFileSize = 0L

    /**
     * createDialog(true) also assigns progressBar and progressText, so those lateinit fields are
     * usable only after this lazy value has been touched.
     */
    private val progressDialog by lazy {
        createDialog(true)
    }
    private lateinit var progressBar: VProgressBar
    private lateinit var progressText: TextView
    private var normalDialog: VDialog? = null
    /**
     * Single pending action: each beautifyWord or showDownloadDialog call replaces it, and
     * executeResumeTask runs it once and then resets it to a no-op.
     */
    private var resumeTask: () -> Unit = { }
    private val beautifyStrokeManager by lazy {
        BeautifyStrokeManager.getInstance(context)
    }

    /**
     * Reading progressDialog here creates it through the lazy delegate if it was never shown.
     */
    fun release() {
        mainHandler.post {
            normalDialog?.dismiss()
            progressDialog.dismiss()
        }
    }

    /**
     * The stored task calls beautifyWord with empty input once the service is connected, so it
     * runs after a download triggered from these dialogs completes. The dialog shown depends on
     * the caller's isUpdate flag, with the size cached by the last update check.
     */
    fun showDownloadDialog(isUpdate: Boolean) {
        resumeTask = {
            executeTaskWithServiceCheck {
                beautifyStrokeManager.beautifyWord(
                    emptyList(),
                    "",
                    null
                )
            }
        }

        if (isUpdate) {
            showUpdateDialog(serverFileSize)
        } else {
            showDownloadDialog(serverFileSize)
        }
    }

    private fun showDownloadDialog(size: Long) {
        LogUtil.d(TAG, "showDownloadDialog")
        // The size is passed as a double, so 5,242,880 bytes becomes 5.00 MB and formats as 5.0.
        showNormalDialog(
            R.string.smart_assistant_beautify_font_download_title,
            String.format(
                context.getString(R.string.download_font_dialog_content),
                toMb(size).toDouble()
            ),
            R.string.agree
        ) {
            downloadBeautifyFontFile()
        }
    }

    private fun showProgressDialog(progress: Int) {
        // Reading progressDialog first triggers lazy creation, which assigns progressBar and
        // progressText before they are used below.
        val dialog = progressDialog
        progressBar.progress = progress
        progressText.text = progress.toString()
        if (!dialog.isShowing) {
            mainHandler.post {
                dialog.show()
                // 更新按钮文字颜色
                ThemeColorUtil.initThemeColor(dialog.context) {
                    val button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    button.setTextColor(it)
                }
            }
        }
    }

    private fun cancelDownload() {
        DownloadFileHelper.cancel(context)
    }

    /**
     * Any non-empty local md5 counts as usable assets, and the pending task then runs at once; on
     * false the task is left untouched.
     */
    private fun checkLocalFile(): Boolean {
        val md5 = beautifyStrokeManager.getLocalBeautifyAssetsMd5()
        LogUtil.d(TAG, "checkLocalFile: $md5")
        return if (TextUtils.isEmpty(md5)) {
            false
        } else {
            executeResumeTask()
            true
        }
    }

    private fun checkServerFile() {
        LogUtil.d(TAG, "checkServerFile: $needCheckServer")
        // With a network, the result arrives asynchronously in requestCallback. Offline, local
        // assets are used if present, otherwise the network error dialog is shown.
        if (needCheckServer) {
            if (NetworkUtil.isNetworkConnected(context)) {
                LogUtil.d(TAG, "checkServerFile: request server")
                DownloadFileHelper.requestFileInfo(
                    context,
                    BUCKET_NAME,
                    KEY_NAME,
                    requestCallback
                )
            } else {
                if (!checkLocalFile()) {
                    showNetworkErrorDialog()
                }
            }
        } else {
            // When the server check is skipped, local assets are trusted. If the md5 is gone, the
            // flag is reset and the method recurses once into the server branch, so the depth is
            // at most one.
            val result = checkLocalFile()
            if (!result) {
                LogUtil.d(TAG, "checkServerFile: error sign")
                needCheckServer = true
                checkServerFile()
            }
        }
    }

    /**
     * No local md5 leads to the download dialog. An equal md5 marks the assets verified and runs
     * the task. A different md5 offers the update, and the task stays pending until a download
     * succeeds.
     */
    private fun compareLocalFile(md5: String, size: Long) {
        val localMd5 = beautifyStrokeManager.getLocalBeautifyAssetsMd5()
        LogUtil.d(TAG, "compareLocalFile: $localMd5 -> $md5")
        if (TextUtils.isEmpty(localMd5)) {
            showDownloadDialog(size)
        } else {
            if (localMd5 == md5) {
                needCheckServer = false
                executeResumeTask()
            } else {
                showUpdateDialog(size)
            }
        }
    }

    private fun createDialog(isProgressDialog: Boolean): VDialog {
        // Outside an Activity the application context is used and the window becomes
        // TYPE_APPLICATION_OVERLAY, which Android allows only with the overlay permission.
        val inApp = context is Activity
        val contextNew = if (inApp) {
            context
        } else {
            context.applicationContext
        }
        val builder = o_2(contextNew, -2)
        if (isProgressDialog) {
            builder.d0()
            progressBar = builder.m() as VProgressBar
            progressText = builder.i()
        }
        val dialog = builder.c()
        dialog.setCanceledOnTouchOutside(false)
        if (!inApp) {
            // 非 Activity 环境下以悬浮窗形式展示
            dialog.window!!.attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        val cancelText = dialog.context.getString(R.string.cancel)
        // The negative button cancels the download only for the progress dialog; for normal
        // dialogs it adds no action.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText) { _, _ ->
            if (isProgressDialog) {
                cancelDownload()
            }
        }

        if (isProgressDialog) {
            dialog.setTitle(R.string.downloading)

            // Back press also cancels the download; returning false leaves the default back
            // handling in place.
            dialog.setBackPressListener {
                cancelDownload()
                false
            }
        }
        return dialog
    }

    /**
     * Writes to the temp path; progress, success and failure come back through downloadCallback.
     */
    private fun downloadBeautifyFontFile() {
        DownloadFileHelper.downloadFile(
            context,
            BUCKET_NAME,
            KEY_NAME,
            TEMP_BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH,
            downloadCallback
        )
    }

    private fun executeResumeTask() {
        LogUtil.d(TAG, "executeResumeTask")
        // Clearing after the call keeps a later check from running the same request again.
        resumeTask.invoke()
        resumeTask = {}
    }

    /**
     * Runs the task now if connected. Otherwise it registers a callback that unregisters itself
     * before running the task, so it fires once, and then asks the manager to create the service.
     */
    private fun executeTaskWithServiceCheck(task: () -> Unit) {
        if (beautifyStrokeManager.isServiceConnected()) {
            task()
        } else {
            beautifyStrokeManager.setOnBeautifyServiceConnectedCallback {
                beautifyStrokeManager.setOnBeautifyServiceConnectedCallback(null)
                task()
            }
            beautifyStrokeManager.create()
        }
    }

    /**
     * With local assets, a failed server query does not block the pending task. Without them, only
     * code -100 shows the network dialog; other codes show nothing and the task stays pending.
     */
    private fun handleRequestFailed(errorCode: Int) {
        LogUtil.d(TAG, "handleRequestFailed: $errorCode")
        val currentMd5 = beautifyStrokeManager.getLocalBeautifyAssetsMd5()
        if (TextUtils.isEmpty(currentMd5)) {
            LogUtil.d(TAG, "handleRequestFailed: no local file")
            if (errorCode == -100) {
                showNetworkErrorDialog()
            }
        } else {
            executeResumeTask()
        }
    }

    private fun jumpToSettingNetwork() {
        // NEW_TASK is needed because context may be an application context rather than an
        // Activity.
        val intent = Intent().apply {
            component = ComponentName(
                "com.android.settings",
                "com.android.settings.homepage.SettingsHomepageActivity"
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun showDownloadFailedDialog() {
        LogUtil.d(TAG, "showDownloadFailedDialog")
        showNormalDialog(
            R.string.failed_to_download,
            context.getString(R.string.download_failed_dialog_content),
            R.string.download_again
        ) {
            downloadBeautifyFontFile()
        }
    }

    private fun showNetworkErrorDialog() {
        LogUtil.d(TAG, "showNetworkErrorDialog")
        showNormalDialog(
            R.string.network_error_dialog_title,
            context.getString(R.string.smart_assistant_beautify_font_download_failed_no_network_message),
            R.string.set_network
        ) {
            jumpToSettingNetwork()
        }
    }

    private fun showNormalDialog(
        @StringRes title: Int,
        message: String,
        @StringRes button: Int,
        listener: () -> Unit
    ) {
        // Only one normal dialog at a time: the showing check runs on the caller's thread, while
        // building and showing are posted to the main thread.
        if (normalDialog?.isShowing == true) {
            return
        }
        mainHandler.post {
            normalDialog = createDialog(false).apply {
                setTitle(title)
                setMessage2(message)
                val okButton = context.getString(button)
                // The positive button runs the caller's action, such as downloading or opening
                // settings.
                setButton(DialogInterface.BUTTON_POSITIVE, okButton) { _, _ ->
                    listener()
                }
                show()
            }
        }
    }

    private fun showUpdateDialog(size: Long) {
        LogUtil.d(TAG, "showUpdateDialog")
        showNormalDialog(
            R.string.smart_assistant_beautify_font_update_title,
            String.format(
                context.getString(R.string.smart_assistant_beautify_font_update_message),
                toMb(size).toPlainString() + "MB",
            ), R.string.smart_assistant_beautify_font_update_positive_button
        ) {
            downloadBeautifyFontFile()
        }
    }

    private fun toMb(size: Long): BigDecimal {
        // Divides by 1,048,576 to two decimals, rounding half-up; 3,000,000 bytes gives 2.86.
        return BigDecimal(size).divide(BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP)
    }

    private val requestCallback = object : DownloadFileHelper.RequestFileInfoCallback {
        override fun onSuccess(md5: String, size: Long) {
            LogUtil.d(TAG, "server request success")
            executeTaskWithServiceCheck {
                compareLocalFile(md5, size)
            }
        }

        override fun onFailed(code: Int) {
            LogUtil.d(TAG, "server request failed: $code")
            executeTaskWithServiceCheck {
                handleRequestFailed(code)
            }
        }
    }

    private val downloadCallback = object : DownloadFileHelper.DownloadFileCallback {
        override fun onSuccess(path: String?, key: String?) {
            LogUtil.d(TAG, "download: success")
            mainHandler.post {
                progressDialog.dismiss()
            }
            // Moves the finished temp zip to the final path. Only a successful rename marks the
            // assets verified and runs the pending task; a failed rename is just logged and the
            // task stays pending.
            val result = File(path).renameTo(File(BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH))
            if (result) {
                needCheckServer = false
                executeResumeTask()
            } else {
                LogUtil.d(TAG, "download: failed to rename file")
            }
        }

        override fun onStart() {
            LogUtil.d(TAG, "download: start")
            // Starting at 0 creates the progress dialog if needed and shows it.
            showProgressDialog(0)
        }

        override fun downloading(progress: Int) {
            showProgressDialog(progress)
        }

        override fun onFailed(errorCode: Int) {
            LogUtil.d(TAG, "download: failed")
            mainHandler.post {
                progressDialog.dismiss()
            }
            // 网络原因导致失败，网络没恢复之前都提示网络
            if (!NetworkUtil.isNetworkConnected(context) || errorCode == -100) {
                showNetworkErrorDialog()
            } else {
                showDownloadFailedDialog()
            }
        }
    }

    /**
     * Stores the request as the resume task and starts the check chain. onBeautify may run much
     * later, after a server query, a download and the service connection, or not at all if the
     * user declines.
     */
    fun beautifyWord(
        originStrokeList: List<Stroke>,
        targetWord: String,
        strokeIdBuilder: StrokeIdBuilder,
        onBeautify: (BeautifyStrokeResult) -> Unit
    ) {
        LogUtil.d(TAG, "beautifyWord: $needCheckServer")
        resumeTask = {
            LogUtil.d(TAG, "beautifyWord: real run task")
            executeTaskWithServiceCheck {
                val result = beautifyStrokeManager.beautifyWord(
                    originStrokeList,
                    targetWord,
                    strokeIdBuilder
                )
                onBeautify.invoke(result)
            }
        }
        checkServerFile()
    }

    /**
     * Reports through callback: 0 when offline, when the server md5 is empty, on failure, or on a
     * match; -1 when no local assets exist; 1 when the md5 differs. It caches the server size but
     * leaves resumeTask and needCheckServer unchanged.
     */
    fun checkIfNeedUpdateBeautifyFont() {
        LogUtil.d(TAG, "checkIfNeedUpdateBeautifyFont")
        if (!NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d(TAG, "checkIfNeedUpdateBeautifyFont: no net")
            callback?.onBeautifyFontUpdateChecked(0)
        } else {
            DownloadFileHelper.requestFileInfo(context, BUCKET_NAME, KEY_NAME,
                object : DownloadFileHelper.RequestFileInfoCallback {
                    override fun onSuccess(md5: String?, size: Long) {
                        if (md5.isNullOrEmpty()) {
                            LogUtil.d(TAG, "checkIfNeedUpdateBeautifyFont: server file not valid")
                            callback?.onBeautifyFontUpdateChecked(0)
                            return
                        }
                        serverFileSize = size
                        executeTaskWithServiceCheck {
                            val localMd5 = beautifyStrokeManager.getLocalBeautifyAssetsMd5()
                            LogUtil.d(
                                TAG,
                                "checkIfNeedUpdateBeautifyFont: $localMd5 -> $md5"
                            )
                            if (localMd5.isEmpty()) {
                                callback?.onBeautifyFontUpdateChecked(-1)
                            } else if (localMd5 == md5) {
                                callback?.onBeautifyFontUpdateChecked(0)
                            } else {
                                callback?.onBeautifyFontUpdateChecked(1)
                            }
                        }
                    }

                    override fun onFailed(code: Int) {
                        LogUtil.d(TAG, "checkIfNeedUpdateBeautifyFont: check failed")
                        callback?.onBeautifyFontUpdateChecked(0)
                    }
                })
        }
    }

    /**
     * If the service is already connected, the fetch runs synchronously and the value is returned.
     * Otherwise an empty string is returned now, and the cache fills once the service connects.
     */
    fun getSupportCharList(): String {
        if (supportCharList.isEmpty()) {
            executeTaskWithServiceCheck {
                LogUtil.d(TAG, "getSupportCharList: real get")
                supportCharList = beautifyStrokeManager.getSupportCharList()
            }
        }
        return supportCharList
    }

    /**
     * Receives update-check results from checkIfNeedUpdateBeautifyFont; null silences them.
     */
    fun setCallback(callback: SmartOperationListener?) {
        this.callback = callback
    }
}
