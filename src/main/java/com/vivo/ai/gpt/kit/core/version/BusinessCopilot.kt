package com.vivo.ai.gpt.kit.core.version

/**
 * The copilot business, on the default protocol version.
 */
class BusinessCopilot : IBusinessProtocolVersion {
    override fun businessName(): String = "copilot"

    override fun protocolVersion(): String = "2.0"
}
