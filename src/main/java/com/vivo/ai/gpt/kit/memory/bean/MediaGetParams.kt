package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * The ids of the media indexes to read.
 */
@Keep
class MediaGetParams : GetParams() {
    private var ids: List<String> = listOf()

    fun setIds(ids: List<String>) {
        this.ids = ids
    }
}
