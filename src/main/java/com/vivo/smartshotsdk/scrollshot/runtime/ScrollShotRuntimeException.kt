/*
 * Runtime exception for scroll-shot failures whose message is the constructor argument, overriding
 * the inherited message.
 */
package com.vivo.smartshotsdk.scrollshot.runtime

class ScrollShotRuntimeException(override val message: String?) : RuntimeException() {
    private val TAG = "ScrollShotRuntimeException"

    companion object {
        private val BIND_CONNECTION_ERROR = "bind_connection_error"
        private val TIME_OUT_ERROR = "scrollshot_time_out"
    }

}
