package com.vivo.ai.gpt.kit.websocket

/**
 * Told when the system switch that lets the agent start is turned on or off.
 */
interface IAgentSwitchObserver {
    fun onChange(enable: Boolean)
}
