/*
 * Circle-search request body; each instance gets a random UUID request_id, data starts empty.
 */
package com.vivo.ai.gpt.kit.http.bean

import com.google.gson.annotations.SerializedName
import java.util.UUID

class CircleSearchRequest {
    var data: List<CircleSearchData> = emptyList()

    @SerializedName("request_id")
    var requestId = UUID.randomUUID().toString()
}
