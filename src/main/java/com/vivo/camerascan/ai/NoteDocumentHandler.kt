/*
 * Runs document corner detection on a bitmap through DocumentUtil inside a MainScope coroutine,
 * which runs on the main thread, and reports either four corner points or an error code to a
 * callback. init and release pass straight through to DocumentUtil.
 */
package com.vivo.camerascan.ai

import android.graphics.Bitmap
import android.graphics.Point
import com.android.notes.utils.ApplicationUtils
import com.android.notes.utils.NoteLog
import com.vivo.camerascan.utils.DocumentUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object NoteDocumentHandler : CoroutineScope {

    private val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun init() {
        DocumentUtil.init4(ApplicationUtils.getApplicationContext(null))
    }
    fun release() {
        DocumentUtil.release()
    }

    fun detect(bitmap: Bitmap?, callback: ResultCallback?) {
        // A null bitmap does nothing inside the coroutine, and the callback is never called.
        launch {
            bitmap?.let { bitmap ->
                NoteLog.debug("NoteDocumentHandler", "detect begin")
                val points = arrayOf<Point>(Point(0, 0), Point(0,0), Point(0,0), Point(0,0))
                val resultCode = DocumentUtil.detect(bitmap, points);
                // On failure the points are reset to the full bitmap bounds, for a 100 by 50
                // bitmap (0,0), (100,0), (100,50), (0,50), though only the error code reaches the
                // callback.
                if(0 != resultCode) {
                    points[0].set(0, 0)
                    points[1].set(bitmap.width, 0)
                    points[2].set(bitmap.width, bitmap.height)
                    points[3].set(0, bitmap.height)
                }
                NoteLog.debug("NoteDocumentHandler", "detect points:${points.contentToString()} resultCode:${resultCode}")
                if (resultCode == 0) {
                    callback?.onResult(points)
                } else {
                    callback?.onError(resultCode)
                }
            }
        }
    }
}
