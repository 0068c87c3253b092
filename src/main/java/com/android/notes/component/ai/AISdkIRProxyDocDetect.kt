package com.android.notes.component.ai

import android.graphics.Bitmap
import com.android.notes.utils.NoteLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** Runs document detection with a 5 second timeout; failures are reported on the main thread. */
internal suspend fun docDetectTask(engineStrategy: Int, callback: DetectCallback?, targetBitmap: Bitmap) {
    try {
        // A timeout throws TimeoutCancellationException, an Exception, so the catch below reports
        // it like any other failure.
        withTimeout(5000L) {
            docDetectInner(engineStrategy, callback, targetBitmap)
        }
    } catch (e: Exception) {
        NoteLogger.e("AISdkIRProxy", "docDetect error: ${e.message}");
        // Only this error report switches to the main thread.
        withContext(Dispatchers.Main) { reportDocDetectError(callback) }
    }
}
