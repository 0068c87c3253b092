package com.android.notes.component.ai

import model.AiResult

/** Delivers the recognized text of batch item [num]. */
internal suspend fun ocrBatchText(callback: DetectCallback?, text: StringBuilder, num: Int, resultBean: AiResult) {
    // The item number stands in the image id slot as a decimal string.
    callback?.onSuccess(text, num.toString(), resultBean.index)
}
