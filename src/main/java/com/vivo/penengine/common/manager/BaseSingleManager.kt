package com.vivo.penengine.common.manager

import android.content.Context
import kotlin.reflect.KFunction

/**
 * Base of a companion object that holds one shared instance of T, built once by [creator] from
 * a context.
 */
abstract class BaseSingleManager<T> {

    protected abstract val creator: KFunction<T>

    @Volatile
    private var instance: T? = null

    fun getInstance(context: Context): T {
        return instance ?: synchronized(this) {
            instance ?: @Suppress("UNCHECKED_CAST")
            (creator as (Context) -> T).invoke(context).also { instance = it }
        }
    }
}
