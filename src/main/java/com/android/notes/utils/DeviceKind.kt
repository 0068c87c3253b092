/*
 * Maps a device-type name to a kind: "tablet" and "foldable" match, and any other name gives
 * PHONE.
 */
package com.android.notes.utils

enum class DeviceKind {
    PHONE, TABLET, FOLD_ABLE_PHONE;

    companion object {
        fun fromName(name: String): DeviceKind {
            return when (name) {
                "tablet" -> TABLET
                "foldable" -> FOLD_ABLE_PHONE
                else -> PHONE
            }
        }
    }
}
