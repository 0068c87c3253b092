/*
 * Supplies identifiers to the vcode implementation through IIdentifier. Only getVaid returns a
 * value, read straight from IdentifierManager with the kit context on each call; the other eight
 * methods return null.
 */
package com.vivo.ai.gpt.kit.vcode

import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.identifier.IdentifierManager
import com.vivo.vcodeimpl.identifier.IIdentifier

class VCodeIdentifier : IIdentifier {
    override fun getSN(): String? {
        return null
    }

    override fun getOaid(): String? {
        return null
    }

    override fun getVaid(): String? {
        // Calls IdentifierManager directly rather than through IdentifierUtil, so no isSupported
        // check or exception handling applies here.
        return IdentifierManager.getVAID(KitContext.getContext())
    }

    override fun getAaid(): String? {
        return null
    }

    override fun getDid(): String? {
        return null
    }

    override fun getAsid(): String? {
        return null
    }

    override fun getEmmcid(): String? {
        return null
    }

    override fun getGuid(): String? {
        return null
    }

    override fun getGaid(): String? {
        return null
    }
}
