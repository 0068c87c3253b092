package com.android.notes.component.ai

import android.content.Context
import com.android.notes.component.ai.engine.AISdkOnlineEngine
import com.android.notes.component.ai.engine.EngineFactory
import com.android.notes.utils.NoteLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Whether the AI engine can take work. Status: 0 no engine on this device, 1 ready, 2 starting.
 */
internal object AISdkGate {
    private const val TAG = "AISdkIRProxy"

    /** The proxy's work runs on the main thread, each piece apart from the others. */
    fun gateContext(): CoroutineContext = SupervisorJob() + Dispatchers.Main

    fun getStatus(context: Context, engineStrategy: Int): Int {
        val engine = EngineFactory.getEngine(engineStrategy)
        return when {
            !engine.isInit() -> 2
            AISdkOnlineEngine.isAisSupported() -> 1
            else -> 0
        }
    }

    fun isReady(engineStrategy: Int = 0): Boolean {
        val engine = EngineFactory.getEngine(engineStrategy)
        return engine.isInit() && AISdkOnlineEngine.isAisSupported()
    }

    /** Logs the start of a piece of work. */
    fun logInfo(work: String) {
        NoteLogger.d(TAG, "$work: engine ready = ${isReady()}")
    }

    fun prepare(work: String) = logInfo(work)

    fun trace(work: String) = logInfo(work)
}
