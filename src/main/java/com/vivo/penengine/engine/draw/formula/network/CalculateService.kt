/*
 * Retrofit interface that posts strokes to the get_res endpoint. Gson writes the request under the
 * snake_case keys in the annotations. The reply is returned as a raw ResponseBody, so the caller
 * must parse it.
 */
package com.vivo.penengine.engine.draw.formula.network

import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CalculateService {

    /**
     * The path has no leading slash, so Retrofit appends it to BASE_URL, which ends with '/'.
     */
    @POST("get_res")
    fun calculate(
        @Body calculateRequest: CalculateRequest,
    ): Call<ResponseBody>

    /**
     * The uuid property is sent under the key request_id.
     */
    data class CalculateRequest(
        @SerializedName("timestamp")
        val timestamp: Long,
        @SerializedName("data")
        val data: List<CalculateRequestData>,
        @SerializedName("vaid")
        val vaid: String,
        @SerializedName("request_id")
        val uuid: String,
    )

    /**
     * Each inner list is one stroke made of integer points; reference has the same shape.
     */
    data class CalculateRequestData(
        @SerializedName("id")
        val id: String,
        @SerializedName("stroke")
        val stroke: List<List<FormulaPoint>>,
        @SerializedName("reference")
        val reference: List<List<FormulaPoint>>,
    )

    companion object {
        const val BASE_URL = "https://formula-service.example/"
    }
}
