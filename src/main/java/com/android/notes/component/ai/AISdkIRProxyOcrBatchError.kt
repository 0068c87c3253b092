package com.android.notes.component.ai

import model.AiResult

/** Reports the result code of a failed batch item [num]. */
internal suspend fun ocrBatchError(callback: DetectCallback?, num: Int, resultBean: AiResult) {
    // The engine's raw code is passed on without the 105 remapping.
    callback?.onError(resultBean.code, num.toString(), resultBean.index)
}
