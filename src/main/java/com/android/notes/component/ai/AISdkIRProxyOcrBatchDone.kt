package com.android.notes.component.ai

/** Reports code 100 for batch item [num]. */
internal suspend fun ocrBatchDone(callback: DetectCallback?, num: Int) {
    // Batch completion goes through onError, with the item number as the image id.
    callback?.onError(100, num.toString(), -1)
}
