/*
 * Sends code 104, the counter's current value as a string, and -1 to the callback, if there is
 * one.
 */
package com.android.notes.component.ai

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class OcrBatchErrorNotifier(
    private val callback: DetectCallback?,
    private val num: Ref.IntRef,
) {

    suspend fun run(scope: CoroutineScope) {
        callback?.onResult(104, num.element.toString(), -1)
    }
}
