package com.android.notes.component.ai

import android.graphics.Bitmap
import android.graphics.Point
import model.AiResult

/**
 * Told how the AI engine's work on a picture of a note ended. Codes: 100 no picture (or, in a
 * batch, one more done), 104 an error or time-out, 105 a picture too big, 106 the engine not
 * ready; other codes come from the engine.
 */
interface DetectCallback {
    /** Document detection found the four corners of the page. */
    fun onDetectSuccess(points: Array<Point>, index: Int) {}

    fun onFail(code: Int, index: Int) {}

    /** The text read from the picture [imageId]. */
    fun onOcrResult(imageId: String, text: String, index: Int) {}

    fun onRectifyResult(imageId: String, result: AiResult) {}

    fun onRectifySuccess(bitmap: Bitmap, imageId: String, engine: Int) {}

    fun onRectifyFailed(code: Int, bitmap: Bitmap, imageId: String, engine: Int) {}

    /** A batch read its pictures: [text] holds the text of all of them, [num] how many. */
    fun onSuccess(text: StringBuilder, num: String?, index: Int) {}

    fun onError(code: Int, num: String?, index: Int) {}

    /** A batch step: [num] pictures read so far. */
    fun onResult(code: Int, num: String?, index: Int) {}
}
