/*
 * Runs OCR over a list of image paths under one overall time limit. It prepares the SDK gate, then
 * either reports completion at once for an empty list or hands the list to OcrBatchWorker. Any
 * exception from the worker, including the timeout, becomes an error notification on the main
 * thread, carrying however many images were counted so far.
 */
package com.android.notes.component.ai

import com.android.notes.utils.NoteLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class OcrBatchRunner(
    private val imagePathList: Array<String>,
    private val callback: DetectCallback?,
) {

    suspend fun run(scope: CoroutineScope) {
        val num = Ref.IntRef()
        AISdkGate.prepare("ocrBatchAnalysis")
        if (imagePathList.isEmpty()) {
            withContext(Dispatchers.Main) {
                // The counter is still 0 here, so ocrBatchDone receives a count of zero.
                ocrBatchDone(callback, num.element)
            }
            return
        }
        try {
            // Each image is given 5 seconds
            withTimeout(imagePathList.size * 5000L) {
                // The limit covers the whole batch, not each image; for example, 3 paths give
                // 15000 ms in total.
                OcrBatchWorker(callback, num, imagePathList).run(this)
            }
        } catch (e: Exception) {
            NoteLogger.error("AISdkIRProxy", "ocrBatchAnalysis error: ${e.message}")
            withContext(Dispatchers.Main) {
                OcrBatchErrorNotifier(callback, num).run(this)
            }
        }
    }
}
