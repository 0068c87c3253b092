/*
 * Singleton factory that builds a new CurrentThreadDispatcher on each call, so two callers never
 * share one instance.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.penengine.common.util.CurrentThreadDispatcher

object DrawThreadDispatcherFactory: () -> CurrentThreadDispatcher {
    override fun invoke(): CurrentThreadDispatcher {
        return CurrentThreadDispatcher()
    }
}
