package com.vivo.ai.gpt.kit.core.locallm

/**
 * Told when the system switch of the on-device model is turned on or off.
 */
interface ILocalLMSwitchObserver {
    fun onChange(enable: Boolean)
}
