/*
 * Declares the Retrofit endpoint that posts handwritten strokes, with their reference strokes, to
 * get_res as JSON. Gson serializes the nested request classes under the snake-case keys in their
 * annotations, and each stroke is a list of points.
 */
package com.vivo.penengine.engine.draw.smart.formula.network

import android.graphics.Point
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CalculateService {

    companion object {
        const val BASE_URL = "https://formula-service.example"
    }

    /**
     * The uuid field is sent under the key request_id.
     */
    data class CalculateRequest(
        @SerializedName("timestamp")
        val timestamp: Long,
        @SerializedName("data")
        val data: List<CalculateRequestData>,
        @SerializedName("vaid")
        val vaid: String,
        @SerializedName("request_id")
        val uuid: String
    )

    data class CalculateRequestData(
        @SerializedName("id")
        val id: String,
        @SerializedName("stroke")
        val stroke: List<List<Point>>,
        @SerializedName("reference")
        val reference: List<List<Point>>,
    )

    /**
     * No converter parses the reply, so the caller must read and decode the raw body itself.
     */
    @POST("get_res")
    fun calculate(@Body request: CalculateRequest): Call<ResponseBody>
}
