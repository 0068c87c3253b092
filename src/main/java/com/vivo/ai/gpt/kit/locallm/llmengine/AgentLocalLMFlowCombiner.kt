/*
 * Relays streamed chat JSON strings to the listener. processInput calls onEnd when the top-level
 * is_last flag is true. processFlowData instead joins the data.text of each chunk in stringBuilder
 * and emits the whole text so far. The builder is cleared on the last chunk or by
 * stopInputProcessing, so the next stream starts empty.
 */
package com.vivo.ai.gpt.kit.locallm.llmengine

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.flow.IChatFlowSplice
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import org.json.JSONException
import org.json.JSONObject

class AgentLocalLMFlowCombiner : IChatFlowSplice{
    private var chatListener: IChatListener? = null
    private val subTypes = mutableListOf<String>()
    private val stringBuilder = StringBuilder()

    fun setChatListener(listener: IChatListener) {
        chatListener = listener
    }

    override fun processInput(result: String) {
        chatListener?.onChatResult(result)
        // Malformed JSON counts as not last, so onEnd is not called for it.
        if(parseIsLast(result)) {
            chatListener?.onEnd()
        }
    }

    private fun parseIsLast(jsonStr:String): Boolean {
        try {
            val jsonObject = JSONObject(jsonStr)
            return jsonObject.optBoolean("is_last")
        } catch (e: JSONException) {
            KitLogUtils.e("AgentLocalLMFlowCombiner", "parseIsLast error is ", e)
        }
        return false
    }

    private fun processFlowData(result: String) {
        val jsonObject = JSONObject(result)
        val isLast = jsonObject.optBoolean("is_last")
        val data = jsonObject.optJSONObject("data")
        val text = data.optString("text")
        val code = data.optInt("code")
        // Parsed again so the chunk's other fields stay while text is replaced; for example,
        // chunks "Hel" then "lo" emit "Hel" then "Hello".
        val combined = JSONObject(result)
        val combinedData = combined.optJSONObject("data")
        stringBuilder.append(text)
        combinedData.put("text", stringBuilder.toString())
        combined.put("data", combinedData)
        // Copies data.code to the top level of the emitted object.
        combined.put("code", code)
        chatListener?.onChatResult(combined.toString())
        if(isLast) {
            stringBuilder.clear()
            chatListener?.onEnd()
        }
    }

    override fun addFlowSubTypes(types: ArrayList<String>) {
        // Types are appended, so duplicates are kept.
        if(types.isNotEmpty()) {
            subTypes.addAll(types)
        }
    }

    override fun stopInputProcessing() {
        stringBuilder.clear()
    }

}
