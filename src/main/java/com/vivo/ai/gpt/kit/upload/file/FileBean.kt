/*
 * Data holders for chat history and extra data in file requests.
 */
package com.vivo.ai.gpt.kit.upload.file

data class FileBean(
    val type:String?,
    val chat_history:List<HistoryBean>?,
    val extra_data:String?
)
