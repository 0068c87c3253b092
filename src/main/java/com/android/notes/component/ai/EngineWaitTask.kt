/*
 * Pauses 500 ms only when the engine status reads 2.
 */
package com.android.notes.component.ai

import kotlinx.coroutines.delay

internal class EngineWaitTask {

    suspend fun run() {
        if (2 == AISdkIRProxy.getEngineStatus()) {
            delay(500)
        }
    }
}
