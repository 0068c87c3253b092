/*
 * Exposes a private counter, starting at zero, through getCounter.
 */
package com.vivo.camerascan.utils

object Counter{
    private var counter = 0

    fun getCounter(): Int {
        return counter
    }
}
