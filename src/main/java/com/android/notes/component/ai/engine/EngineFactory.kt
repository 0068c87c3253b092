package com.android.notes.component.ai.engine

import com.android.notes.utils.AppUtils

/**
 * The AI engine for a strategy. The app has one engine, the AI service's computer-vision engine
 * ([AISdkOnlineEngine]); it is started on first use.
 */
object EngineFactory {

    @JvmStatic
    @JvmOverloads
    fun getEngine(strategy: Int = 0): DocEngine {
        val engine = AISdkOnlineEngine
        if (!engine.isInit()) {
            engine.init(AppUtils.getApplicationContext(null))
        }
        return engine
    }
}
