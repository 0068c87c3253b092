/*
 * Gates OCR on AISdkGate readiness, then runs the EngineFactory engine on the bitmap and maps its
 * AiResult to one callback: decoded text on success, the result's code on failure, 106 when not
 * ready, or 100 for a null bitmap.
 */
package com.android.notes.component.ai

import android.graphics.Bitmap
import com.android.notes.component.ai.engine.EngineFactory
import com.android.notes.utils.NoteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ocrbean.AiResult
import ocrdecoder.ResultDecoder

/** Waits for the SDK, runs OCR on [targetBitmap] and reports the result to [callback]. */
internal suspend fun CoroutineScope.ocrAnalysisInner(
    callback: DetectCallback?,
    imageId: String?,
    targetBitmap: Bitmap?,
) {
    AISdkGate.record("ocrAnalysis")
    // Only one wait is tried, and ocrEngineWait delays at most 500 ms, so readiness is checked
    // just once more below.
    if (!AISdkGate.isReady()) {
        launch { ocrEngineWait() }.join()
    }
    if (!AISdkGate.isReady()) {
        callback?.onError(106, imageId, -1)
        return
    }
    val textBuilder = StringBuilder()
    if (targetBitmap != null) {
        NoteLogger.d("AISdkIRProxy", "ocrAnalysis begin")
        val engine = EngineFactory.getEngine()
        val config: HashMap<String, Any> = HashMap()
        val resultBean: AiResult = engine.recognize(targetBitmap, config)
        NoteLogger.d(
            "AISdkIRProxy",
            "ocrAnalysis: code=" + resultBean.code + " type=" + resultBean.type + " size=" + targetBitmap.getByteCount(),
        )

        // Only type 1001 with code 200 counts as success, and onSuccess still fires with an empty
        // builder when data is null or decodes empty.
        if (resultBean.type == 1001 && resultBean.code == 200) {
            val data = resultBean.data
            if (data != null) {
                val decoded = ResultDecoder.decode(data, resultBean.pageIndex)
                if (!decoded.isNullOrEmpty()) textBuilder.append(decoded).append("\n")
            }
            callback?.onSuccess(textBuilder, imageId, resultBean.pageIndex)
            return
        } else {
            // 60001 on a bitmap larger than 60 MB is reported as 105
            var finalCode = resultBean.code
            // Example: a 4000x4000 ARGB_8888 bitmap is 64,000,000 bytes, above 62,914,560, so
            // 60001 becomes 105.
            if (resultBean.code == 60001 && targetBitmap.getByteCount() > 60 * 1024 * 1024L) {
                finalCode = 105
            }
            callback?.onError(finalCode, imageId, resultBean.pageIndex)
            return
        }
    }
    callback?.onError(100, imageId, -1)
}
