package com.android.notes.component.ai.engine

import android.content.Context
import android.graphics.Bitmap
import model.AiResult

/**
 * An AI engine for pictures of documents: it finds the page, straightens it and reads its text.
 */
interface DocEngine {
    /** Starts the engine; returns its type. */
    fun init(context: Context): Int

    fun isInit(): Boolean

    suspend fun detectDoc(bitmap: Bitmap?, params: HashMap<String, Any>?): AiResult

    suspend fun rectifyDoc(bitmap: Bitmap?, params: HashMap<String, Any>?): AiResult

    suspend fun analyzeOcr(bitmap: Bitmap?, params: HashMap<String, Any>?): AiResult
}
