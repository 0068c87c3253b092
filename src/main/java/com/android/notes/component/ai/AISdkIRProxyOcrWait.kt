package com.android.notes.component.ai

import kotlinx.coroutines.delay

/** Waits briefly while the engine reports state 2. */
internal suspend fun ocrEngineWait() {
    if (2 == AISdkIRProxy.getEngineState()) {
        // One 500 ms pause with no recheck of the state afterwards.
        delay(500L)
    }
}
