/*
 * Holds one chat-protocol message envelope and converts it from a JSON body with Gson. The parse
 * methods read the whole body into the fields, then fill data and text from the body's data
 * object. Defaults give each new instance fresh request and trace ids, the current time and code
 * -1, so an unset code never counts as success.
 */
package com.vivo.ai.gptagent.taskmanager.protocol.business.chat

import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.vivo.ai.gptlinksdk.LogUtils
import java.io.Serializable
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

open class GptParams : Serializable {

    companion object {
        // 手写 serial version uid
        private const val serialVersionUID = -2917817L

        /**
         * 使用所给数据类型，从body'json中解析出GptParams
         * @param body 原始json
         * @param classOfT GptParams.data 的所属类型
         */
        fun <T> parseFromBody(body: String, classOfT: Class<T>): GptParams {
            // Parses the body twice: once generically to pull out the data object, and once into
            // GptParams. It then overwrites data with the typed value and text with data's text
            // field. Any failure, such as a body with no data object, is logged and yields a
            // default instance.
            try {
                val data =
                    JsonParser.parseString(body).asJsonObject["data"].asJsonObject.toString()
                val sourceParams = GsonUtils.fromJson(body, GptParams::class.java)
                sourceParams.data = GsonUtils.fromJson(data, classOfT)
                sourceParams.text = JSONObject(data).optString("text")
                return sourceParams
            } catch (e: Exception) {
                LogUtils.e("GptParams", "parseFromBody failed, " + "e: ${e.message}")
            }
            return GptParams()
        }

        /**
         * There is no try here, so a malformed body throws; text is copied only when data was
         * parsed as a Map holding a text key.
         */
        fun parseFromBody(body: String): GptParams =
            GsonUtils.fromJson(body, GptParams::class.java).also { parsed ->
                (parsed.data as? Map<*, *>)?.get("text")?.let { textValue -> parsed.text = textValue.toString() }
            }
    }

    // 定义默认的参数
    //默认-1标记无状态码的情况
    var code: Int = -1
    var sid: String = ""
    var request_id: String = UUID.randomUUID().toString()
    var request_time: Long = System.currentTimeMillis()
    var trace_id: String = UUID.randomUUID().toString()
    var main_type: String = "data"
    var subs_type: String = ""
    var data: Any? = ""
    @SerializedName("data.text")
    var text: String = ""
    var ack_id: String = ""
    var desc: String = ""
    var is_last: Boolean = true
    //是否要ack
    var ack: Boolean = false
    //是否要自动播英文中文json中的text字段
    var auto_tts: Boolean = false
    var voice_auto_tts: Boolean = false
    var keyboard_auto_tts: Boolean = false
    var experience: Boolean = false
    var inputmode: String = ""

    /**
     * Only the fields listed below are copied, and data is shared by reference; text and the tts,
     * experience and inputmode fields keep their defaults.
     */
    fun copy(): GptParams {
        val newParams = GptParams()
        newParams.code = code
        newParams.sid = sid
        newParams.request_id = request_id
        newParams.request_time = request_time
        newParams.trace_id = trace_id
        newParams.main_type = main_type
        newParams.subs_type = subs_type
        newParams.data = data
        newParams.ack_id = ack_id
        newParams.desc = desc
        newParams.is_last = is_last
        newParams.ack = ack
        return newParams
    }

    /**
     * Data is serialized back to JSON first, so a data value that is not an object, such as the
     * default empty string, makes JSONObject throw.
     */
    @Throws(JSONException::class)
    fun getTextMessage(): String {
        val dataJsonStr = GsonUtils.toJson(data)
        val jsonObject = JSONObject(dataJsonStr)
        return jsonObject.optString("text")
    }

    fun isSuccessful(): Boolean {
        return code == 0
    }

    override fun toString(): String {
        return "GptParams(code=$code, sid='$sid', request_id='$request_id', request_time=$request_time, trace_id='$trace_id', main_type='$main_type', subs_type='$subs_type', data=$data, ack_id='$ack_id', desc='$desc', is_last=$is_last, ack=$ack, isSuccessful=${isSuccessful()})"
    }


}
