/*
 * Paces streamed chat responses out through outPutFlow. When a message carries a positive
 * stream_interval, processInput queues it in bufferPool. Messages of a listed subtype are first
 * split into one message per character. A single coroutine on the main dispatcher then emits one
 * queued item every interTime ms. Messages without an interval bypass the queue and are emitted at
 * once. isRunning keeps a single drain loop alive, and stopInputProcessing halts the loop and
 * drops pending items.
 */
package com.vivo.ai.gpt.kit.core.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatFlowSplice(private val outPutFlow: (output: String, isLast: Boolean) -> Unit) :
    IChatFlowSplice {

    companion object {
        const val TAG = "ChatFlowSplice"
        val SUBS_TYPE_RECOMMEND = "recommend"
        val DATA_KEY_SUBS_TYPE = "subs_type"
        val DATA_KEY_REQUEST_ID = "request_id"
        val MULTI_TASK_END = "multi_task_end"
        val MULTI_MAIN_TYPE = "main_type"
        val DATA_KEY_S_ID = "sid"
        val DATA_KEY_TRACE_ID = "trace_id"
        val DATA_KEY_DESC = "desc"
    }

    /**
     * Stamp written into gpt_generate of every split chunk. It starts at 0 and switches to 1 once
     * a non-last message reports gpt_generate 1; stopInputProcessing does not reset it.
     */
    private var generated = 0

    // 多业务流的样式管理
    private val subTypes = arrayListOf("writing", "talk", "web_search", "doc_summary")

    // 是否继续渲染下一个Json, false 展示完成或执行渲染
    private var isRunning: Boolean = false

    // 输出间隔，单位毫秒
    private var interTime: Long = 30

    /**
     * stopInputProcessing cancels the replays running in this scope; the scope itself stays open
     * for the next answer.
     */
    private var coroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Main))

    //数据接收缓存池
    private val bufferPool = ArrayDeque<String>()

    //添加多业务流子类型
    override fun addFlowSubTypes(subTypes: ArrayList<String>) {
        // An empty list is ignored. Duplicates are allowed, since the list is only used with
        // contains.
        if (subTypes.isNotEmpty()) {
            this.subTypes.addAll(subTypes)
        }
    }

    override fun stopInputProcessing() {
        isRunning = false
        // isRunning is cleared so the loop ends, and cancelChildren interrupts a loop suspended in
        // delay. Clearing the pool drops chunks not yet emitted.
        coroutineScope.coroutineContext.cancelChildren()
        bufferPool.clear()
    }

    /**
     * Forwards the string unchanged; a missing is_last is treated as false.
     */
    private fun convertStringToGptParams(result: String) {
        val gptParams = JSONObject(result)
        val done = gptParams.optBoolean("is_last")
        outPutFlow.invoke(
            result,
            done
        )
    }

    private fun processFlowData(result: String) {
        val gptParams = JSONObject(result)
        val done = gptParams.optBoolean("is_last")
        val data = gptParams.optJSONObject("data")
        val dataStr: String = data.optString("text")
        val completed = data.optInt("gpt_generate")
        // A second parsed copy is mutated and re-serialised for each chunk, leaving gptParams as
        // read.
        val paramJson = JSONObject(result)
        val dataJson = paramJson.optJSONObject("data")
        // The last message is queued whole, with gpt_generate overwritten by the current stamp.
        if (done) {
            synchronized(bufferPool) {
                dataJson.put("gpt_generate", generated)
                paramJson.put("data", dataJson)
                bufferPool.add(paramJson.toString())
            }
        } else {
            //按字拆分放入缓存池
            var i = 0
            // The text is walked by code point. For example, "a😀" yields two queued messages, "a"
            // and "😀", with the surrogate pair kept together because i advances by charCount. Each
            // message is a full copy with only text replaced.
            while (i < dataStr.length) {
                val cp = dataStr.codePointAt(i)
                val ch = String(Character.toChars(cp))
                i += Character.charCount(cp)
                dataJson.put("text", ch)
                dataJson.put("gpt_generate", generated)
                synchronized(bufferPool) {
                    bufferPool.add(paramJson.toString())
                }
            }
            // This runs after splitting, so chunks of this message carry the old stamp and only
            // later messages carry 1.
            if (completed == 1) {
                generated = completed
            }
        }
    }

    override fun processInput(result: String) {
        val paramJson = JSONObject(result)
        val subType = paramJson.optString(DATA_KEY_SUBS_TYPE)
        // A missing or zero interval gives 0, which takes the direct path below. A positive value
        // replaces interTime for all items still queued.
        val streamInterVal = paramJson.optLong("stream_interval")
        if (streamInterVal > 0) {
            interTime = streamInterVal
            //多业务流子类型按字拆分，其余整条放入缓存池
            if (subTypes.contains(subType)) {
                processFlowData(result)
            } else {
                synchronized(bufferPool) {
                    bufferPool.add(result)
                }
            }
            // A loop is launched only when none is running; otherwise the active loop picks up the
            // new items.
            if (!isRunning) {
                runInputProcessing()
            }
        } else {
            //无输出间隔，直接返回原始数据
            convertStringToGptParams(result)
        }
    }


    private fun runInputProcessing() {
        // isRunning is set before launching, so processInput calls made before the coroutine
        // starts do not launch a second loop.
        isRunning = true
        coroutineScope.launch {
            while (isRunning) {
                synchronized(bufferPool) {
                    // An empty pool ends the loop. The next processInput with an interval starts a
                    // new one.
                    if (bufferPool.isEmpty()) {
                        isRunning = false
                        null
                    } else bufferPool.removeAt(0)
                }?.let {
                    convertStringToGptParams(it)
                    // The delay follows each emitted item and reads interTime afresh, so a later
                    // interval applies to the remaining items.
                    delay(interTime)
                }
            }
        }
    }
}
