/*
 * One chat history entry, a role with its text content.
 */
package com.vivo.ai.gpt.kit.upload.file

data class HistoryBean(
   var role:String?,
   var content:String?
)
