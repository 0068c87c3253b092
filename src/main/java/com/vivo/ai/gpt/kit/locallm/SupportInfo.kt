/*
 * Gson-mapped support answer that holds whether support is available, whether model download is
 * supported, the subtype with its version, and one ModelInfo per model. toString builds log text
 * from these fields.
 */
package com.vivo.ai.gpt.kit.locallm

import com.google.gson.annotations.SerializedName
import com.vivo.ai.gpt.kit.LogMessageBuilder

class SupportInfo {
    /**
     * The JSON key "supportness" fills the Kotlin property available, so the two names differ.
     */
    @SerializedName("supportness")
    var available: Boolean = false

    @SerializedName("isSupportLLMDownload")
    var isSupportLLMDownload: Boolean = false

    @SerializedName("subs_type")
    var subsType: String = ""

    @SerializedName("subs_type_version")
    var subsVersion: String = ""

    /**
     * Stays an empty list when the key is absent.
     */
    @SerializedName("model_infos")
    var modelInfos: List<ModelInfo> = emptyList()

    @SerializedName("extra_data")
    var extraData: String = ""

    override fun toString(): String {
        return LogMessageBuilder.begin("available=").append(available)
            .append(",subsVersion=").append(subsVersion)
            .append(",subsType=").append(subsType)
            .append(",isSupportLLMDownload=").append(isSupportLLMDownload)
            .append(", modelInfos=").append(modelInfos)
            .append(", extraData=").append(extraData).toString()
    }
}
