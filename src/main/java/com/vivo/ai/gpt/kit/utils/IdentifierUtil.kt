/*
 * Fetches device identifiers through IdentifierManager. getVAID, getOAID and getAAID only return
 * the type keys. getVaid, getOaid and getAaid pass those keys to getVivoIdentifier, which queries
 * the manager on every call and caches nothing.
 */
package com.vivo.ai.gpt.kit.utils

import android.text.TextUtils
import com.vivo.ai.gpt.kit.LogMessageBuilder
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.identifier.IdentifierManager

object IdentifierUtil {
    fun getTAG(): String {
        return "IdentifierUtil"
    }

    fun getVAID(): String {
        return "vaid"
    }

    fun getOAID(): String {
        return "oaid"
    }

    fun getOaid(): String {
        return getVivoIdentifier("oaid")
    }

    fun getAAID(): String {
        return "aaid"
    }

    fun getAaid(): String {
        return getVivoIdentifier("aaid")
    }

    fun getVivoIdentifier(type: String): String {
        try {
            // The id is returned only when the device is supported and the value is non-empty.
            // Unsupported devices, unknown types (id stays null), empty ids and caught exceptions
            // all fall through to a debug log and an empty string.
            if (IdentifierManager.isSupported(KitContext.getContext())) {
                var id: String? = null
                if ("vaid" == type) {
                    id = IdentifierManager.getVAID(KitContext.getContext())
                } else if ("oaid" == type) {
                    id = IdentifierManager.getOAID(KitContext.getContext())
                } else if ("aaid" == type) {
                    id = IdentifierManager.getAAID(KitContext.getContext())
                }
                if (! TextUtils.isEmpty(id)) {
                    return id!!
                }
            }
        } catch (e: Exception) {
            KitLogUtils.d(
                IdentifierUtil.getTAG(),
                LogMessageBuilder.of("getVivoIdentifier: ").append(e.message).toString()
            )
        }
        KitLogUtils.d(IdentifierUtil.getTAG(), "getVivoIdentifier empty: $type")
        return ""
    }

    fun getVaid(): String {
        return getVivoIdentifier("vaid")
    }
}
