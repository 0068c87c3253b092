/*
 * Internal contract for reading the agent switch state and for setting or clearing a single switch
 * observer. All three methods are deprecated in favour of calls on GPTKit.
 */
package com.vivo.ai.gpt.kit.websocket

internal interface IAgentOther {

    @Deprecated("Please use GPTKit.isAgentSwitchEnable() instead. The new one can be used before GPTKit.init().")
    fun isAgentSwitchEnable(): Boolean

    @Deprecated("Please use GPTKit.observeAgentSwitch() instead. The new one can be used before GPTKit.init().")
    fun observeAgentSwitch(observer: IAgentSwitchObserver)

    @Deprecated("Please use GPTKit.unobserveAgentSwitch() instead. The new one can be used before GPTKit.init().")
    fun unobserveAgentSwitch()
}
