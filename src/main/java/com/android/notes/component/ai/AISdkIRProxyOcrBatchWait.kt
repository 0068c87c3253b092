package com.android.notes.component.ai

import kotlinx.coroutines.delay

/** Waits briefly while the engine reports state 2. */
internal suspend fun ocrBatchWait() {
    if (2 == AISdkIRProxy.getEngineStatus()) {
        // One 500 ms pause with no recheck of the state afterwards.
        delay(500L)
    }
}
