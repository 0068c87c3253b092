package com.vivo.ai.gpt.kit.websocket.utils

import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat

/**
 * The device's OS (ROM) version as a number, from ro.vivo.os.version ("13.0" gives 13.0); 0 when
 * the property is unset or not a number.
 */
object DeviceUtils {
    @JvmStatic
    fun getRomVersion(): Float {
        return SystemPropertiesCompat.get("ro.vivo.os.version", "").toFloatOrNull() ?: 0f
    }
}
