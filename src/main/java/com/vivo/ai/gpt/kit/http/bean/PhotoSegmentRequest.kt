/*
 * Photo segmentation request with a random UUID request_id per instance, empty country code, zero
 * antispam and no image file.
 */
package com.vivo.ai.gpt.kit.http.bean

import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.UUID

class PhotoSegmentRequest {
    @SerializedName("request_id")
    var requestId = UUID.randomUUID().toString()

    @SerializedName("country_code")
    var countryCode: String = ""

    var antispam: Int = 0

    var imageFile: File? = null
}
