/*
 * One circle-search item for Gson; each gets a random UUID id, image sent as "image".
 */
package com.vivo.ai.gpt.kit.http.bean

import com.google.gson.annotations.SerializedName
import java.util.UUID

class CircleSearchData {
    var content: String = ""

    var id = UUID.randomUUID().toString()

    var type = 0

    @SerializedName("image")
    var imageBase64Str: String? = null
}
