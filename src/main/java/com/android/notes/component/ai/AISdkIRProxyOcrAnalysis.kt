/*
 * Runs ocrAnalysisInner under a 5000 ms limit and turns any failure into one error callback.
 */
package com.android.notes.component.ai

import android.graphics.Bitmap
import com.android.notes.utils.NoteLogger
import kotlinx.coroutines.withTimeout

/** Runs OCR with a 5 second timeout; failures are reported with code 104. */
internal suspend fun ocrAnalysisTask(
    callback: DetectCallback?,
    imageId: String?,
    targetBitmap: Bitmap?,
) {
    try {
        // A timeout throws TimeoutCancellationException, which is an Exception, so it also lands
        // in the catch and yields 104.
        withTimeout(5000L) {
            ocrAnalysisInner(callback, imageId, targetBitmap)
        }
    } catch (e: Exception) {
        NoteLogger.e("AISdkIRProxy", "ocrAnalysis error: ${e.message}")
        callback?.onError(104, imageId, -1)
    }
}
