package com.vivo.camerascan.state

/**
 * Holds a single boolean state.
 */
class BooleanState(private var enabled: Boolean)
