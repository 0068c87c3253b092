/*
 * Rectifies a document bitmap from its corner points and reports the result through a
 * DetectCallback. rectifyImageTask rejects a null point array, then runs rectifyWithEngine under a
 * 5-second timeout. rectifyWithEngine waits for AISdkGate if it is not ready, packs the points
 * into a DocPoints JSON array, and hands the bitmap to the engine from EngineFactory. Results
 * reach the caller only through onRectifySuccess or onRectifyFailed, so a null callback leaves
 * them unseen.
 */
package com.android.notes.component.ai

import android.graphics.Bitmap
import android.graphics.Point
import com.android.notes.component.ai.engine.EngineFactory
import com.android.notes.utils.NoteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

/**
 * 图片矫正
 * @param targetBitmap 需要处理的Bitmap
 * @param imageId      需要处理的Bitmap imageId
 * @param callback     处理完成后的callback，可获取处理后的结果
 */

internal suspend fun rectifyImageTask(
    targetBitmap: Bitmap,
    imageId: String,
    points: Array<Point>?,
    callback: DetectCallback?
) {
    AISdkGate.trace("rectifyImage")
    if (points == null) {
        callback?.onRectifyFailed(100, targetBitmap, imageId, -1)
        return
    }
    try {
        // A timeout throws TimeoutCancellationException, which is an Exception subclass, so it is
        // caught below and reported as code 104 instead of propagating.
        withTimeout(5000) {
            rectifyWithEngine(this, targetBitmap, imageId, points, callback)
        }
    } catch (e: Exception) {
        NoteLogger.error("AISdkIRProxy", "rectifyImage error: ${e.message}")
        callback?.onRectifyFailed(104, targetBitmap, imageId, -1)
    }
}


private suspend fun rectifyWithEngine(
    scope: CoroutineScope,
    targetBitmap: Bitmap,
    imageId: String,
    points: Array<Point>,
    callback: DetectCallback?
) {
    // 确保引擎已初始化
    if (!AISdkGate.isReady()) {
        // The wait runs as a child of the timeout scope and is joined, so it counts against the
        // same 5-second limit.
        scope.launch { RectifyEngineWait().run() }.join()
    }

    // 再次检查引擎状态
    if (!AISdkGate.isReady()) {
        callback?.onRectifyFailed(106, targetBitmap, imageId, -1)
        return
    }

    val map = HashMap<String, Any>()
    val docPoint = JSONArray()
    for (p in points) {
        val pointJson = JSONObject()
        // Coordinates are stored as strings, for example Point(120, 45) becomes
        // {"x":"120","y":"45"}.
        pointJson.put("x", p.x.toString())
        pointJson.put("y", p.y.toString())
        docPoint.put(pointJson)
    }
    map["DocPoints"] = docPoint
    NoteLogger.info("AISdkIRProxy", "rectifyImage: build docPoints: $docPoint")

    val engine = EngineFactory.getEngine()
    val result = engine.rectifyDoc(targetBitmap, map)

    NoteLogger.info(
        "AISdkIRProxy",
        "rectifyImage: engine = ${result.engine}, code=${result.code}, type=${result.type}"
    )

    if (result.type == 1028 && result.code == 200) {
        // If data is null or its first entry is null, the callback gets the unmodified input
        // bitmap.
        val bmp = result.data?.get(0) as Bitmap?
        callback?.onRectifySuccess(bmp ?: targetBitmap, imageId, result.engine)
    } else {
        callback?.onRectifyFailed(result.code, targetBitmap, imageId, result.engine)
    }
}
