/*
 * Holds the kit's application context and session id. setApp must run before context or getContext
 * is read, or the lateinit property throws. updateSessionId sets a random UUID as the session id.
 */
package com.vivo.ai.gpt.kit.core

import android.content.Context
import java.util.UUID

object KitContext {

    private lateinit var mContext: Context

    val context: Context
        @JvmName("context") get() = mContext

    fun getContext(): Context = mContext

    fun setApp(context: Context) {
        this.mContext = context
    }

    @get:JvmName("sessionId")
    var sessionId: String? = null
        private set

    fun updateSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    fun getSessionId(): String? {
        return sessionId
    }

    fun setSessionId(sid: String) {
        sessionId = sid
    }
}
