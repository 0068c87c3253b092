package com.vivo.ai.gpt.kit.core.version

/**
 * A business that uses the kit (its init param "businessName") and the agent protocol version
 * its requests speak.
 */
interface IBusinessProtocolVersion {
    fun businessName(): String

    fun protocolVersion(): String
}
