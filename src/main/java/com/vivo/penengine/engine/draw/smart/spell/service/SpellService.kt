/*
 * Declares a Retrofit endpoint that posts a handwriting spell-check request with a cookie header
 * and returns the raw response body, which the caller has to parse. SpellRequest and
 * StrokeRequestData define the body, with Gson keys set by their annotations. The companion builds
 * the cookie value from an open id and a token.
 */
package com.vivo.penengine.engine.draw.smart.spell.service

import android.graphics.Point
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SpellService {
    /**
     * 笔记拼写检查
     * @param cookie String
     * @param request SpellRequest
     * @return ResponseBody
     */
    @POST("handnotes")
    suspend fun spellCheck(
        @Header("cookie") cookie: String,
        @Body request: SpellRequest,
    ): ResponseBody

    /**
     * Each field is sent under its annotated key, not its Kotlin name, and stroke coordinates are
     * sent as android Point objects with integer x and y.
     */
    data class SpellRequest(
        @SerializedName("timestamp") val a_timestamp: String,
        @SerializedName("vaid") val a_vaid: String,
        @SerializedName("request_id") val a_request_id: String,
        @SerializedName("open_id") val a_openID: String,
        @SerializedName("token_id") val a_tokenID: String,
        @SerializedName("query") val a_query: String,
        @SerializedName("bus_id_list") val a_bus_id_list: List<Int>,
        @SerializedName("stroke") val data: List<StrokeRequestData>
    )

    data class StrokeRequestData(
        @SerializedName("id") val id: String,
        @SerializedName("coordinate") val coordinate: List<Point>
    )

    companion object {
        const val BASE_URL = "https://spell-service.example/handnotes/"

        /**
         * Puts the two values into a fixed template, openId first and token second, as two
         * name=value pairs joined by a semicolon, with no escaping.
         */
        fun generateCookieHeader(openId: String, token: String): String {
            return "vivo_account_cookie_iqoo_openid=$openId;vivo_account_cookie_iqoo_vivotoken=$token"
        }
    }
}
