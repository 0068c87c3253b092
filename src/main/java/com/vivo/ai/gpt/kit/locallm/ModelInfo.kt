/*
 * Gson-mapped description of one local model, nested in SupportInfo.modelInfos. @SerializedName
 * binds the snake_case JSON keys, and toString formats the fields for logging.
 */
package com.vivo.ai.gpt.kit.locallm

import com.google.gson.annotations.SerializedName
import com.vivo.ai.gpt.kit.LogMessageBuilder

class ModelInfo {
    /**
     * Fields keep their initializers when a key is absent, because Gson builds the object through
     * the no-arg constructor.
     */
    @SerializedName("model_name")
    var modelName = ""

    @SerializedName("model_version")
    var modelVersion: Int = 0

    @SerializedName("downloaded")
    var downloaded = false

    @SerializedName("device_support")
    var deviceSupport = false

    @SerializedName("extra_data")
    var extraData: String = ""

    override fun toString(): String {
        return LogMessageBuilder.begin("modelName=").append(modelName)
            .append(", modelVersion=").append(modelVersion)
            .append(", downloaded=").append(downloaded)
            .append(", deviceSupport=").append(deviceSupport)
            .append(",extraData=").append(extraData).toString()
    }

}
